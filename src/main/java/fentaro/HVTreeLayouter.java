/*
 * Lays out an acyclic graph as a tree in two passes. computeSubtreeSize walks down from the root
 * and records in subtreeSizes how much room each subtree needs. placeSubtree then walks down
 * again, setting each child's location from its parent's position and the recorded extents and
 * writing one bend per edge. A node counts as vertical when the SUBTREE_ORIENTATION_KEY provider
 * maps it to VERTICAL_SUBTREE_KEY and as horizontal otherwise; horizontal nodes line their
 * children up in a row, vertical nodes stack them. The graph, tree context and node map live in
 * fields for one doLayoutCore call, so sizing must run before placement and the map is disposed
 * only after both.
 */
package fentaro;

import java.util.Comparator;

public final class HVTreeLayouter extends AbstractLayouter {

    /**
     * Key of the per-node data provider; a node's value is compared by reference with
     * VERTICAL_SUBTREE_KEY, and any other value means horizontal.
     */
    public static final Object SUBTREE_ORIENTATION_KEY = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";
    public static final Object HORIZONTAL_SUBTREE_KEY = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";
    public static final Object VERTICAL_SUBTREE_KEY = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";

    /**
     * Horizontal spacing: the gap between a node's right side and its first child, and in
     * horizontal subtrees between neighbouring children; default 10.
     */
    private double levelGap = 10.0;
    /**
     * Vertical spacing: the gap between a node's bottom and its first child, and in vertical
     * subtrees between stacked children; default 10.
     */
    private double siblingGap = 10.0;
    /**
     * When non-null, each node's out-edges are sorted with it before its children are sized; null
     * keeps the graph's edge order.
     */
    private Comparator childComparator;

    protected LayoutGraph graph;
    private TreeContext treeStructure;
    private NodeMap subtreeSizes;

    public HVTreeLayouter()
    {
        // Only a GroupingLayoutStage is touched, and all of its nodes are disabled; any other
        // inherited stage is left as it is.
        if ((layoutStage instanceof GroupingLayoutStage))
        {
            ((GroupingLayoutStage)this.layoutStage).disableAllNodes();
        }
    }

    private void setLevelGap(double gap)
    {
        levelGap = gap;
    }

    private double getLevelGap()
    {
        return levelGap;
    }

    private void setSiblingGap(double gap)
    {
        siblingGap = gap;
    }

    private double getSiblingGap()
    {
        return siblingGap;
    }

    /**
     * Applies the same acyclicity test as canLayoutCore and throws CubeArgumentException when it
     * fails, so both methods accept the same graphs.
     */
    @Override
    public final void doLayoutCore(LayoutGraph layoutGraph) {
        if (GraphOrdering.isAcyclic(layoutGraph)) {
            GraphLayoutUtils.resetAllEdges(layoutGraph);
            graph = layoutGraph;
            // The edges in this list get their bend lists reversed after placement, once
            // placeSubtree has written their single bend.
            EdgeList inverted = GraphOrdering.edgesForRoot(layoutGraph);
            treeStructure = new TreeContext(layoutGraph);
            Node2 root = treeStructure.getRoot();
            // Holds one SubtreeExtent per node; computeSubtreeSize fills it and placeSubtree reads
            // it, so these two calls must stay in this order.
            subtreeSizes = layoutGraph.createNodeMap();
            computeSubtreeSize(root);
            placeSubtree(root);
            // Disposed only after placement, since placeSubtree reads child extents from it.
            layoutGraph.disposeNodeMap(subtreeSizes);

            // Drains the list, so each listed edge is reversed exactly once.
            while (!inverted.isEmpty()) {
                Edge edge = inverted.popFirst();
                BendList bendList = layoutGraph.getBendList(edge);
                GraphLayoutUtils.reverseBends(bendList);
            }
        } else throw new CubeArgumentException("Graph is not a tree");
    }

    @Override
    public final boolean canLayoutCore(LayoutGraph graph) {
        return GraphOrdering.isAcyclic(graph);
    }

    /**
     * Without a provider no node is vertical; with one, only the very VERTICAL_SUBTREE_KEY object
     * counts, because == compares references.
     */
    private boolean isVerticalSubtree(Node2 current) {
        PropertyReader propertyReader = graph.getDataProvider(SUBTREE_ORIENTATION_KEY);

        if (propertyReader == null) {
            return false;
        }
        return propertyReader.get(current) == VERTICAL_SUBTREE_KEY;
    }

    /**
     * Exact complement of isVerticalSubtree, so for any node exactly one of the two returns true.
     */
    private boolean isHorizontalSubtree(Node2 current) {
        PropertyReader propertyReader = graph.getDataProvider(SUBTREE_ORIENTATION_KEY);

        if (propertyReader == null) {
            return true;
        }
        // A node mapped to neither key is treated as horizontal, the same default as without a
        // provider.
        return propertyReader.get(current) != VERTICAL_SUBTREE_KEY;
    }

    /**
     * Places the children of a node whose own location is already set, then recurses into each;
     * the root itself is never moved. Every node takes one of the two branches, because
     * isHorizontalSubtree is true whenever isVerticalSubtree is false. A leaf has no out-edges, so
     * the loop body never runs and the recursion stops.
     */
    private void placeSubtree(Node2 current) {
        if (isVerticalSubtree(current)) {
            SubtreeExtent subtreeExtent = (SubtreeExtent) subtreeSizes.get(current);
            // Children start one levelGap right of the node and one siblingGap below it, and this
            // branch advances only childStartX, stacking them. Example: a node at (0,0) of size
            // 30x20 with gaps of 10 puts the first child at levelY 40, childStartX 30; if that
            // child's extent is 55 high, the next child goes to childStartX 95.
            double childStartX = graph.getY(current) + graph.getHeight(current) + siblingGap;
            double levelY = graph.getX(current) + graph.getWidth(current) + levelGap;
            EdgeCursor outgoingEdges = current.outEdges();
            while (outgoingEdges.ok()) {
                Edge out = outgoingEdges.edge();
                Node2 child = out.target;
                SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                // The child is placed before the recursion, so its own children are positioned
                // from its final location.
                graph.setLocation(child, levelY, childStartX);
                childStartX += childExtent.height + siblingGap;
                placeSubtree(child);
                // The only bend sits at the parent's center x and the child's center y, so the
                // edge runs down from the parent and then across to the child.
                BendList bendList = graph.getBendList(out);
                bendList.clear();
                bendList.addPoint(graph.getCenterX(current), graph.getCenterY(child));
                outgoingEdges.next();
            }
        }
        else if (isHorizontalSubtree(current)) {
            SubtreeExtent subtreeExtent = (SubtreeExtent) subtreeSizes.get(current);
            // Same starting point as the vertical branch, but only levelY advances, by each
            // child's extent width plus levelGap, so all children share one childStartX. Example:
            // a parent at (0,0) of size 30x20 with child extents 40 and 50 wide puts the children
            // at levelY 40 and 90.
            double childStartX = graph.getY(current) + graph.getHeight(current) + siblingGap;
            double levelY = graph.getX(current) + graph.getWidth(current) + levelGap;
            EdgeCursor outgoingEdges = current.outEdges();
            while (outgoingEdges.ok()) {
                Edge out = outgoingEdges.edge();
                Node2 child = out.target;
                SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                graph.setLocation(child, levelY, childStartX);
                levelY += childExtent.width + levelGap;
                placeSubtree(child);
                BendList bendList = graph.getBendList(out);
                bendList.clear();
                // The bend at the child's center x and the parent's center y makes the edge run
                // across from the parent and then down to the child.
                bendList.addPoint(graph.getCenterX(child), graph.getCenterY(current));
                outgoingEdges.next();
            }
        }
    }

    /**
     * Works post-order: each child is sized before its parent's totals are finished, so the parent
     * can read the child's extent right after the recursive call. A leaf's extent is just its node
     * size.
     */
    private void computeSubtreeSize(Node2 current) {
        if (isVerticalSubtree(current)) {
            SubtreeExtent subtreeExtent = new SubtreeExtent();
            subtreeExtent.width = graph.getWidth(current);
            subtreeExtent.height = graph.getHeight(current);
            subtreeSizes.set(current, subtreeExtent);

            if (!TreeContext.isLeaf(current)) {
                double maxChildWidth = 0.0;
                double childHeightSum = 0.0;
                // Children are listed after any sorting of the out-edges; placeSubtree walks
                // outEdges() directly and does not sort again.
                NodeIterator children = getSortedChildren(current);
                while (children.ok()) {
                    Node2 child = children.node();
                    computeSubtreeSize(child);
                    SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                    maxChildWidth = Math.max(maxChildWidth, childExtent.width);
                    childHeightSum += (childExtent.height + siblingGap);
                    children.next();
                }
                // Width adds levelGap and the widest child; height adds each child's height plus
                // one siblingGap per child. Example: a 30x20 node with leaf children 40x10 and
                // 50x25 and gaps of 10 gives width 30+10+50 = 90 and height 20+(10+10)+(25+10) =
                // 75.
                subtreeExtent.width = subtreeExtent.width + levelGap + maxChildWidth;
                subtreeExtent.height += childHeightSum;
            }
        }
        else if (isHorizontalSubtree(current)) {
            SubtreeExtent subtreeExtent = new SubtreeExtent();
            subtreeExtent.width = graph.getWidth(current);
            subtreeExtent.height = graph.getHeight(current);
            subtreeSizes.set(current, subtreeExtent);

            if (!TreeContext.isLeaf(current)) {
                double maxChildHeight = 0.0;
                double childWidthSum = 0.0;
                NodeIterator children = getSortedChildren(current);
                while (children.ok()) {
                    Node2 child = children.node();
                    computeSubtreeSize(child);
                    SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                    maxChildHeight = Math.max(maxChildHeight, childExtent.height);
                    childWidthSum += (childExtent.width + levelGap);
                    children.next();
                }
                // Height adds siblingGap and the tallest child; width adds each child's width plus
                // one levelGap per child. With the same node and children: height 20+10+25 = 55
                // and width 30+(40+10)+(50+10) = 140.
                subtreeExtent.height = subtreeExtent.height + siblingGap + maxChildHeight;
                subtreeExtent.width += childWidthSum;
            }
        }
    }

    private void sizeHorizontalSubtree(Node2 current) {
        SubtreeExtent subtreeExtent = new SubtreeExtent();
        subtreeExtent.width = graph.getWidth(current);
        subtreeExtent.height = graph.getHeight(current);
        subtreeSizes.set(current, subtreeExtent);

        if (!TreeContext.isLeaf(current)) {
            double maxChildHeight = 0.0;
            double childWidthSum = 0.0;
            NodeIterator children = getSortedChildren(current);
            while (children.ok()) {
                Node2 child = children.node();
                computeSubtreeSize(child);
                SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                maxChildHeight = Math.max(maxChildHeight, childExtent.height);
                childWidthSum += (childExtent.width + levelGap);
                children.next();
            }
            subtreeExtent.height = subtreeExtent.height + siblingGap + maxChildHeight;
            subtreeExtent.width += childWidthSum;
        }
    }

    private void sizeVerticalSubtree(Node2 current) {
        SubtreeExtent subtreeExtent = new SubtreeExtent();
        subtreeExtent.width = graph.getWidth(current);
        subtreeExtent.height = graph.getHeight(current);
        subtreeSizes.set(current, subtreeExtent);
        if (!TreeContext.isLeaf(current)) {
            double maxChildWidth = 0.0;
            double childHeightSum = 0.0;
            NodeIterator children = getSortedChildren(current);
            while (children.ok()) {
                Node2 child = children.node();
                computeSubtreeSize(child);
                SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
                maxChildWidth = Math.max(maxChildWidth, childExtent.width);
                childHeightSum += (childExtent.height + siblingGap);
                children.next();
            }
            subtreeExtent.width = subtreeExtent.width + levelGap + maxChildWidth;
            subtreeExtent.height += childHeightSum;
        }
    }

    /**
     * Sorts the node's out-edges in place when a comparator is set, then returns its successors;
     * with no comparator the existing order is kept.
     */
    private NodeIterator getSortedChildren(Node2 current) {
        if (childComparator != null) {
            current.sortOutEdges(childComparator);
        }
        return current.successors();
    }

    private Comparator getChildComparator() {
        return childComparator;
    }

    private void setChildComparator(Comparator childComparator) {
        this.childComparator = childComparator;
    }

    private void placeVerticalChildren(Node2 current) {
        SubtreeExtent subtreeExtent = (SubtreeExtent) subtreeSizes.get(current);
        double childStartX = graph.getY(current) + graph.getHeight(current) + siblingGap;
        double levelY = graph.getX(current) + graph.getWidth(current) + levelGap;
        EdgeCursor outgoingEdges = current.outEdges();
        while (outgoingEdges.ok()) {
            Edge out = outgoingEdges.edge();
            Node2 child = out.target;
            SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
            graph.setLocation(child, levelY, childStartX);
            childStartX += childExtent.height + siblingGap;
            placeSubtree(child);
            BendList bendList = graph.getBendList(out);
            bendList.clear();
            bendList.addPoint(graph.getCenterX(current), graph.getCenterY(child));
            outgoingEdges.next();
        }
    }

    private void placeHorizontalChildren(Node2 current) {
        SubtreeExtent subtreeExtent = (SubtreeExtent) subtreeSizes.get(current);
        double childStartX = graph.getY(current) + graph.getHeight(current) + siblingGap;
        double levelY = graph.getX(current) + graph.getWidth(current) + levelGap;
        EdgeCursor outgoingEdges = current.outEdges();
        while (outgoingEdges.ok()) {
            Edge out = outgoingEdges.edge();
            Node2 child = out.target;
            SubtreeExtent childExtent = (SubtreeExtent) subtreeSizes.get(child);
            graph.setLocation(child, levelY, childStartX);
            levelY += childExtent.width + levelGap;
            placeSubtree(child);
            BendList bendList = graph.getBendList(out);
            bendList.clear();
            bendList.addPoint(graph.getCenterX(child), graph.getCenterY(current));
            outgoingEdges.next();
        }
    }
}
