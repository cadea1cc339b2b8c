package fentaro;

public final class IndexMapper extends BooleanPredicate {
    // private Member Variables
    private EdgeVertexMapper mapper;

    // Constructors
    public IndexMapper(NodeIndex _outer, EdgeVertexMapper mapper) {
        this.mapper = mapper;
    }

    // Methods
    @Override
    public final Object getIndex(Object node) {
        // negative index: return the node itself
        int idx;
        // Indexed nodes map to an Integer, so nodes sharing an index give equal keys; other nodes
        // are their own key.
        if ((idx = NodeIndex.indexOf((Node2) node, mapper)) >= 0) {
            return new Integer(idx);
        }
        return node;
    }
}
