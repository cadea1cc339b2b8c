/*
 * Bundles the lists, point results and rectangles a solver works on into one mutable holder with
 * package-private fields.
 */
package fentaro;

/**
 * Holds a solver state
 */
final class SolverState {

	NodeList stack;
	EdgeList lookup;

	PointResult used;
	Rectangle3 scores;

	PointResult free;
	Rectangle3 seen;
	Rectangle3 best;

	/**
	 * Unlike the other object fields, next is not created by the constructor and starts as null.
	 */
	Bounds3 next;

	boolean firstDo;

	SolverState() {
		stack = new NodeList(); 
		lookup = new EdgeList(); 

		used = new PointResult(); 
		scores = new Rectangle3(); 

		free = new PointResult(); 
		seen = new Rectangle3(); 
		best = new Rectangle3();

		firstDo = true;
	}
}
