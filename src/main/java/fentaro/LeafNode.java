/*
 * Per-vertex record that adds two things to AbstractBlock: a lazily created list of edge links and
 * up to four lazily created segments.
 */
package fentaro;

final class LeafNode extends AbstractBlock implements Node4 {
	LinkedNodeList links;
	Interval[] slots;
	final TypeCode kind = TypeCode.UNSET_KIND;
@Override
	public final TypeCode getKind() {
		return this.kind;
	}
	@Override
	public final byte getType() {
		return 0x0;
	}
	@Override
	public final ListNode2 getFirstEdge() {
		if (this.links != null) {
			return this.links.head;
		} else {
			return null;
		}
	}
	@Override
	public final ListNode2 addLink(final Edge edge) {
		if (this.links == null) {
			this.links = new LinkedNodeList();
		}
		return this.links.addLast(edge);
	}
	@Override
	public final void setLink(final ListNode2 entry) {
		// links must already exist, so addLink must have been called before this.
		this.links.unlinkNode(entry);
	}
	@Override
	public final int getEdgeCount() {
		if (this.links != null) {
			return this.links.size();
		} else {
			return 0;
		}
	}
	@Override
	public final Interval getOrCreateSegment(final int index, final Bounds4 bounds) {
		// Slots are created on first request, and index must be 0 to 3. Slots 0 and 2 span the
		// width, and slots 1 and 3 the height. The third value is 0 for slots 0 and 3, the width
		// for slot 1 and the height for slot 2; for example, 40x10 bounds give slot 1 = (0, 10,
		// 40).
		if (this.slots == null) {
			this.slots = new Interval[4];
		}
		if (this.slots[index] == null) {
			switch (index) {
			case 0:
				this.slots[index] = new Interval(0, bounds.getWidth(), 0);
				break;
			case 1:
				this.slots[index] = new Interval(0, bounds.getHeight(), bounds.getWidth());
				break;
			case 2:
				this.slots[index] = new Interval(0, bounds.getWidth(), bounds.getHeight());
				break;
			case 3:
				this.slots[index] = new Interval(0, bounds.getHeight(), 0);
				break;
			}
		}
		return this.slots[index];
	}
	@Override
	public final Interval getSegment(final int index) {
		if (this.slots == null) {
			return null;
		} else {
			return this.slots[index];
		}
	}
}
