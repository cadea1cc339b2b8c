/*
 * Pulls a layout vertex toward each neighbor that the shared ModelSetup's adjacency index lists
 * for its graph node, adding one term per neighbor into the caller's result vector. When
 * setup.checker is null or does not contain the node, result comes back unchanged.
 */
package fentaro;

final class AdjacencyForceModel implements Force {

    final ModelSetup setup;

    AdjacencyForceModel(ModelSetup outer) {
        setup = outer;
    }

    @Override
    public final Vector3 apply(LayoutNode2 vertex, SolverContext context, MutableVector3 result) {
        AdjacencyIndex checker = setup.checker;
        Node2 node = vertex.getGraphNode();
        if (checker == null || !checker.hasNode(node))
            return result;
        Vector3 position = vertex.getPosition();
        LayoutGraphView layout = context.layoutState;
        double radius = vertex.getRadius();
        NodeList neighbors = checker.neighborsOf(node);
        double dx, dy, dz, length, factor;
        for (ListNode2 n = neighbors.head; n != null; n = n.next) {
            LayoutNode2 neighbor = layout.getNodeLayout((Node2)n.value);
            Vector3 neighborPosition = neighbor.getPosition();
            dx = neighborPosition.getX() - position.getX();
            dy = neighborPosition.getY() - position.getY();
            dz = neighborPosition.getZ() - position.getZ();
            length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Neighbors closer than 0.001 give no usable direction and are skipped.
            if (length < 0.001)
                continue;
            // A zero radius becomes 0.001 so the factor stays finite. Each neighbor adds its full
            // offset divided by the radius: an offset of (10, 0, 0) with radius 5 adds (2, 0, 0).
            if (radius == 0.0)
                radius = 0.001;
            factor = 1.0 / radius;
            result.add(dx * factor, dy * factor, dz * factor);
        }
        return result;
    }
}
