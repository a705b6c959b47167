package unnamed;

/**
 * Conversions of script values for Java code: numbers are Long, text is String, nil is null.
 */
public final class Values {

	private Values() {
	}

	/**
	 * A number, or a string holding a decimal or 0x hexadecimal integer, as a Long; anything else
	 * (nil included) gives null.
	 */
	public static Long toLong(Object o) {
		if (o instanceof Long) {
			return (Long) o;
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			// The sign is removed before the 0x check, so "-0x1F" parses as -31.
			boolean minus = s.startsWith("-");
			String digits = minus ? s.substring(1) : s;
			try {
				long v;
				if (digits.startsWith("0x") || digits.startsWith("0X")) {
					// Digits outside the long range throw NumberFormatException, which gives null.
					v = Long.parseLong(digits.substring(2), 16);
				} else {
					v = Long.parseLong(digits);
				}
				return new Long(minus ? -v : v);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A string as itself, a number in decimal; anything else (nil included) gives null.
	 */
	public static String toText(Object o) {
		if (o instanceof String) {
			return (String) o;
		}
		if (o instanceof Long) {
			return o.toString();
		}
		return null;
	}
}
