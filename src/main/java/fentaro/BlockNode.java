/*
 * A layer in a BlockList that keeps its member vertices in order, plus a list of edges. It writes
 * each member's block and position into the Node4 record that the owning list's mapper returns for
 * that vertex. Reading the index first renumbers the owning list if an insert or removal left it
 * dirty.
 */
package fentaro;

import java.util.List;

final class BlockNode implements Node3 {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	final BlockList owner;
	EdgeList outputs;
	NodeList members;
	int index;
	byte flags;

	public BlockNode(final BlockList owner, final byte flags, final int index) {
		super();
		this.owner = owner;
		this.members = new NodeList();
		this.outputs = new EdgeList();
		this.index = index;
		this.flags = flags;
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public final void setVertex(final Node2 vertex) {
		final Node4 n;
		n = (Node4) this.owner.factory.getVertexInfo(vertex);
		n.setBlock(this);
		// The position is taken before the add, so the first vertex gets 0, the next 1, and so on.
		n.setIndex(this.members.size());
		this.members.add(vertex);
	}

	@Override
	public final int getIndex() {
		if(this.owner.dirty){
			final BlockList b = this.owner;
			if(b.dirty){
				final List lista =b.blocks;
				for(int i=0; i<lista.size(); i++){
					((BlockNode)lista.get(i)).index = i;
				}
				b.dirty=false;
			}
		}
		return this.index;
	}

	@Override
	public final void setPosition(final PartitionRow pos) {
	}

	@Override
	public final PartitionRow getPosition() {
		return null;
	}

	@Override
	public final NodeList getBorder() {
		return this.members;
	}

	@Override
	@SuppressWarnings("all")
	public final void setLayerInfo(final LinkedNodeList outs) {
		// Overwrites the member order in place with the order of outs, so both lists must have
		// equal length. Each vertex's record gets its new position; for example, outs [c, a, b]
		// puts c at 0, a at 1 and b at 2.
		if (outs.size() != this.members.size()) {
			throw new IllegalArgumentException();
		}
		ListNode2 oe = outs.head;
		ListNode2 me = this.members.head;
		int i = 0;
		for (; oe != null; oe = oe.next, me = me.next) {
			final Node2 n;
			n = (Node2) oe.value;
			me.value = n;
			((Node4) this.owner.factory.getVertexInfo(n)).setIndex(i);
			i++;
		}
	}

	@Override
	public final void setVertexRef(final Node2 subj) {
		// toglie subj dai membri e rinumera i restanti
		ListNode2 e = this.members.head;
		int i = 0;
		for (; e != null; e = e.next) {
			final Node2 curr;
			if ((curr = (Node2) e.value) == subj) {
				this.members.unlinkNode(e);
			} else {
				((Node4) this.owner.factory.getVertexInfo(curr)).setIndex(i);
				i++;
			}
		}
	}

	@Override
	public final LinkedNodeList getLayerInfo() {
		return this.outputs;
	}

	@Override
	public final void setEdge(Edge edge) {
		this.outputs.add(edge);
	}
	@Override
	public final void clearNode() {
		// A removed block has index -1, so removing it again throws here.
		if(this.index<0){
			throw new IllegalStateException();
		}
		owner.removeNode(getIndex());
	}

	@Override
	public final byte getKind() {
		return this.flags;
	}
}
