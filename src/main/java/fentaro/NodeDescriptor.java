/*
 * Mutable holder of one flag per node; the flag is given in the constructor and can change
 * afterwards through the field.
 */
package fentaro;

/**
 * Per-node entry of the graph property AlignmentInfo.NODE_DESCRIPTOR_KEY. BoundsAligner aligns
 * only the nodes whose descriptor is selected.
 */
final class NodeDescriptor {
	boolean selected;

	NodeDescriptor(boolean selected) {
		this.selected = selected;
	}
}
