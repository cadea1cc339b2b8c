package fentaro;

/**
 * Start-point handle of a connector: release runs onLinkClicked with edgeHandle.
 */
final class EdgeHandleListener implements DragListener
{final SelectionOverlay owner;
EdgeHandleListener(SelectionOverlay paramSelectionOverlay)
{this.owner=paramSelectionOverlay;
}
@Override public final void onDragFinished()
{owner.onLinkClicked(owner.edgeHandle);
}
@Override public final void onDragged(WobbleButton paramWobbleButton)
{owner.onHandleDragged(paramWobbleButton);
owner.reportHandleBounds(paramWobbleButton);
}
}
