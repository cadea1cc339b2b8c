/*
 * Rebuilds the shared adjacency state in ModelSetup and gives each indexed node a starting weight
 * and radius. It resets checker and pending, builds an AdjacencyIndex when the graph supports one,
 * pins indexed nodes and links each node to its parent's layout. It then walks pending from tail
 * to head and sizes each visible indexed node from its neighbors. SizeSmoother reads the pending
 * list and the radius set here.
 */
package fentaro;

final class SizeInitializer implements Updater {

    final ModelSetup setup;

    SizeInitializer(ModelSetup outer) {
        setup = outer;
    }

    @Override
    public final void apply(SolverContext context, LayoutMetrics state) {
        // Both fields are cleared first, so a graph without index support leaves them null.
        setup.checker = null;
        setup.pending = null;
        Graph graph = state.graph;
        if (!AdjacencyIndex.supports(graph))
            return;
        AdjacencyIndex checker = new AdjacencyIndex(graph);
        setup.checker = checker;
        NodeIterator nodes;
        Node2 node;
        Vertex2 vertex;
        double width, focus, density, scaleX, scaleY, scaleZ;
        for (nodes = graph.nodes.nodeIterator(); nodes.hasNext(); nodes.advance()) {
            node = nodes.current();
            vertex = state.getVertexData(node);
            if (checker.hasNode(node))
                vertex.pin();
            if (checker.parentOf(node) != null)
                vertex.parent = state.getNodeLayout(checker.parentOf(node));
        }
        setup.pending = checker.collectRoots(null);
        // width is the mean of the solver's minimum and maximum distance.
        width = context.graph.minimumDistance * 0.5 + context.graph.maximumDistance * 0.5;
        for (ListNode2 child = setup.pending.tail; child != null; child = child.prev) {
            LayoutNode2 nodeLayout;
            Node2 currentNode = (Node2)child.value;
            if (!checker.hasNode(currentNode))
                continue;
            nodeLayout = state.getNodeLayout(currentNode);
            if (nodeLayout.isHidden())
                continue;
            // focus is the square root of 3·Σr² over (neighbor count + 1). density then combines
            // focus with width and the neighbor count. Two neighbors of radius 10 with width 100
            // give focus ≈ 14.1, density ≈ 100 + 0.5·147.3 ≈ 173.6 and weight ≈ 156.3.
            focus = 0.0;
            NodeList neighbors = checker.neighborsOf(currentNode);
            for (ListNode2 neighbor = neighbors.head; neighbor != null; neighbor = neighbor.next) {
                nodeLayout = state.getNodeLayout((Node2)neighbor.value);
                double n = nodeLayout.getRadius();
                focus += n * n * 3.0;
            }
            focus = Math.sqrt(focus / (neighbors.size() + 1));
            density = focus + 0.9 * width;
            density = Math.sqrt(density * density * neighbors.size());
            density = width + 0.5 * density;
            vertex = state.getVertexData(currentNode);
            vertex.weight = 0.9 * density;
            double minX, minY, minZ, maxX, maxY, maxZ;
            // With no neighbors, the extremes stay at their starting values, the spans overflow to
            // negative infinity and the radius comes out as 50.
            minX = minY = minZ = Double.MAX_VALUE;
            maxX = maxY = maxZ = -Double.MAX_VALUE;
            for (ListNode2 n = neighbors.head; n != null; n = n.next) {
                nodeLayout = state.getNodeLayout((Node2)n.value);
                // getMass, getSpeed and getWeight serve as the neighbor's center x, y and z.
                scaleX = nodeLayout.getMass();
                scaleY = nodeLayout.getSpeed();
                scaleZ = nodeLayout.getWeight();
                double r = nodeLayout.getRadius();
                minX = Math.min(minX, scaleX - r);
                maxX = Math.max(maxX, scaleX + r);
                minY = Math.min(minY, scaleY - r);
                maxY = Math.max(maxY, scaleY + r);
                minZ = Math.min(minZ, scaleZ - r);
                maxZ = Math.max(maxZ, scaleZ + r);
            }
            // The radius is half the widest span of the neighbors' boxes on any axis, but never
            // less than 50.
            density = Math.max(50.0, Math.max(Math.max((maxX - minX) / 2.0, (maxY - minY) / 2.0), (maxZ - minZ) / 2.0));
            vertex.radius = density;
        }
    }
}
