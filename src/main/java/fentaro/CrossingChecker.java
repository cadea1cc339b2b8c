/*
 * Pair visitor that only ever raises the crossed flag; a caller visits the edge pairs and then
 * reads crossed for the overall result.
 */
package fentaro;

/**
 * A pair callback which records whether two ProjectedEdge's of different
 * nodes, at least one of them active, lie closer than the allowed distance.
 */
final class CrossingChecker implements PairCallback {
    CrossingChecker(double maxDistanceBoth, double maxDistanceOther, NodeMap activeNodes) {
        this.maxDistanceBoth = maxDistanceBoth;
        this.maxDistanceOther = maxDistanceOther;
        this.activeNodes = activeNodes;
    }

    private boolean getCrossed() {
        return crossed;
    }

    @Override
    public final void visit(Object o, Object o1) {
        ProjectedEdge edge1 = (ProjectedEdge) o;
        ProjectedEdge edge2 = (ProjectedEdge) o1;
        if (edge1.node == edge2.node || (!activeNodes.getFlag(edge1.node) && !activeNodes.getFlag(edge2.node)))
            return;
        // Closeness is measured between the endPoint rectangles, not the start rectangles returned
        // by getBounds.
        double distance = RectUtils.distance(edge1.endPoint, edge2.endPoint);
        // Two primary edges are held to maxDistanceBoth; a pair with any other kind of edge is
        // held to maxDistanceOther.
        if (edge1.isPrimary() && edge2.isPrimary()) {
            if (distance < maxDistanceBoth) {
                crossed = true;
            }
        } else {
            if (distance < maxDistanceOther) {
                crossed = true;
            }
        }
    }

    /**
     * This is never reset, so it reports whether any pair visited since construction was too
     * close.
     */
    boolean crossed = false;
    private double maxDistanceBoth;
    private double maxDistanceOther;
    private NodeMap activeNodes;
}
