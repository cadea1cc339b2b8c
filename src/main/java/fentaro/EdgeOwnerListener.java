package fentaro;

/**
 * Edge handle of a connection-type renderer: drag feedback, and release runs connectToEdge.
 */
final class EdgeOwnerListener implements DragListener
{final SelectionOverlay owner;
EdgeOwnerListener(SelectionOverlay paramSelectionOverlay)
{this.owner=paramSelectionOverlay;
}
@Override public final void onDragFinished()
{owner.connectToEdge();
}
@Override public final void onDragged(WobbleButton paramWobbleButton)
{owner.onHandleDragged(paramWobbleButton);
owner.reportHandleBounds(paramWobbleButton);
}
}
