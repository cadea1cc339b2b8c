/*
 * One layer of a BlockList, holding its vertices in order plus a separate edge list. Each vertex
 * that is added, reordered or kept after a removal gets its position written back into its
 * MutableNode record, so the record's index matches its place in the list. The layer's own index
 * is renumbered lazily: while the owner is dirty, getIndex rewrites the index of every layer from
 * its slot in the owner's block list.
 */
package fentaro;

final class OrderedNode implements Node3 {
	
    public final void clearNode() {
		// A negative index throws; otherwise the owner removes this layer at the index getIndex
		// has just refreshed.
		if (index<0) throw new IllegalStateException();
		owner.removeNode(getIndex());
	}
	public OrderedNode(BlockList owner, byte kind, int index) {
		this.owner = owner;
		edges = new NodeList();
		ports = new EdgeList();
		this.index = index;
		this.kind = kind;
	}
	public final void setVertex(Node2 vertex) {
		MutableNode info = (MutableNode)owner.factory.getVertexInfo(vertex);
		info.setOwner(this);
		// The position is the list size before the add, so the third vertex added gets 2.
		info.setIndex(edges.size());
		edges.add(vertex);
	}

	/**
	 * Position is not kept: the getter always returns null and the setter ignores its argument.
	 */
	public final PartitionRow getPosition() { return null; }
	public final void setPosition(PartitionRow row) {}

	public final NodeList getBorder() { return edges; }
	public final byte getKind() { return kind; }
	public final LinkedNodeList getLayerInfo() { return ports; }
	/**
	 * Reorders in place by overwriting the existing cells and renumbering each vertex to its new
	 * slot; the sizes must match, so no vertex is added or dropped.
	 */
	public final void setLayerInfo(LinkedNodeList side) {
		if (side.size()!=edges.size())
			throw new IllegalArgumentException();
		
		ListNode2 sideIter = side.head, borderIter = edges.head;
		int index = 0;
		while (sideIter!=null) {
			Node2 vertex = (Node2)sideIter.value;
			borderIter.value = vertex;
			MutableNode info = (MutableNode)owner.factory.getVertexInfo(vertex);
			info.setIndex(index++);
			sideIter = sideIter.next;
			borderIter = borderIter.next;
		}
	}
	public final void setEdge(Edge port) {
		ports.add(port);
	}

	/**
	 * Unlinks the cells holding the vertex and renumbers the rest from 0 in order: removing b from
	 * [a,b,c] gives a 0 and c 1.
	 */
	public final void setVertexRef(Node2 vertex) {
		int index = 0;
		ListNode2 nodeIter = edges.head;
		while (nodeIter!=null) {
			Node2 adj = (Node2)nodeIter.value;
			if (adj==vertex)
				edges.unlink(nodeIter);
			else {
				MutableNode info = (MutableNode)owner.factory.getVertexInfo(adj);
				info.setIndex(index++);
			}
			nodeIter = nodeIter.next;
		}
	}

	public final int getIndex() {
		// Renumbering all layers at once and then clearing the flag means later calls return the
		// stored index directly.
		if (owner.dirty) {
			BlockList layerous = owner;
			if (layerous.dirty) {
				for (int i=0; i<layerous.blocks.size(); i++) {
					OrderedNode layer = (OrderedNode)layerous.blocks.get(i);
					layer.index = i;
				}
				layerous.dirty = false;
			} 
		}
		return index;
	}
	
    NodeList edges;
	EdgeList ports;
		
    int index;
    byte kind;
    final BlockList owner;
}
