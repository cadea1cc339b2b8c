/*
 * Gives HierarchyLayouter.SPHERE_MAP_KEY a second name; both names hold the same key object.
 */
package fentaro;

/**
 * Data provider key of the map of incremental layout hints of a diagram: the nodes to be placed
 * anew, read by HierarchyLayouter.
 */
public interface DiagramKeys
{
	public static final Object EDGE_MAP_KEY = HierarchyLayouter.SPHERE_MAP_KEY;
}
