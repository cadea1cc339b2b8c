/*
 * Boundary between the layouter and the animation or view side, for running actions and pushing
 * node and edge updates. ThrottledLayouter calls begin when isActive is true and end when isBusy
 * is true. It never reports convergence while either is true, and it resolves node lookups through
 * getNodeState.
 */
package fentaro;

public interface LayoutAnimator {

    void run(Runnable runnable);

    void begin(SolverContext context);

    boolean isBusy();

    void end(SolverContext context);

    boolean isActive();

    void setEdgeValue(Edge edge, double value);

    void setNodeValue(Node2 node, double value);

    void setNodeX(Node2 node, double x);

    void setNodeY(Node2 node, double y);

    void setNodeZ(Node2 node, double z);

    void setNodeWidth(Node2 node, double width);

    void setNodeHeight(Node2 node, double height);

    void setNodePosition(Node2 node, Vector3 position);

    void setNodeBounds(Node2 node, double width, double height);

    void removeNode(Node2 node);

    Link findNodeState(LayoutMetrics state, Object nodeId);

    Vertex2 getNodeState(LayoutMetrics state, Object nodeId);
}
