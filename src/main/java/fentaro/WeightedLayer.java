package fentaro;

/**
 * One layer of a chain item's span: the members of the item that lie in that layer (nodes and
 * nested chain items, in layer order) and the weight of the item there, the mean position of those
 * members in the layer.
 */
final class WeightedLayer {
	/*
	 * Members of the chain item in this layer.
	 */
	final LinkedNodeList nodes = new LinkedNodeList();
	/*
	 * Mean position of the members in the layer; NaN until propagated.
	 */
	double weight = Double.NaN;
}
