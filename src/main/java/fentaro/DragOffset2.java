/*
 * Holds the pointer-to-button offset that the DragController drag handlers share.
 */
package fentaro;

final class DragOffset2 {
   double offsetX;
   double offsetY;
   final DragController controller;


    DragOffset2(DragController controller) {

        this.controller = controller;
    }
}
