package fentaro;

/**
 * Data provider key for the label layouts of the edges.
 */
public interface LabelKeys
{
	public static final Object EDGE_LAYOUT_KEY = "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
}
