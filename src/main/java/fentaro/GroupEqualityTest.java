/*
 * Treats two event points as equal when their id fields match.
 */
package fentaro;

final class GroupEqualityTest extends PairPredicate {	
	@Override
	public final boolean test(Object a, Object b)
	{
		if (((EventPoint)a).id == ((EventPoint)b).id) {
			return true;
		}
		return false;
	}
}
