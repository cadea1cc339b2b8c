/*
 * Keeps a per-edge value in edgeMap in step as edges are appended or replaced: the appended edge,
 * or every replacing edge, takes the value already stored for the edge it derives from.
 */
package fentaro;

final class EdgeMergeListener implements ArrayVisitor {
    
    @Override
    public final void appendNode(Edge[] source, Edge source2) {
        this.edgeMap.put(source2, this.edgeMap.get(source[0]));
    }

    @Override
    public final void replaceNode(Edge target, Edge[] source) {
        for (int i = 0; i < source.length; ++i) {
            this.edgeMap.put(source[i], this.edgeMap.get(target));
        }
    }

    @Override
    public final void replaceEdges(Edge edge, Face[] oldFaces, Face[] newFaces) {
    }

    @Override
    public final void mergeEdges(Face[] oldFaces, Face[] newFaces) {
    }

    EdgeMergeListener(PropertyStore edgeMap) {
        this.edgeMap = edgeMap;
    }

    PropertyStore edgeMap;
}
