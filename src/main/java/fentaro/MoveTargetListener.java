package fentaro;

/**
 * End-point handle of a connector: release runs the reversed relink in onUnlinkClicked.
 */
final class MoveTargetListener implements DragListener
{final SelectionOverlay owner;
MoveTargetListener(SelectionOverlay paramSelectionOverlay)
{this.owner=paramSelectionOverlay;
}
@Override public final void onDragFinished()
{owner.onUnlinkClicked(owner.moveHandle);
}
@Override public final void onDragged(WobbleButton paramWobbleButton)
{owner.onHandleDragged(paramWobbleButton);
owner.reportHandleBounds(paramWobbleButton);
}
}
