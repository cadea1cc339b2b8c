package fentaro;

/**
 * Cost function that assigns cost 1 to every element.
 */
final class UnitCostFunction2 extends NullStore {

	private UnitCostFunction2() {
	}

	/**
	 * Always returns 1.
	 */
	@Override
	public final int getInt(Object key) {
		return 1;
	}

	/**
	 * The byte argument is ignored; this constructor only gives the package a way to reach the
	 * private one.
	 */
	UnitCostFunction2(byte b) {
		this();
	}
}
