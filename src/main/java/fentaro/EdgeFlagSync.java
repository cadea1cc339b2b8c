/*
 * Maintains left and right flags, a mark flag and an order index on each edge when ArrayVisitor
 * callbacks replace or append edges. Left, right and the index are copied from the source edge and
 * its twin onto every new edge and twin. Marks are only ever set, never cleared, and are placed on
 * chosen edges. replaceEdges and mergeEdges change nothing.
 */
package fentaro;

public final class EdgeFlagSync implements ArrayVisitor {
    private PropertyStore leftFlags;
    private PropertyStore markFlags;
    private PropertyStore rightFlags;
    private PropertyStore orderIndexes;
    private Flags2 graph;

    /**
     * The stores come in the order left, right, mark, index, unlike the left, mark, right order of
     * EdgeFlagMirror.
     */
    public EdgeFlagSync(Flags2 graph,
                        PropertyStore leftFlags,
                        PropertyStore rightFlags,
                        PropertyStore markFlags,
                        PropertyStore orderIndexes)
    {
        this.leftFlags = leftFlags;
        this.rightFlags = rightFlags;
        this.markFlags = markFlags;
        this.orderIndexes = orderIndexes;
        this.graph = graph;
    }

    @Override
    public final void replaceNode(Edge rem, Edge[] add) {
        boolean isLeft = leftFlags.getFlag(rem);
        boolean isRight = rightFlags.getFlag(rem);
        boolean isMark = markFlags.getFlag(rem);
        int index = orderIndexes.getIndex(rem);
        Edge remTwin;
        boolean isLeftTwin = (remTwin = graph.twin(rem)) == null ? 
                    false : leftFlags.getFlag(remTwin);
        boolean isRightTwin = remTwin == null ? 
                    false : rightFlags.getFlag(remTwin);
        boolean isMarkTwin = remTwin == null ? 
                    false : markFlags.getFlag(graph.twin(rem));
        Edge temp;
        Edge tempTwin = null;
        for (int i = 0; i < add.length; i++) {
            temp = add[i];
            tempTwin = graph.twin(temp);
            leftFlags.setFlag(temp, isLeft);
            leftFlags.setFlag(tempTwin, isLeftTwin);
            rightFlags.setFlag(temp, isRight);
            rightFlags.setFlag(tempTwin, isRightTwin);
            // The order index is shared: each new edge and its twin both get rem's index.
            orderIndexes.setIndex(temp, index);
            orderIndexes.setIndex(tempTwin, index);
        }
        // The twin mark goes onto the twin of the last added edge and the forward mark onto
        // add[0]. If rem is split into e1 and e2, the marks land on e1 and on the twin of e2.
        if (isMarkTwin) {
            markFlags.setFlag(tempTwin, true);
        }
        if (isMark) {
            markFlags.setFlag(add[0], true);
        }
    }

    @Override
    public final void replaceEdges(Edge rem, Face[] oldFaces, Face[] newFaces)
    { }

    @Override
    public final void appendNode(Edge[] exfaces, Edge add) {
        Edge temp;
        int i;
        boolean from = false;
        boolean to = false;
        for (i = 0; i < exfaces.length; i++) {
            temp = exfaces[i];
            Edge tempTwin = graph.twin(temp);
            // A mark on any face edge is enough to mark add, and a mark on any of their twins is
            // enough to mark add's twin.
            if (markFlags.getFlag(temp)) from = true;
            if (markFlags.getFlag(tempTwin)) to = true;
        }
        if (from) markFlags.setFlag(add, true);
        if (to) markFlags.setFlag(graph.twin(add), true);

        // The remaining values come from exfaces[0] only.
        boolean isLeft = leftFlags.getFlag(exfaces[0]);
        boolean isRight = rightFlags.getFlag(exfaces[0]);
        int index = orderIndexes.getIndex(exfaces[0]);
        Edge firstTwin = graph.twin(exfaces[0]);
        boolean isLeftTwin = leftFlags.getFlag(firstTwin);
        boolean isRightTwin = rightFlags.getFlag(firstTwin);
        Edge addTwin = graph.twin(add);
        leftFlags.setFlag(add, isLeft);
        leftFlags.setFlag(addTwin, isLeftTwin);
        rightFlags.setFlag(add, isRight);
        rightFlags.setFlag(addTwin, isRightTwin);
        orderIndexes.setIndex(add, index);
        orderIndexes.setIndex(addTwin, index);
    }

    @Override
    public final void mergeEdges(Face[] oldFaces, Face[] newFaces)
    { }
}
