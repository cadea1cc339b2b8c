/*
 * Subclasses decide whether a pair of objects passes the test.
 */
package fentaro;

abstract class PairPredicate {

	public abstract boolean test(Object o1, Object o2);

}
