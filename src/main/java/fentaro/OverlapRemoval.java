/*
 * Moves each node's bounds part of the way toward its solver position and returns the largest step
 * taken. It picks the node source and bounds provider the same way as NodeCentering and skips
 * nodes that have no layout state. It returns 0.0 when no node is more than 1.5 from its target.
 */
package fentaro;

import java.util.Iterator;

public final class OverlapRemoval extends Layouter {

    public OverlapRemoval(ThrottledLayouter layouter, LayoutGraph graph) {
        super(layouter, graph);
    }

    public final double removeOverlaps(double maxMove, double padding) {
        Iterator iterator;
        LabelLayoutContext model;
        if (this.graph instanceof GraphAdapter) {
            GraphChangeSource adaptedDeque = ((GraphAdapter) this.graph).graph;
            model = ((GraphAdapter) graph).layoutProvider;
            iterator = adaptedDeque.getNodes();
        } else {
            iterator = this.graph.getNodes();
            model = this.graph;
        }
        // metric keeps the largest step made across all nodes.
        double metric = 0.0;
        while (iterator.hasNext()) {
            Object currentNode = iterator.next();
            LayoutNode2 layout = layouter.getNode(currentNode);
            if (layout == null)
                continue;
            Bounds4 bounds = model.getInsets(currentNode);
            double nodeCenterX = bounds.getX() + bounds.getWidth() / 2.0;
            double nodeCenterY = bounds.getY() + bounds.getHeight() / 2.0;
            // getMass and getSpeed serve as the target center x and y.
            double layoutX = layout.getMass();
            double layoutY = layout.getSpeed();
            double deltaX = layoutX - nodeCenterX;
            double deltaY = layoutY - nodeCenterY;
            double distance = Math.sqrt(deltaX * deltaX +
                                             deltaY * deltaY);
            // Nodes within 1.5 of their target stay where they are. Otherwise the center moves
            // along the line to the target by distance × padding, capped at maxMove. A distance of
            // 10 with padding 0.5 and maxMove 3 moves the center by 3.
            if (distance > 1.5) {
                double minimumShift = Math.min(maxMove, distance * padding);
                metric = Math.max(metric, minimumShift);
                bounds.setPosition(
                        nodeCenterX + minimumShift * deltaX / distance -
                        bounds.getWidth() / 2.0,
                        nodeCenterY + minimumShift * deltaY / distance -
                        bounds.getHeight() / 2.0);
            }
        }
        return metric;
    }
}
