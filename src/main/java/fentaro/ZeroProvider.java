/*
 * An integer provider that returns 0 for every object passed to getInt.
 */
package fentaro;

final class ZeroProvider extends IntProvider {
	ZeroProvider(FlowCompaction owner) {
		this.owner = owner;
	}

	@Override
	public final int getInt(Object object) {
		return 0;
	}

	// -- Data

	final FlowCompaction owner;
}
