/*
 * Static wrapper that measures the nodes of a cursor through LayoutUtil.getBoundingBox, with no
 * edges and no labels.
 */
package fentaro;

/**
 * Bounds of parts of a layout; see LayoutUtil.
 */
public final class LayoutTool
{
	private LayoutTool()
	{
	}

	public static Bounds2 getBoundingBox(final LayoutGraph graph, final NodeCursor nodes)
	{
		return LayoutUtil.getBoundingBox(graph, nodes, null, false);
	}
}
