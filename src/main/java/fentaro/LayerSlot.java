/*
 * One slot record: its layer, position, sort weight, the edge it was made for, and a list of
 * member edges that starts out empty.
 */
package fentaro;

final class LayerSlot
{
	int layer;
	int position;
	double weight;
	EdgeList members;
	Edge edge;
	Node2 node;

	LayerSlot( int layer, int position, Edge edge, double weight )
	{
		this.layer = layer;
		this.position = position;
		this.members = new EdgeList();
		this.edge = edge;
		this.weight = weight;
	}
}
