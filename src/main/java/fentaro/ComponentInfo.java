/*
 * Created with the first node found for a component, it then collects the rest of the nodes and
 * later the component's layers, from which dimensionsOf derives per-layer sizes.
 */
package fentaro;

/**
 * A connected component of the graph an AspectRatioComponentLayerer lays out: its nodes and the
 * layers its delegate gave it.
 */
final class ComponentInfo
{
	final AspectRatioComponentLayerer owner;

	/** The number of the component, as the component map gives it to the component's nodes. */
	final Object representative;

	final NodeList nodes = new NodeList();

	/** The component's own layers, set when it is layered. */
	LayerList layers;

	boolean layered;

	ComponentInfo(final AspectRatioComponentLayerer owner, final Node2 first, final int index)
	{
		this.owner = owner;
		this.representative = Integer.valueOf(index);
		nodes.add(first);
	}

	/**
	 * Per layer of the component its height (the highest node) at [j][0] and its width (the
	 * nodes side by side with the node gap between them) at [j][1].
	 */
	double[][] getLayerDimensions()
	{
		// layers must be set first, because dimensionsOf reads its size.
		return dimensionsOf(owner, layers);
	}

	static double[][] dimensionsOf(final AspectRatioComponentLayerer owner, final LayerList layers)
	{
		final double[][] result = new double[layers.size()][2];
		for (int j = 0; j < result.length; j++)
		{
			int count = 0;
			// Heights take the maximum over a layer's nodes, and widths take the sum.
			for (final NodeIterator it = layers.getNode(j).getBorder().nodes(); it.ok(); it.next())
			{
				final Node2 v = it.node();
				result[j][0] = Math.max(result[j][0], owner.getNodeHeight(v));
				result[j][1] += owner.getNodeWidth(v);
				count++;
			}
			// Gaps are added only between nodes: widths 20 and 30 give 50 plus one NODE_GAP, and
			// an empty layer stays 0 by 0.
			if (count > 1)
			{
				result[j][1] += (count - 1) * AspectRatioComponentLayerer.NODE_GAP;
			}
		}
		return result;
	}
}
