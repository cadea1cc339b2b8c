/*
 * Mutable holder of one marked flag, set by the constructor and writable afterwards.
 */
package fentaro;

/**
 * The alignment record of a node; marked nodes are to be ignored and are removed before routing.
 */
public class MarkedInfo {
	public boolean marked;

	public MarkedInfo(boolean marked) {
		this.marked = marked;
	}
}
