/*
 * Implements the ArrayVisitor callbacks so that LabelOffsets kept per edge in the shared
 * PropertyStore carry over from a replacement edge to the edges it replaces. Only replaceNode
 * acts, and it updates the store in place. The graph and layouter fields are stored but not read
 * here.
 */
package fentaro;

final class BoundsPropagator
	implements ArrayVisitor
{
	private final LayoutGraph graph;
	private final PropertyStore edgeLayouts;
	final OrthogonalMixedLayouter layouter;
	BoundsPropagator(OrthogonalMixedLayouter layouter,LayoutGraph graph,PropertyStore edgeLayouts)
	{
		this.layouter = layouter;
		this.graph = graph;
		this.edgeLayouts = edgeLayouts; 
	}

	@Override
	public final void replaceEdges(Edge replacementNode, Face[] replacementNodes, Face[] originalNodes)
	{
		// nothing to do
	}

	@Override
	public final void replaceNode(Edge replacementNode, Edge[] originalNodes)
	{
		LabelOffsets sourceOffsets = (LabelOffsets) edgeLayouts.get(replacementNode);
		if (sourceOffsets != null)
		{
			for (int i = 0; i < originalNodes.length; i++)
			{
				Edge targetNode = originalNodes[i];
				LabelOffsets target = (LabelOffsets) edgeLayouts.get(targetNode);
				if (target != null)
				{
					// z is raised on every original edge, x only on the first and y only on the
					// last. For example, with source x=4 and a first target x=2, that target's x
					// becomes 4.
					target.z = Math.max(target.z, sourceOffsets.z);
					if (i == 0)
						target.x = Math.max(target.x, sourceOffsets.x);
					if (i == originalNodes.length-1)
						target.y= Math.max(target.y, sourceOffsets.y);
				}
				else
				{
					edgeLayouts.set(targetNode, sourceOffsets.copy());		
				}
			}
		}
	}


	@Override
	public final void mergeEdges(Face[] replacementNodes, Face[] originalNodes)
	{
		// nothing to do
	}

	@Override
	public final void appendNode(Edge[] edges, Edge node)
	{
		// nothing to do
	}
}
