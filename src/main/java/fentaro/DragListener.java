/*
 * Callbacks for a drag: each move past the threshold, then its end.
 */
package fentaro;

public interface DragListener {
   void onDragFinished();

   void onDragged(WobbleButton button);
}
