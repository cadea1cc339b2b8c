/*
 * Holds one string constant that serves as a lookup key object.
 */
package fentaro;

/**
 * Data provider key marking the edges whose bends are handled.
 */
public interface BendKeys
{
	public static final Object BEND_KEY = "BendKeys.BEND_KEY";
}
