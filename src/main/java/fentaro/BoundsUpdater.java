/*
 * Fits the node that stands for each inner tree node to the bounding box of the points on its
 * face's edges. Root and leaf tree nodes are skipped; for the rest the node is reinserted into the
 * builder's graph, every point of every edge on its face is scanned for the least and greatest x
 * and y, and the result is written back as size and position.
 */
package fentaro;

final class BoundsUpdater implements EdgeVisitor {
    
    @Override
    public final void visitNode(TreeNode sourceNode) {
        if (sourceNode.isRoot()) return;
        if (sourceNode.isLeaf()) return;

        LabeledTreeNode lcaNode = null;
        lcaNode = (LabeledTreeNode)sourceNode;

        Node2 facePtr = lcaNode.getNode();
        this.builder.graph.reinsertNode(facePtr);

        double min_x_coord = Double.MAX_VALUE;
        double max_x_coord = - Double.MAX_VALUE;
        double min_y_coord = Double.MAX_VALUE;
        double max_y_coord = - Double.MAX_VALUE;
        
        EdgeList face = this.builder.context.getFaceEdges(facePtr);
        
        double x;
        double y;
        for (EdgeCursor ec = face.firstValue(); ec.hasCurrent(); ec.advance()) {
            Edge currentEdge = ec.current();
            LinkedNodeList chain = this.builder.graph.pointsOf(currentEdge);

            for (PointIterator cu = new PointIterator2(chain.cursor()); cu.hasCurrent(); cu.advance()) {
                x = cu.current().x;
                y = cu.current().y;

                if (x < min_x_coord) {
                    min_x_coord = x;
                }

                if (x > max_x_coord) {
                    max_x_coord = x;
                }

                if (y < min_y_coord) {
                    min_y_coord = y;
                }

                if (y > max_y_coord) {
                    max_y_coord = y;
                }
            }
        }

        this.builder.graph.setSize(facePtr, max_x_coord - min_x_coord, max_y_coord - min_y_coord);
        // Position is the minimum corner; e.g. points at x 10 and 40 and y 5 and 25 give size 30
        // by 20 at (10, 5).
        this.builder.graph.setPosition(facePtr, min_x_coord, min_y_coord);
    }

    private BoundsUpdater(ChainBuilder builder) {
        this.builder = builder;
    }

    BoundsUpdater(ChainBuilder builder, byte marker) {
        this(builder);
    }

    final ChainBuilder builder;
}
