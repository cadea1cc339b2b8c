/*
 * An integer provider that returns the fixed value given at construction for any object passed to
 * it.
 */
package fentaro;

final class ConstantProvider extends IntProvider {
	ConstantProvider(FlowCompaction owner, int cX) {
		this.owner = owner;
		this.value = cX;
	}

	@Override
	public final int getInt(Object object) {
		return value;
	}

	// -- Data

	final int value;
	final FlowCompaction owner;
}
