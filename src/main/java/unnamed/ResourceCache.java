package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Opens resources (flat names at the jar root) and keeps loaded objects by name. Shared counts
 * are kept by the objects themselves (Animation, Bitmap); the cache only stores and forgets.
 */
public final class ResourceCache {
	private static final ResourceCache instance = new ResourceCache();
	private static final Hashtable cache = new Hashtable();

	public static ResourceCache getInstance() {
		return instance;
	}

	public DataInputStream open(String name) throws IOException {
		// The leading slash makes the name absolute at the jar root instead of relative to this
		// class's package.
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException("missing resource " + name);
		}
		return new DataInputStream(in);
	}

	/** The whole resource, or an empty array when it cannot be read. */
	public byte[] readBytes(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DataInputStream in = open(name);
			byte[] buffer = new byte[1024];
			int n;
			// If reading fails partway through, the bytes read so far are still returned.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	public static Object get(String name) {
		return cache.get(name);
	}

	public static void put(String name, Object value) {
		cache.put(name, value);
	}

	/** Forgets the entry whose name or whose object is the argument; anything else is ignored. */
	public static void release(Object nameOrValue) {
		// The argument is tried as a key first. Only when that removes nothing is it searched for
		// as a value, by identity, and only the first match is removed.
		if (nameOrValue == null || cache.remove(nameOrValue) != null) {
			return;
		}
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (cache.get(key) == nameOrValue) {
				cache.remove(key);
				return;
			}
		}
	}

	/** The image of that name, loaded once and then shared; null when it cannot be read. */
	public static Image loadImage(String name) {
		Image image = (Image) cache.get(name);
		if (image == null) {
			try {
				image = Image.createImage(getInstance().open(name));
				// Nothing is cached on failure, so each later call tries again.
				cache.put(name, image);
			} catch (IOException e) {
			}
		}
		return image;
	}
}
