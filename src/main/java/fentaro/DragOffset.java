/*
 * Stores the x and y offsets of one pointer drag for its owning window.
 */
package fentaro;

final class DragOffset {

	double offsetX;

	double offsetY;

    final ResizableWindow owner;

    DragOffset(ResizableWindow owner) {
        this.owner = owner;
    }
}
