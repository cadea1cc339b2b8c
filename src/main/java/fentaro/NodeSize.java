/*
 * Gives a node's extent along the tree layout's axes, swapping width and height when the
 * orientation is an odd number.
 */
package fentaro;

/**
 * The size of a node as a tree layout sees it: for an orientation of a quarter or three quarter
 * turn (1 or 3) width and height are swapped.
 */
final class NodeSize {
	final double width;
	final double height;

	NodeSize(Object orientation, Bounds4 box) {
		// The low bit decides. For example, 1 & 1 = 1 and 3 & 1 = 1 turn the node, while 0 and 2
		// do not. A non-Number orientation, including null, never turns it.
		boolean turned = orientation instanceof Number && (((Number) orientation).intValue() & 1) == 1;
		this.width = turned ? box.getHeight() : box.getWidth();
		this.height = turned ? box.getWidth() : box.getHeight();
	}
}
