/*
 * Single callback announcing a merge, given the moved layering then the target.
 */
package fentaro;

/**
 * Merges a separately built layering into another one: the nodes of the moved layers go into
 * layers of the target, which gets new layers where it has too few.
 */
interface LayerMoveListener
{
	void onLayerMoved(LayerList moved, LayerList target);
}
