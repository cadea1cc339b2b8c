package fentaro;

public final class RangedRepulsion implements Force {
    public double repulsionRange = 50;
    public boolean limitToRange = false;

    private boolean isLimited() {
        return this.limitToRange;
    }

    private void enableLimit() {
        this.limitToRange = true;
    }

    private double getRepulsionRange() {
        return this.repulsionRange;
    }

    private void setRepulsionRange(final double repulsionRange) {
        this.repulsionRange = repulsionRange;
    }
    /**
     * Computes the repulsion of the given node from the edges that are not incident to it. If
     * {@link #limitToRange} is set, an edge only counts when it passes the check against a box of
     * five times the repulsion range around the node.
     *
     * @param node    the node that the force should be computed on
     * @param context the layout context describing the current arrangement of nodes
     * @param result  a mutable that is used to store the result
     *
     * @return the computed force
     */
    @Override
    public final Vector3 apply(final LayoutNode2 node,
                               final SolverContext context,
                               final MutableVector3 result) {
        final Node2 n = node.getGraphNode();
        final LayoutGraphView g = context.layoutState;
        final Vector3 np = node.getPosition();
        final double x = np.getX();
        final double y = np.getY();
        final double z = np.getZ();
        // The check box reaches five ranges to each side. Range 50 gives a 500 by 500 box centered
        // on the node.
        final double range = this.repulsionRange * 5.0;
        final Rectangle3 diff = new Rectangle3(x - range, y - range, 2 * range, 2 * range);
        double sx = 0.0d;
        double sy = 0.0d;
        double sz = 0.0d;
        for (final NodeIterator i = context.layoutState.getGraph().nodes.iterator(); i.hasNext(); i.advance()) {
            final Node2 target = i.nextNode();
            // Only nodes with outgoing edges contribute, so each edge is visited once from its
            // source. The node's own outgoing edges are skipped here.
            if (target != n && target.firstOut != null) {
                final Vector3 pos = g.getNodeLayout(target).getPosition();
                final double px = pos.getX();
                final double dx = (x - px);
                final double py = pos.getY();
                final double dy = (y - py);
                final double pz = pos.getZ();
                final double dz = (z - pz);
                // The distance to the edge's source is floored at 0.001 so that coincident points
                // do not divide by zero.
                final double nfac = 1.0d / Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz), 0.001);

                for (Edge e = target.firstOut; e != null; e = e.nextOut) {
                    // Together with the source check, this excludes every edge incident to the
                    // node.
                    if (n == e.target) {
                        continue;
                    }
                    // Range 50, radius 10 and weight 80 give s = sqrt(3600 + 6400) = 100.
                    final double l = g.getEdgeLayout(e).getWeight();
                    final double wh = this.repulsionRange + node.getRadius();
                    final double s = Math.sqrt(wh * wh + l * l);
                    final Vector3 spos2 = g.getNodeLayout(e.target).getPosition();
                    // With the limit on, edges that fail the box check contribute nothing.
                    if (this.limitToRange && !diff.contains(px, py, spos2.getX(), spos2.getY())) {
                        continue;
                    }
                    final double ox = spos2.getX() - px;
                    final double oy = spos2.getY() - py;
                    final double oz = spos2.getZ() - pz;
                    final double s_length = Math.sqrt(ox * ox + oy * oy + oz * oz);
                    // Edges shorter than 0.001 have no usable direction and are skipped.
                    if (s_length < 0.001) {
                        continue;
                    }
                    final double sfac = 1.0d / s_length;
                    // The node's offset from the source, projected onto the edge direction.
                    final double sdot = (dx * ox + dy * oy + dz * oz) * sfac;
                    // component of the offset perpendicular to the edge
                    final double proj = -sdot * sfac;
                    final double spx = dx + proj * ox;
                    final double spy = dy + proj * oy;
                    final double spz = dz + proj * oz;
                    double spquad = spx * spx + spy * spy + spz * spz;
                    // Floored so that a node lying on the edge's line still gets a finite force.
                    if (spquad < 0.001) {
                        spquad = 0.001;
                    }
                    final double negDot = -sdot;
                    final double reach = negDot + s_length;
                    // alpha is the inverse distance to the edge's target, as nfac is to its
                    // source. along and across are the parts parallel and perpendicular to the
                    // edge, each scaled by s.
                    final double alpha = 1.0d / Math.sqrt(reach * reach + spquad);
                    final double along = (alpha - nfac) * sfac * s;
                    final double across = (reach * alpha - negDot * nfac) * s / spquad;
                    sx += ox * along + spx * across;
                    sy += oy * along + spy * across;
                    sz += oz * along + spz * across;
                }
            }
        }
        // The sum over all qualifying edges, which is zero when none qualifies.
        result.set(sx, sy, sz);
        return result;
    }
}
