/*
 * Static helpers: bounded random numbers, record-store routines, rectangle routines on int arrays
 * of left, top, right and bottom, a fixed-value square root and a three-pixel line. writeRecord
 * replaces every record with one, and readRecord returns the first enumerated one, so the two act
 * as a pair for saving and loading a single blob. The rectangle routines share the index layout
 * but treat edges differently: intersects counts touching edges as overlap and subtractRect does
 * not.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RandomUtil {
	
	static {
		// sine table for 0 to 90 degrees, scaled to 1024; not used
		final int[] sin = new int[] { 0, 17, 35, 53, 71, 89, 107, 124,
				142, 160, 177, 195, 212, 230, 247, 265,
				282, 299, 316, 333, 350, 366, 383, 400,
				416, 432, 448, 464, 480, 496, 511, 527,
				542, 557, 572, 587, 601, 616, 630, 644,
				658, 671, 685, 698, 711, 724, 736, 748,
				760, 772, 784, 795, 806, 817, 828, 838,
				848, 858, 868, 877, 886, 895, 904, 912,
				920, 928, 935, 942, 949, 955, 962, 968,
				973, 979, 984, 989, 993, 997, 1001, 1005,
				1008, 1011, 1014, 1016, 1018, 1020, 1021, 1022,
				1023, 1023, 1024 };
	}
	
	/**
	 * Source of randomness.
	 */
	private static Random rng = new Random();
	
	public final static int nextInt( int limit ){
		// Clearing the sign bit makes the value non-negative, so the result lies in 0 to limit
		// minus 1; a limit of zero throws ArithmeticException.
		int abs = rng.nextInt();
		abs &= 0x7FFFFFFF;
		return abs % limit;
	}
	
	public final static int nextRemainder( int limit ) {
		// Without the mask the remainder keeps the sign of the random value, so results run from
		// minus (limit minus 1) to limit minus 1.
		return rng.nextInt() % limit;
	}
	
	public static void deleteRecord( String storeName ){
		RecordStore store = null;
		try {
			// Opening with create set to true turns a missing store into an empty one, so the loop
			// finds nothing to delete.
			store = RecordStore.openRecordStore( storeName, true );

			final RecordEnumeration enumeration = store.enumerateRecords( null, null, false );
			while ( enumeration.hasNextElement() )
				store.deleteRecord( enumeration.nextRecordId() );
		} catch ( Exception exception ) {
			exception.printStackTrace();
		} finally {
			try {
				if ( store != null )
					store.closeRecordStore();
			} catch ( Exception exception ) {
			}
		}
	}
	
	public static void writeRecord( String storeName, ByteArrayOutputStream stream ){
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( storeName, true );

			final RecordEnumeration enumeration = store.enumerateRecords( null, null, false );
			while ( enumeration.hasNextElement() )
				store.deleteRecord( enumeration.nextRecordId() );

			final byte[] bytes = stream.toByteArray();
			// With the old records removed first, the store holds only this record once the add
			// succeeds.
			store.addRecord( bytes, 0, bytes.length );

			stream.close();
		} catch ( Exception exception ) {
			exception.printStackTrace();
		} finally {
			try {
				if ( store != null )
					store.closeRecordStore();
			} catch ( Exception exception ) {
			}
		}
	}
	
	/**
	 * Returns a stream over a copy of the first enumerated record, or null if the store is missing
	 * or empty; the store is closed again.
	 */
	public static DataInputStream readRecord( String storeName ){
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( storeName, false );
			
			final RecordEnumeration enumeration = store.enumerateRecords( null, null, false );
			// Reading from an in-memory array lets the caller keep using the stream after the
			// finally block closes the store.
			final ByteArrayInputStream stream = new ByteArrayInputStream( enumeration.nextRecord() );
			final DataInputStream input = new DataInputStream( stream );
			return input;
		} catch ( Exception exception ) {
			return null;
		} finally {
			try {
				if ( store != null )
					store.closeRecordStore();
			} catch ( Exception exception ) {
			}
		}
	}
	
	public static boolean intersects( int[] r1, int[] r2 ) {
		if ( r1 == null || r2 == null )
			return false;
		
		// The comparisons are inclusive, so rectangles that share only an edge, such as a right of
		// 10 against a left of 10, count as intersecting.
		if ( !( r2[3] < r1[1] || r2[1] > r1[3] || r2[2] < r1[0] || r2[0] > r1[2]) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Vector subtractRect( int[] r1, int[] r2 ) {
		final Vector result = new Vector( 2, 2 );
		
		if ( r1 == null ) {
			return result;
		} else if ( r1 != null && r2 == null ) {
			// A missing r2 returns r1 itself rather than a copy, and so does the no-overlap case.
			result.addElement( r1 );
			return result;
		}
		
		if ( !( r1[2] > r2[0] && r1[3] > r2[1] && r1[0] < r2[2] && r1[1] < r2[3] ) ) {
			// no intersection, return the original rect (outside rect)
			result.addElement( r1 );
		} else {
			// there is an intersection, find all sub rect (outside rect)
			int[] tempRect;
			
			// Each branch cuts off a strip of r1 outside r2 and shrinks r1 in place, so r1 ends as
			// the overlap. Example: r1 {0,0,10,10} minus r2 {5,5,20,20} yields {0,0,5,10} and
			// {5,0,10,5}, and r1 becomes {5,5,10,10}.
			if ( r1[2] > r2[2] ) {
				tempRect = new int[4];
				tempRect[0] = r2[2];
				tempRect[1] = r1[1];
				tempRect[2] = r1[2];
				tempRect[3] = r1[3];
				r1[2] = r2[2];
				result.addElement( tempRect );
			}
			
			if ( r1[0] < r2[0] ) {
				tempRect = new int[4];
				tempRect[0] = r1[0];
				tempRect[1] = r1[1];
				tempRect[2] = r2[0];
				tempRect[3] = r1[3];
				r1[0] = r2[0];
				result.addElement( tempRect );
			}
			
			if ( r1[1] < r2[1] ) {
				tempRect = new int[4];
				tempRect[0] = r1[0];
				tempRect[1] = r1[1];
				tempRect[2] = r1[2];
				tempRect[3] = r2[1];
				r1[1] = r2[1];
				result.addElement( tempRect );
			}
			
			if ( r1[3] > r2[3] ) {
				tempRect = new int[4];
				tempRect[0] = r1[0];
				tempRect[1] = r2[3];
				tempRect[2] = r1[2];
				tempRect[3] = r1[3];
				r1[3] = r2[3];
				result.addElement( tempRect );
			}
		}
		return result;
	}
	
	/**
	 * Square root of a fixed value; the argument is not used.
	 */
	public static int sqrt( int x ) {
		/**
		 * Using Newton-Raphson
		 */
		int square = 400 * 400;
		
		int current = square / 2;
		int prev = 0;
		
		// With square 160000 the guesses go 80000, 40001, 20002 and on down to 404 and then 400,
		// where the difference is zero, so the result is 400.
		while( ( Math.abs( ( current * current ) - square ) > 1 ) &&  ( prev != current ) ) {
			prev = current;
			current = ( current + ( square / current ) ) / 2;
		}
		
		return current;
	}
	
	/**
	 * Draws a 3 pixels thick line.
	 * 
	 * @param g target to draw on
	 * @param x1 start x
	 * @param y1 start y
	 * @param x2 end x
	 * @param y2 end y
	 * @param thickLeft unused
	 * @param thickRight unused
	 */
	public static void drawThickLine( Graphics g, int x1, int y1, int x2, int y2, int thickLeft, int thickRight ) {
		g.setColor( 0x7087B0 );
		// Vertical and horizontal lines are filled as rectangles three pixels across centred on
		// the line, and their length leaves out the far endpoint pixel.
		if ( x1 == x2 ) {
			if ( y1 < y2 ) {
				g.fillRect( x1 - 1, y1, 3, y2 - y1 );
			} else {
				g.fillRect( x2 - 1, y2, 3, y1 - y2 );
			}
		} else if ( y1 == y2 ) {
			if ( x1 < x2 ) {
				g.fillRect( x1, y1 - 1, x2 - x1, 3 );
			} else {
				g.fillRect( x2, y2 - 1, x1 - x2, 3 );
			}
		} else if ( Math.abs( y1 - y2 ) > Math.abs( x1 - x2 ) ) {
			for ( int i = 0; i < 3; i++ ) {
				g.drawLine( x1 - 1 + i, y1, x2 - 1 + i, y2 );
			}
		} else {
			for ( int i = 0; i < 3; i++ ) {
				
				g.drawLine( x1, y1 - 1 + i, x2, y2 - 1 + i );
			}
		}
	}
}
