/*
 * String constants for data provider lookups; FORWARD and BACKWARD hold distinct values.
 */
package fentaro;

/**
 * Data provider keys of the edges layered forward and backward.
 */
public interface LayererKeys
{
	public static final Object FORWARD = "LayererKeys.FORWARD";
	public static final Object BACKWARD = "LayererKeys.BACKWARD";
}
