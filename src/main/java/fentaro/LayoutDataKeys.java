/*
 * Holds the key object, a plain string, used to look up edge descriptor data.
 */
package fentaro;

/**
 * Data provider key of the edge descriptors.
 */
public interface LayoutDataKeys
{
	public static final Object EDGE_DESCRIPTOR_KEY = "LayoutDataKeys.EDGE_DESCRIPTOR_KEY";
}
