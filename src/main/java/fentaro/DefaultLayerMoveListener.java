/*
 * Stateless; each notification goes straight to AlignmentMoveListener.merge, which does the layer
 * copying and appending.
 */
package fentaro;

/**
 * Puts the nodes of moved layer i into target layer i, appending layers to the target as needed.
 */
final class DefaultLayerMoveListener implements LayerMoveListener
{
	DefaultLayerMoveListener()
	{
	}

	public void onLayerMoved(final LayerList moved, final LayerList target)
	{
		AlignmentMoveListener.merge(moved, target, 0);
	}
}
