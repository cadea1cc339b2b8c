/*
 * Only constants: both keys are String objects with different contents, so they never compare
 * equal.
 */
package fentaro;

/**
 * Data provider keys for the label layouts of edges and nodes.
 */
public interface LabelLayoutKeys
{
	public static final Object EDGE_LABEL_LAYOUT_KEY = "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
	public static final Object NODE_LABEL_LAYOUT_KEY = "LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY";
}
