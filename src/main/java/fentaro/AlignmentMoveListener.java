/*
 * A listener that copies the border nodes of each moved layer into the target layer list, at an
 * offset chosen by the alignment code.
 */
package fentaro;

/**
 * Merges the moved layers into the target aligned at the target's first layer (18), its last
 * layer (34) or its middle (66). Where the moved layers reach beyond the target, the target gets
 * new layers in front or behind.
 */
final class AlignmentMoveListener implements LayerMoveListener
{
	static final int FIRST = 18;
	static final int LAST = 34;
	static final int MIDDLE = 66;

	final int alignment;

	AlignmentMoveListener(final int alignment)
	{
		this.alignment = alignment;
	}

	public void onLayerMoved(final LayerList moved, final LayerList target)
	{
		// free is negative when more layers move than the target has. Example: target 5, moved 2
		// gives offset 3 for LAST and 1 for MIDDLE; any other code gives offset 0.
		final int free = target.size() - moved.size();
		merge(moved, target, alignment == LAST ? free : alignment == MIDDLE ? free / 2 : 0);
	}

	// Moved layer i goes to target layer offset + i; a negative offset first adds layers in front.
	static void merge(final LayerList moved, final LayerList target, int offset)
	{
		while (offset < 0)
		{
			target.insertNode((byte) 0, 0);
			offset++;
		}
		for (int i = 0; i < moved.size(); i++)
		{
			final Node3 from = moved.getNode(i);
			// Layers appended at the end take the kind of the moved layer being placed.
			while (offset + i >= target.size())
			{
				target.insertNode(from.getKind(), target.size());
			}
			final Node3 to = target.getNode(offset + i);
			for (NodeCursor nc = new NodeList(from.getBorder()).cursor(); nc.ok(); nc.next())
			{
				to.setVertex(nc.node());
			}
		}
	}
}
