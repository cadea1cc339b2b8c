/*
 * Forwards moveHandle drags to the overlay for clamping and scrolling into view; release relinks
 * the input side through onLinkClicked.
 */
package fentaro;

final class MoveHandleListener implements DragListener
{final SelectionOverlay owner;
MoveHandleListener(SelectionOverlay overlay)
{this.owner=overlay;
}
@Override public final void onDragFinished()
{owner.onLinkClicked(owner.moveHandle);
}
@Override public final void onDragged(WobbleButton handle)
{owner.onHandleDragged(handle);
owner.reportHandleBounds(handle);
}
}
