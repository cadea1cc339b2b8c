/*
 * Blends each indexed node's radius toward the current extent of its neighbors. It walks
 * setup.pending from tail to head, as SizeInitializer does, and does nothing while setup.checker
 * is null. Whenever checker is set, pending must be set as well.
 */
package fentaro;

final class SizeSmoother implements Updater {

    final ModelSetup setup;

    SizeSmoother(ModelSetup outer) {
        setup = outer;
    }

    @Override
    public final void apply(SolverContext context, LayoutMetrics state) {
        AdjacencyIndex checker;
        if ((checker = setup.checker) == null)
            return;
        ListNode2 node;
        double minX, maxX, minY, maxY, minZ, maxZ, x, y, z, r;
        for (node = setup.pending.tail; node != null; node = node.prev) {
            Node2 current = (Node2)node.value;
            LinkedNodeList neighbors;
            if (!checker.hasNode(current))
                continue;
            LayoutNode2 nodeLayout = state.getNodeLayout(current);
            if (nodeLayout.isHidden())
                continue;
            neighbors = checker.neighborsOf(current);
            // The box is built from the neighbors' centers plus or minus their radii, using
            // getMass, getSpeed and getWeight as x, y and z.
            minX = minY = minZ = Double.MAX_VALUE;
            maxX = maxY = maxZ = -Double.MAX_VALUE;
            for (ListNode2 n = neighbors.head; n != null; n = n.next) {
                nodeLayout = state.getNodeLayout((Node2)n.value);
                x = nodeLayout.getMass();
                y = nodeLayout.getSpeed();
                z = nodeLayout.getWeight();
                r = nodeLayout.getRadius();
                minX = Math.min(minX, x - r);
                maxX = Math.max(maxX, x + r);
                minY = Math.min(minY, y - r);
                maxY = Math.max(maxY, y + r);
                minZ = Math.min(minZ, z - r);
                maxZ = Math.max(maxZ, z + r);
            }
            Vertex2 vertex = state.getVertexData(current);
            // The extent uses the same rule as SizeInitializer, with a floor of 50. The blend
            // keeps 40% of the old radius: a radius of 100 with an extent of 50 becomes 0.4·100 +
            // 0.6·50 = 70.
            double extent = Math.max(50.0, Math.max(Math.max((maxX - minX) / 2.0, (maxY - minY) / 2.0), (maxZ - minZ) / 2.0));
            vertex.radius = 0.4 * vertex.radius + 0.6 * extent;
        }
    }
}
