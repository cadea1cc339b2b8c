/*
 * Declares only one key constant, a String object, and no methods.
 */
package fentaro;

/**
 * Data provider key for the layout descriptors of the edges (LabelOffsets: the minimum length of
 * the first, the last and every segment), which the orthogonal layouters read. It is not the key
 * of the edge label layouts ("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY"), which holds label arrays.
 */
public interface LabelKeys
{
	public static final Object EDGE_LAYOUT_KEY = "LabelKeys.EDGE_LAYOUT_KEY";
}
