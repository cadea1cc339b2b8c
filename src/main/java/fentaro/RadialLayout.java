package fentaro;

/**
 * Assigns graph nodes to candidate points on a circle around a given center,
 * picking for each point the nearest node in its direction, and then places
 * the assigned nodes on a circle in that order.
 */
final class RadialLayout implements Filter {
    /**
     * By default the radius comes from the node farthest from the center, there is no padding, and
     * nodes are moved after assignment.
     */
    RadialLayout() {
        center = new Point();
        autoRadius = true;
        skipFinalize = false;
        padding = 0;
    }

    /**
     * Returns the center of the circle.
     */
    private Point getCenter() {
        return center;
    }

    /**
     * Sets the center of the circle.
     */
    private void setCenter(Point p) {
        center = p;
    }

    private boolean getAutoRadius() {
        return autoRadius;
    }

    /**
     * Sets whether the radius should be computed from the distance of the
     * center to the other points, or whether a fixed parameter is to be used.
     * Defaults to <code>true</code>.
     *
     * @param val Whether to compute the radius from the graph.
     * @see #setFixedRadius
     */
    private void setAutoRadius(boolean val) {
        autoRadius = val;
    }

    private double getPadding() {
        return padding;
    }

    /**
     * Sets the distance that is added to the radius when the candidate points
     * are placed.
     */
    private void setPadding(double padding) {
        this.padding = padding;
    }

    /**
     * Sets the fixed radius to use.
     *
     * @see #setAutoRadius
     */
    private void setFixedRadius(double d) {
        fixedRadius = d;
    }

    private NodeList getOrdering() {
        return ordering;
    }

    @Override
    public final boolean accepts(LayoutGraph graph) {
        return true;
    }

    /**
     * The first candidate lies at angle 0. Ring r doubles from 1 while below twice the node count
     * and adds the odd multiples of pi / r, halving the gaps. For 3 nodes, rings 1, 2 and 4 give 8
     * points, all on one radius.
     */
    private static LinkedNodeList buildRings(LayoutGraph graph, double step,
                                             double cx, double cy) {
        LinkedNodeList candidates = new LinkedNodeList();
        candidates.add(polarPoint(cx, cy, step, 0, 0));
        Node2[] nodes = graph.nodeArray();
        for (int ring = 1; ring < 2 * nodes.length; ring <<= 1) {
            for (int k = 1; k < 2 * ring; k += 2)
                candidates.add(polarPoint(cx, cy, step, k, ring));
        }
        return candidates;
    }

    /**
     * Gets the angle in radians at (cx, cy) between the points (ax, ay) and
     * (bx, by).
     */
    private static double angleBetween(double cx, double cy,
                                       double ax, double ay,
                                       double bx, double by) {
        double dxA = ax - cx;
        double dyA = ay - cy;
        double dxB = bx - cx;
        double dyB = by - cy;
        double dot = dxA * dxB + dyA * dyB;
        double len = Math.sqrt(dxA * dxA + dyA * dyA) *
                Math.sqrt(dxB * dxB + dyB * dyB);
        // A zero-length vector gives angle 0 instead of dividing by zero. Otherwise the result
        // lies between 0 and pi.
        if (len == 0) return 0;
        else return Math.acos(dot / len);
    }


    /**
     * Scores a node by its distance to origin times 1 + (4a / pi)^8, where a is the angle at
     * origin between node and target. a = pi / 4 doubles the distance, and a = pi / 2 multiplies
     * it by 257. A node at origin scores 0, ties keep the earlier node, and an empty array gives
     * null.
     */
    private static Node2 findNearestNode(Point origin, LayoutGraph graph, Node2[] nodes, double targetX, double targetY) {
        Node2 best = null;
        double bestCost = Double.MAX_VALUE;
        for (int i = 0; i < nodes.length; i++) {
            Node2 node = nodes[i];
            double x = graph.xOf(node);
            double y = graph.yOf(node);
            double angle = angleBetween(origin.x, origin.y, x, y, targetX, targetY);
            double dist = Point.distance(origin.x, origin.y, x, y);
            double weightedDistance = dist == 0 ? dist : dist * (1.0 + Math.pow(4.0 * angle / Math.PI, 8));
            if (weightedDistance < bestCost) {
                bestCost = weightedDistance;
                best = node;
            }
        }
        return best;
    }

    private static double distanceFromCenter(LayoutGraph graph, Node2 node, Point center) {
        return center.distanceTo(graph.xOf(node), graph.yOf(node));
    }

    private static double penalizedDistance(double x1, double y1, double x2, double y2, double angle) {
        double dist = Point.distance(x1, y1, x2, y2);
        if (dist == 0) return dist;
        return dist * (1.0 + Math.pow(4.0 * angle / Math.PI, 8));
    }

    private static Point polarPoint(double cx, double cy, double radius, int k, int ring) {
        double angle = k == 0 ? 0 : Math.PI * k / ring;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Point(cx + cos * radius, cy + sin * radius);
    }

    private double getRadius() {
        return radius;
    }

    private boolean getSkipFinalize() {
        return skipFinalize;
    }

    /**
     * Sets whether the layouter should only compute the assignment and the
     * ordering of the nodes without moving any of them. Default is
     * <code>false</code>.
     */
    private void setSkipFinalize(boolean skipFinalize) {
        this.skipFinalize = skipFinalize;
    }

    /**
     * Half the largest distance between any two nodes, so two nodes 10 apart give 5.
     */
    private static double maxPairDistance(LayoutGraph graph) {
        double max = 0;
        Node2[] nodes = graph.nodeArray();
        for (int i = 0; i < nodes.length; i++) {
            Point p = graph.positionOf(nodes[i]);
            for (int j = i + 1; j < nodes.length; j++)
                max = Math.max(max, p.distanceTo(graph.xOf(nodes[j]), graph.yOf(nodes[j])));
        }
        return max / 2;
    }

    private static double maxDistanceFrom(LayoutGraph graph, double cx, double cy) {
        double max = 0;
        NodeIterator it = graph.nodes.iterator();
        while (it.hasNext()) {
            max = Math.max(max, graph.positionOf(it.current()).distanceTo(cx, cy));
            it.advance();
        }
        return max;
    }


    @Override
    public final void layout(LayoutGraph graph) {
        double cx = center.x;
        double cy = center.y;
        // The automatic radius is the distance of the farthest node from the center, so candidates
        // at radius + padding lie no closer than any node.
        if (autoRadius) {
            double maxDistance = 0;
            NodeIterator it = graph.nodes.iterator();
            while (it.hasNext()) {
                maxDistance = Math.max(maxDistance, graph.positionOf(it.current()).distanceTo(cx, cy));
                it.advance();
            }
            radius = maxDistance;
        } else radius = fixedRadius;

        LinkedNodeList candidates = buildRings(graph, radius + padding, cx, cy);
        NodeMap taken = graph.createNodeMap();
        NodeMap assigned = graph.createNodeMap();
        Node2[] nodes = graph.nodeArray();
        int placed = 0;
        ordering = new NodeList();
        ListCursor cursor = candidates.cursor();
        while (cursor.hasCurrent() && placed <= nodes.length) {
            Point site = (Point) cursor.current();
            // The angle is measured at the candidate towards the center, so the chosen node lies
            // near the candidate on the side facing the center.
            Node2 node = findNearestNode(site, graph, nodes, cx, cy);
            // If the nearest node is already taken, this candidate is dropped and not given to the
            // next nearest node, so some nodes can stay unassigned.
            if (node != null && !taken.getFlag(node)) {
                assigned.put(node, site);
                ordering.add(node);
                if (nodeMap != null) nodeMap.put(node, true);
                taken.put(node, true);
                placed++;
            }
            cursor.advance();
        }
        if (!skipFinalize && placed > 0) {
            NodeIterator it = graph.nodes.iterator();
            while (it.hasNext()) {
                Node2 node = it.current();
                Point p;
                // Unassigned nodes keep their current position.
                if ((p = (Point) assigned.get(node)) != null) graph.setPosition(node, p);
                it.advance();
            }
            ordering.sort(new AngleComparator(this, assigned));
            CircularLayouter circular = new CircularLayouter();
            circular.fitToGraph = false;
            // This clamp applies only when a negative fixed radius was set.
            circular.radius = radius < 0 ? 0 : radius;
            Node2 first = ordering.first();
            // The circle starts in the direction of the first node in the sorted order.
            circular.startAngle = Math.atan2(graph.offsetY(first), graph.offsetX(first));
            circular.placeEvenly(ordering.iterator());
        }

        // Only the temporary maps are released, and ordering and nodeMap stay for the caller.
        graph.removeNodeMap(assigned);
        graph.removeNodeMap(taken);
    }


    private void setNodeMap(NodeMap nodeMap) {
        this.nodeMap = nodeMap;
    }

    /**
     * The order in which the nodes were located in the {@link #layout layout} method.
     */
    NodeList ordering;
    /**
     * If specified, markers are placed for each vertex that was assigned, like
     * <code>nodeMap.put(node, true)</code>.
     */
    NodeMap nodeMap;
    /**
     * The radius used by the last call of the {@link #layout layout} method.
     */
    double radius;
    Point center;
    boolean autoRadius;
    boolean skipFinalize;
    double padding;
    double fixedRadius;
}
