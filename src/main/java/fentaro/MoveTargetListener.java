/*
 * Forwards drags of the connector's end handle for clamping and scrolling into view; release
 * relinks the output side through onUnlinkClicked.
 */
package fentaro;

final class MoveTargetListener implements DragListener
{final SelectionOverlay owner;
MoveTargetListener(SelectionOverlay overlay)
{this.owner=overlay;
}
@Override public final void onDragFinished()
{owner.onUnlinkClicked(owner.moveHandle);
}
@Override public final void onDragged(WobbleButton handle)
{owner.onHandleDragged(handle);
owner.reportHandleBounds(handle);
}
}
