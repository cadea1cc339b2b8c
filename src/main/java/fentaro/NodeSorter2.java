/*
 * Reorders each layer's nodes with the comparator field. Each layer is copied into a new list,
 * sorted and written back, so layers are sorted independently and the layer count stays the same.
 */
package fentaro;

import java.util.Comparator;

public final class NodeSorter2
		implements
			SequenceLayouter {
	Comparator comparator = null;

	public NodeSorter2() {
		this((byte) 0);
	}

	private NodeSorter2(byte b) {
	}

	private Comparator getComparator() {
		return comparator;
	}

	private void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	@Override
	public final void layoutNodes(LayoutGraph layoutGraph, LayerList layerList,
			EdgeVertexMapper edgeVertexMapper, LayeringGraph layeringGraph) {
		for (int i = 0; i < layerList.size(); i++) {
			LinkedNodeList layerList2 = new LinkedNodeList(layerList.getNode(i)
					.toVector().cursor());
			layerList2.sort(comparator);
			layerList.getNode(i).setNodes(layerList2);
		}
	}

}
