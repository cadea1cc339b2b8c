/*
 * Packs the layers of several components into one common layer list, each component shifted down
 * by an offset. place appends each component layer's border nodes into its common layer, widens
 * that layer by the part's width plus a gap, and raises the total height only when a taller part
 * arrives. width, height and the per-layer arrays add up across calls, so components are placed
 * one after another on the same instance.
 */
package fentaro;

/**
 * Puts the layers of components into common layers, side by side, and keeps the size of what is
 * placed: the height (layer heights plus the gaps between layers) and width (the widest layer),
 * and per common layer its height and width.
 */
final class ComponentShaper
{
	final AspectRatioComponentLayerer owner;

	double width;

	double height;

	double[] layerHeights;

	double[] layerWidths;

	ComponentShaper(final AspectRatioComponentLayerer owner)
	{
		this.owner = owner;
		// room for more layers than there are nodes; place grows the arrays when needed
		final int capacity = 2 * owner.graph.nodeCount() + 2;
		layerHeights = new double[capacity];
		layerWidths = new double[capacity];
	}

	/**
	 * Moves the nodes of the component's layer j into the common layer j + offset, adding the
	 * common layers that are missing, and updates the sizes.
	 */
	void place(final LayerList componentLayers, final LayerList target, final int offset)
	{
		// Row j holds component layer j's size: index 0 is its height and index 1 its width.
		final double[][] sizes = ComponentInfo.dimensionsOf(owner, componentLayers);
		ensureCapacity(offset + componentLayers.size() + 1);
		for (int j = 0; j < componentLayers.size(); j++)
		{
			final int layer = j + offset;
			final Node3 source = componentLayers.getNode(j);
			// Creates every missing common layer up to this one; each layer after the first also
			// adds one NODE_GAP to the total height.
			while (target.size() <= layer)
			{
				if (target.size() > 0)
				{
					height += AspectRatioComponentLayerer.NODE_GAP;
				}
				target.insertLayer(source.getKind(), target.size());
			}
			// A slot still at zero has had nothing placed, so the first part gets no leading gap;
			// e.g. width 30 plus a part of width 20 gives 50 + NODE_GAP.
			final boolean empty = layerHeights[layer] == 0 && layerWidths[layer] == 0;
			layerWidths[layer] += sizes[j][1] + (empty ? 0 : AspectRatioComponentLayerer.NODE_GAP);
			// Height grows only by the increase; e.g. layer height 10 and part height 15 adds 5 to
			// height.
			if (sizes[j][0] > layerHeights[layer])
			{
				height += sizes[j][0] - layerHeights[layer];
				layerHeights[layer] = sizes[j][0];
			}
			width = Math.max(width, layerWidths[layer]);
			final Node2[] members = source.getBorder().toArray();
			final Node3 into = target.getNode(layer);
			for (int i = 0; i < members.length; i++)
			{
				into.add(members[i]);
			}
		}
		// Keeps room ahead for later calls that may add layers beyond the current ones.
		ensureCapacity(target.size() + owner.graph.nodeCount() + 1);
	}

	/**
	 * Grows both arrays to exactly size and keeps the old values; the new slots are zero, which
	 * place reads as empty layers.
	 */
	private void ensureCapacity(final int size)
	{
		if (layerHeights.length < size)
		{
			final double[] heights = new double[size];
			final double[] widths = new double[size];
			System.arraycopy(layerHeights, 0, heights, 0, layerHeights.length);
			System.arraycopy(layerWidths, 0, widths, 0, layerWidths.length);
			layerHeights = heights;
			layerWidths = widths;
		}
	}
}
