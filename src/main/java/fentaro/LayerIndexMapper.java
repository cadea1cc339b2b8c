package fentaro;

/**
 * Provides for each node the index of its layer.
 */
public final class LayerIndexMapper extends DataProviderBase {
	final NodeAligner owner;
	private EdgeVertexMapper nodeInfo;
	@Override
	public final Object get(Object dataHolder) {
		int layerIndex = NodeAligner.getLayerIndex((Node2)dataHolder,nodeInfo);
		// A negative index means the node has no layer. Returning the node itself keeps the value
		// non-null and different for each node.
		if(layerIndex < 0) {
			return dataHolder; // no layer index: return the node itself
		} else {
			return new Integer(layerIndex);
		}
	}

	public LayerIndexMapper(final NodeAligner owner, EdgeVertexMapper nodeInfo) {
		super();
		this.owner = owner;
		this.nodeInfo = nodeInfo;
	}
}
