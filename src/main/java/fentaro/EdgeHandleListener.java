/*
 * Forwards drags of the overlay's edgeHandle: each move is clamped and scrolled into view, and
 * release relinks the input side through onLinkClicked.
 */
package fentaro;

final class EdgeHandleListener implements DragListener
{final SelectionOverlay owner;
EdgeHandleListener(SelectionOverlay overlay)
{this.owner=overlay;
}
@Override public final void onDragFinished()
{owner.onLinkClicked(owner.edgeHandle);
}
@Override public final void onDragged(WobbleButton handle)
{owner.onHandleDragged(handle);
owner.reportHandleBounds(handle);
}
}
