/*
 * Lets code that moves labels read the current shape of any label through one method.
 */
package fentaro;

/**
 * A label that can be moved to a free place: node labels and edge labels alike give their
 * current shape.
 */
public interface Placeable {
	LabelShape getLabelShape();
}
