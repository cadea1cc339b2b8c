/*
 * Serves the owner's bounds for each key, which must be a Node2.
 */
package fentaro;

final class NodeFunction extends DataProviderBase {
	final LayoutContext2 owner;

	NodeFunction(LayoutContext2 owner) {
		this.owner = owner;
	}

	@Override
	public final Object provide(Object key) {
		return this.owner.boundsOf((Node2) key);
	}
}
