/*
 * Turns a WobbleButton into a tap target and, when draggable, into an item the pointer can drag,
 * by installing mouse handlers. The press, drag and release handlers share one DragOffset2 and the
 * button's moved flag and origin. A press resets that state. Each drag event moves the button and,
 * once it has moved more than 10 px, reports to the DragListener. A release ends with either
 * onDragFinished or a tap.
 */
package fentaro;

import javafx.geometry.Bounds;
import javafx.scene.Cursor;

public final class DragController {
   /**
    * Either listener may be null, and its callbacks are then skipped; both are read when an event
    * fires, so they can be set after construction.
    */
   TapListener tapListener;
   DragListener dragListener;

    public DragController(boolean draggable, WobbleButton button) {

        // All handlers of this button capture one offset object, so the values the press handler
        // writes feed every later drag event.
        DragOffset2 offset = new DragOffset2(this);
        button.setOnMouseReleased((event) -> {
            WobbleButton source = (WobbleButton)event.getSource();
            source.setCursor(Cursor.DEFAULT);

            // A release after a drag that passed the threshold goes to onDragFinished and skips
            // the tap; with no drag listener, the tap fires even after a move.
            if (draggable) {
                if (dragListener != null && source.moved) {
                    dragListener.onDragFinished();
                    return;
                }
            }

            if (tapListener != null) {
                tapListener.onTapAction(source);
            }
        });

        if (draggable) {
            button.setOnMousePressed((event) -> {
                WobbleButton source = (WobbleButton)event.getSource();
                // The offset is the layout position minus the pointer's scene position, so adding
                // it to a later pointer position keeps the grab point under the pointer.
                offset.offsetX = source.getLayoutX() - event.getSceneX();
                offset.offsetY = source.getLayoutY() - event.getSceneY();
                source.moved = false;
                source.origin = null;
            });
            button.setOnMouseDragged((event) -> {
                WobbleButton source = (WobbleButton)event.getSource();
                // Pointer positions outside the parent's bounds, converted to scene coordinates,
                // are dropped, so the button stops at the parent's edges.
                Bounds bounds = source.getParent().getBoundsInLocal();
                bounds = source.getParent().getLocalToSceneTransform().transform(bounds);

                if (event.getSceneX() > bounds.getMaxX()) {
                    return;
                }

                if (event.getSceneX() < bounds.getMinX()) {
                    return;
                }

                if (event.getSceneY() > bounds.getMaxY()) {
                    return;
                }

                if (event.getSceneY() < bounds.getMinY()) {
                    return;
                }

                // Re-anchor the grab offset when the pointer has left the button
                bounds = source.getLocalToSceneTransform().transform(source.getBoundsInLocal());

                // If the pointer is past one edge of the button while the offset would move the
                // button the other way, the offset is reset so the button stays put on that axis
                // for this event.
                if (bounds.getMaxX() < event.getSceneX()) {
                    if (source.getLayoutX() > event.getSceneX() + offset.offsetX) {
                        offset.offsetX = source.getLayoutX() - event.getSceneX();
                    }
                } else if (bounds.getMinX() > event.getSceneX() && source.getLayoutX() < event.getSceneX() + offset.offsetX) {
                    offset.offsetX = source.getLayoutX() - event.getSceneX();
                }

                if (bounds.getMaxY() < event.getSceneY()) {
                    if (source.getLayoutY() > event.getSceneY() + offset.offsetY) {
                        offset.offsetY = source.getLayoutY() - event.getSceneY();
                    }
                } else if (bounds.getMinY() > event.getSceneY() && source.getLayoutY() < event.getSceneY() + offset.offsetY) {
                    offset.offsetY = source.getLayoutY() - event.getSceneY();
                }

                double x = event.getSceneX() + offset.offsetX;
                double y = event.getSceneY() + offset.offsetY;

                // The origin is taken on the first drag event after a press, and moved is not
                // tested again once it is true; origin (100, 100) with a new position of (108,
                // 111) sets moved because 11 > 10.
                if (!source.moved) {
                    if (source.origin == null) {
                        source.origin = new DragOrigin(source);
                        source.origin.x = source.getLayoutX();
                        source.origin.y = source.getLayoutY();
                    }

                    source.moved = Math.abs(source.origin.x - x) > 10.0D || Math.abs(source.origin.y - y) > 10.0D;
                }

                source.setLayoutX(x);
                source.setLayoutY(y);

                if (dragListener != null && source.moved) {
                    dragListener.onDragged(source);
                }
            });
            button.setOnMouseExited((event) -> {
                WobbleButton source = (WobbleButton)event.getSource();
                source.setCursor(Cursor.HAND);
            });
            button.setOnMouseEntered((event) -> {
                WobbleButton source = (WobbleButton)event.getSource();
                source.setCursor(Cursor.HAND);
            });
        }
    }

    private void setTapListener(TapListener listener) {

        this.tapListener = listener;
    }

    private void setDragListener(DragListener listener) {

        this.dragListener = listener;
    }

}
