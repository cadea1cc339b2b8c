/*
 * Records the layout position a WobbleButton's drag started from, used by the move threshold.
 */
package fentaro;

final class DragOrigin {
   double x;
   double y;
   final WobbleButton owner;

    DragOrigin(WobbleButton button) {

        this.owner = button;
    }
}
