package fentaro;

/**
 * Utilities with strings.
 * 
 */
public final class StringUtils {
	/**
	 * helper method for String comparison without case sensitivity and with
	 * null-checks
	 * 
	 * @param str1 a String
	 * @param str2 a String
	 * @return int for str1.compareToIgnoreCase(str2); null sorts first
	 */
	public static int compareIgnoreCase(String str1, String str2) {
		// Null sorts before any string, and two nulls compare equal.
		if ((str1 == null) && (str2 == null)) {
			return 0;
		} else if (str2 == null) {
			return 1;
		} else if (str1 == null) {
			return -1;
		} else {
			return str1.compareToIgnoreCase(str2);
		}
	}

	/**
	 * Joins two Strings with a given separator.
	 * 
	 * @param string1 first string.
	 * @param string2 second string.
	 * @param separator separator.
	 * @return string2 + separator + string1, or the non-empty one if the
	 *         other is null or empty.
	 */
	public static String joinWithSeparator(String string1,
			String string2, String separator) {
		// The result puts string2 first. For example ("b", "a", "-") gives "a-b". If string1 is
		// null or empty, string2 is returned unchanged, even when it is null or empty too.
		if (string1 == null || string1.length() == 0) {
			return string2;
		}
		if (string2 == null || string2.length() == 0) {
			return string1;
		}
		return string2 + separator + string1;
	}

	/**
	 * Appends a given String to a StringBuilder with a provided separator. If
	 * the String or the StringBuilder is null or empty, no separator will be
	 * inserted.
	 * 
	 * @param string The String that should be inserted into the StringBuilder
	 * @param builder The StringBuilder in which the String should be inserted
	 *            into
	 * @param separator The separator between the StringBuilder String and the
	 *            original String
	 * @return StringBuilder containing the builder's content, the separator
	 *         and the String, if both were non-empty
	 */
	public static StringBuilder appendWithSeparator(String string,
			StringBuilder builder, String separator) {
		// When the builder is null or empty a new builder is returned and the argument is left
		// untouched, so callers must use the returned value. For example ("x", "a", ",") gives
		// "a,x".
		if (string == null || string.length() == 0) {
			return builder;
		}
		if (builder == null || builder.length() == 0) {
			return new StringBuilder(string);
		}
		builder.append(separator);
		builder.append(string);
		return builder;
	}

}
