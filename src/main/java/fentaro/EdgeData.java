/*
 * Mutable per-edge record: an integer segment label and a mesh node.
 */
package fentaro;

final class EdgeData {

	int		label;
	Node2	labelNode;

	private EdgeData() {}

	EdgeData(byte dummy) {
		this();
	}
}
