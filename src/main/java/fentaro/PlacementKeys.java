/*
 * Two distinct string constants that mark nodes as aligned or unaligned in data providers.
 */
package fentaro;

/**
 * Data provider keys of the nodes placed aligned and unaligned.
 */
public interface PlacementKeys
{
	public static final Object ALIGNED = "PlacementKeys.ALIGNED";
	public static final Object UNALIGNED = "PlacementKeys.UNALIGNED";
}
