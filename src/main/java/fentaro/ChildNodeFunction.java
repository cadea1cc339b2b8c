/*
 * Serves the owner's centerOf result for each key, which must be a Node2.
 */
package fentaro;

final class ChildNodeFunction extends DataProviderBase {
	final LayoutContext2 owner;

	ChildNodeFunction(LayoutContext2 owner) {
		this.owner = owner;
	}

	@Override
	public final Object provide(Object key) {
		Node2 node = (Node2) key;
		return this.owner.centerOf(node);
	}
}
