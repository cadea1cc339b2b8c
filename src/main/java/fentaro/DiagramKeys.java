package fentaro;

/**
 * Data provider key of the edge map of a diagram.
 */
public interface DiagramKeys
{
	public static final Object EDGE_MAP_KEY = "DiagramKeys.EDGE_MAP_KEY";
}
