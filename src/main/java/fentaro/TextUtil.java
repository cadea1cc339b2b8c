/*
 * Holds only joinWithSeparator, and the class cannot be instantiated.
 */
package fentaro;

/**
 * Text helpers of the renderers.
 */
public final class TextUtil
{
	private TextUtil()
	{
	}

	// "first" + separator + "second"; an empty or null part is left out with its separator.
	public static String joinWithSeparator(final String first, final String second, final String separator)
	{
		if (first == null || first.length() == 0)
		{
			return second == null ? "" : second;
		}
		if (second == null || second.length() == 0)
		{
			return first;
		}
		// Example: "a", "b" and ", " give "a, b", while "" and "b" give "b".
		return first + separator + second;
	}
}
