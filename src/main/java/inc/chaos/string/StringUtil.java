package inc.chaos.string;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * The value, or the fallback when the value is empty.
	 */
	public static String notEmpty(String value, String fallback) {
		return isEmpty(value) ? fallback : value;
	}
}
