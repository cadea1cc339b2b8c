/*
 * Cursor that moves over the raw child cursor and returns each current BasicTreeNode wrapped by
 * the owning node's TreeWalker cache, keeping the raw list order. current requires the owner's
 * cache to be set; every other call is passed straight through.
 */
package fentaro;

final class MappedChildIterator implements ListCursor {

	ListCursor	rawEntries;
	final AbstractTreeNode	parent;

	public MappedChildIterator(AbstractTreeNode root, ListCursor rawIter) {
		this.parent = root;
		this.rawEntries = rawIter;
	}

	@Override
	public final void advance() {
		rawEntries.advance();
	}

	@Override
	public final boolean hasCurrent() {
		return rawEntries.hasCurrent();
	}

	@Override
	public final void retreat() {
		rawEntries.retreat();
	}

	@Override
	public final int size() {
		return rawEntries.size();
	}

	@Override
	public final void moveToFirst() {
		rawEntries.moveToFirst();
	}

	@Override
	public final void moveToLast() {
		rawEntries.moveToLast();
	}

	@Override
	public final Object current() {
		BasicTreeNode node = (BasicTreeNode) rawEntries.current();
		return this.parent.cache.wrap(node);
	}

}
