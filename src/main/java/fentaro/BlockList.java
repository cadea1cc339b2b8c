/*
 * Ordered list of BlockNode layers. Inserting or removing anywhere but the end sets dirty, and
 * BlockNode.getIndex renumbers the blocks to their list positions on its next read.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

final class BlockList implements LayerList {
	final List blocks = new ArrayList();
	final EdgeVertexMapper factory;
	boolean dirty;
	BlockList(EdgeVertexMapper factory) {
		this.factory =factory;
	}

	@Override
	public final LayerList copy() {
		return new BlockList(factory);
	}

	@Override
	public final Node3 getNode(int index) {
		return (Node3)this.blocks.get(index);
	}

	@Override
	public final Node3 insertNode(final byte ruleIndex, final int kind) {
		// kind is the insert position. Below size, the later blocks shift and their indices go
		// stale. Equal to size, the block is appended. Beyond size, the call throws.
		if(blocks.size() > kind){
			final Node3 b;
			blocks.add(kind,b = new BlockNode(this, ruleIndex, kind));
			dirty = true;
			return b;
		}else{
			if(blocks.size() == kind){
				final Node3 node;
				blocks.add(node = new BlockNode(this, ruleIndex,kind));
				return node;
			}else{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	@Override
	public final void removeNode(final int index) {
		// Removing the last block leaves the earlier indices correct, so only other removals mark
		// the list dirty; the removed block is set to -1.
		if(index < this.blocks.size()-1){
			dirty = true;
		}
		( (BlockNode) this.blocks.remove(index)).index = -1;
	}

	@Override
	public final int size() {
		return blocks.size();
	}
	private void reindex(){
		if (dirty) {
			for (int i = 0; i < blocks.size(); i++) {
				((BlockNode) blocks.get(i)).index = i;
			}
			dirty = false;
		}
	}
}
