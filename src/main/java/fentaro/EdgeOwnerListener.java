/*
 * Forwards drags of the overlay's edge handle for clamping and scrolling into view; release hands
 * over to connectToEdge.
 */
package fentaro;

final class EdgeOwnerListener implements DragListener
{final SelectionOverlay owner;
EdgeOwnerListener(SelectionOverlay overlay)
{this.owner=overlay;
}
@Override public final void onDragFinished()
{owner.connectToEdge();
}
@Override public final void onDragged(WobbleButton handle)
{owner.onHandleDragged(handle);
owner.reportHandleBounds(handle);
}
}
