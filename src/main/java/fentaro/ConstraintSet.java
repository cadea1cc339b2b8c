/*
 * Declares the constraint set that a LayerSequencer fills before it solves the layering. Callers
 * add relative, equal, pinned and sequence constraints between nodes or their keys, and call apply
 * once the layering is done.
 */
package fentaro;

/**
 * Layer constraints between nodes, or the keys standing for them, for a LayerSequencer to solve.
 * addAtLeast(a, b, d) asks for rank(b) - rank(a) >= d, so b lies at least d layers below a;
 * addAtMost(a, b, d) asks for rank(a) - rank(b) >= d, so b lies at least d layers above a. A
 * weighted constraint also asks to keep that distance short, in proportion to its weight.
 */
interface ConstraintSet
{
	/**
	 * Example: addAtLeast(a, b, 2) with a on layer 1 allows b on layer 3 or any later layer.
	 */
	void addAtLeast(Object above, Object below, int distance);

	void addAtLeastWeighted(Object above, Object below, int distance, double weight);

	/**
	 * The lower node comes first: addAtMost(x, y, 1) asks for rank(x) - rank(y) >= 1, which puts y
	 * at least one layer above x.
	 */
	void addAtMost(Object below, Object above, int distance);

	void addAtMostWeighted(Object below, Object above, int distance, double weight);

	// Both on one layer.
	void addEqual(Object a, Object b);

	// On the first layer.
	void addPin(Object node);

	// On the last layer.
	void addPinLast(Object node);

	// second at least one layer below first.
	void addSequence(Object first, Object second);

	// Ends the use of the set once the layering is done.
	void apply();
}
