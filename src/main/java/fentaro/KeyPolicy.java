package fentaro;

/**Accepts every node and keys it by its int value.*/
final class KeyPolicy extends BooleanPredicate {
	/**
	 * The key is the node's degree.
	 */
	@Override
	public final int keyOf(Object obj) {
		return ((Node2) obj).degree();
	}
	
	@Override
	public final boolean accepts(Object obj) {
		return true;
	}
}
