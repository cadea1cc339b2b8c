/*
 * Lays out an acyclic graph as a tidy tree in levels. buildContour runs bottom-up and fixes each
 * child's horizontal offset from its parent by merging sibling contours. placeRoot then turns
 * those offsets into x coordinates top-down, starting from the root at x 0. positionLevels sets y
 * per level and, if configured, port points and orthogonal bends. Contours must be built before
 * placement, and x must be set before positionLevels, which keeps x and reads it for bends.
 */
package fentaro;

import java.util.Comparator;

final class TidyTreeLayout extends AbstractLayouter {
    private static final boolean TRACE = false;
    private TreeContext layoutContext;
    LayoutGraph graph;
    /**
     * Smallest horizontal gap allowed between neighbouring subtree contours at any shared depth;
     * default 20.
     */
    double siblingGap;
    /**
     * Vertical space from the bottom of one level to the top of the next; default 40.
     */
    double levelGap;
    /**
     * When non-null, it sorts every node's children before contours are built, so it fixes the
     * left-to-right sibling order.
     */
    Comparator childOrder;
    /**
     * Created per layout call, holding one SubtreeContour per node, and released at the end of
     * that call.
     */
    private NodeMap contourMap;
    int edgeRouting;
    int portMode;
    public static final int PORT_NONE = 0;
    public static final int PORT_NODE_SIZE = 1;
    public static final int PORT_CHILD_SIZE = 2;
    public static final int ROUTE_DIRECT = 0;
    public static final int ROUTE_ORTHOGONAL = 1;

    {
        siblingGap = 20.0;
        levelGap = 40.0;
        childOrder = new ChildOrderComparator2();
        edgeRouting = ROUTE_DIRECT;
        portMode = PORT_NONE;
    }

    private void setChildOrder(Comparator childOrder) {
        this.childOrder = childOrder;
    }

    private Comparator getChildOrder() {
        return this.childOrder;
    }

    private void setPortMode(int portMode) {
        this.portMode = portMode;
    }

    private int getPortMode() {
        return this.portMode;
    }

    private void setEdgeRouting(int edgeRouting) {
        this.edgeRouting = edgeRouting;
    }

    private int getEdgeRouting() {
        return this.edgeRouting;
    }

    private void setSiblingGap(double siblingGap) {
        this.siblingGap = siblingGap;
    }

    private double getSiblingGap() {
        return this.siblingGap;
    }

    private void setLevelGap(double levelGap) {
        this.levelGap = levelGap;
    }

    private double getLevelGap() {
        return this.levelGap;
    }

    @Override
    public final boolean accepts(LayoutGraph graph) {
        return GraphOrdering.isAcyclic(graph);
    }

    @Override
    public final void layout(LayoutGraph graph) {
        if (!GraphOrdering.isAcyclic(graph)) {
            throw new CubeArgumentException("Graph is not a tree");
        }
        // Collected up front. After layout, each of these edges has its bends reversed and is
        // turned back.
        EdgeList rootEdges = GraphOrdering.edgesForRoot(graph);
        this.graph = graph;
        layoutContext = new TreeContext(graph);
        GraphLayoutUtils.resetAllEdges(graph);
        contourMap = graph.createNodeMap();
        // An empty graph skips placement, but the collected edges are still turned back and the
        // map released.
        if (!graph.nodes.isEmpty()) {
            sortChildren();
            buildContour(layoutContext.root());
            placeRoot(layoutContext);
            positionLevels(layoutContext);
        }
        while (!rootEdges.isEmpty()) {
            Edge edge = (Edge) rootEdges.pollFirst();
            GraphLayoutUtils.reverseBends(graph.edgeBends(edge));
            graph.reverseEdge(edge);
        }
        graph.releaseNodeMap(contourMap);
    }

    private void sortChildren() {
        if (childOrder != null) {
            NodeIterator nodes = graph.nodes.cursor();
            while (nodes.hasNext()) {
                nodes.current().sortChildren(childOrder);
                nodes.advance();
            }
        }
    }

    /**
     * Raises heights[level + d] to the tallest node at depth d in node's subtree; the array must
     * be as long as the subtree is deep.
     */
    private void fillLevelWidths(double[] heights, int level, Node2 node) {
        heights[level] = Math.max(heights[level], graph.getHeight(node));
        NodeIterator children = node.children();
        while (children.hasNext()) {
            fillLevelWidths(heights, level + 1, children.current());
            children.advance();
        }
    }

    private void positionLevels(TreeContext context) {
        LinkedNodeList[] levels = groupByLevel(context);
        double[] levelHeights = new double[levels.length];
        for (int i = 0; i < levels.length; i++) {
            LinkedNodeList level = levels[i];
            double maxHeight = 0.0;
            ListCursor cursor = level.cursor();
            while (cursor.hasCurrent()) {
                Node2 node = (Node2) cursor.current();
                maxHeight = Math.max(maxHeight, graph.getHeight(node));
                cursor.advance();
            }
            levelHeights[i] = maxHeight;
        }
        // nodes of one level are centred vertically within the level's height
        double levelBottom = -levelGap;
        // levelBottom starts at -levelGap, so the first pass ends at levelHeights[0]. With heights
        // 30 and 50 and gap 40, level 0 centres at y 15, and level 1 ends at 120 and centres at
        // 95.
        for (int i = 0; i < levels.length; i++) {
            levelBottom += levelGap + levelHeights[i];
            ListCursor cursor = levels[i].cursor();
            while (cursor.hasCurrent()) {
                Node2 node = (Node2) cursor.current();
                graph.setPosition(node, graph.getX(node), levelBottom - levelHeights[i] / 2.0);
                cursor.advance();
            }
        }
        // Port points are relative to node centres, and y grows with depth. Each edge leaves the
        // middle of its source's lower side (+height/2) and enters the middle of its target's
        // upper side.
        if (portMode == PORT_NODE_SIZE) {
            EdgeCursor edges = graph.edges.cursor();
            while (edges.hasCurrent()) {
                Edge edge = edges.current();
                Bounds4 sourceBounds = graph.boundsOf((Object) edge.source);
                graph.setSourcePoint(edge, new Point(0.0, sourceBounds.getHeight() / 2.0));
                Bounds4 targetBounds = graph.boundsOf((Object) edge.target);
                graph.setTargetPoint(edge, new Point(0.0, -targetBounds.getHeight() / 2.0));
                edges.advance();
            }
        } else if (portMode == PORT_CHILD_SIZE) {
            NodeIterator nodes = graph.nodes.cursor();
            while (nodes.hasNext()) {
                Node2 node;
                if ((node = nodes.current()).outDegree > 0) {
                    // spread the source ports evenly over the node's width
                    double step = graph.getWidth(node) / node.outDegree;
                    // The first port sits half a step in from the left edge: width 60 with 3
                    // children gives step 20 and ports at -20, 0 and 20.
                    double portX = -graph.getWidth(node) / 2.0 + step / 2.0;
                    for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                        graph.setSourcePoint(edge, new Point(portX, graph.getHeight(node) / 2.0));
                        graph.setTargetPoint(edge, new Point(0.0, -graph.getHeight(edge.target) / 2.0));
                        portX += step;
                    }
                }
                nodes.advance();
            }
        }
        // Only nodes with more than one child get bends. Each out-edge gets two bends at nextTop -
        // levelGap / 2.5, in line with the source port and with the target port. With level 0
        // height 30 and gap 40, nextTop is 70 and both bends lie at y 54.
        if (edgeRouting == ROUTE_ORTHOGONAL) {
            double bottom = levelHeights[0];
            for (int i = 0; i < levels.length - 1; i++) {
                LinkedNodeList level = levels[i];
                double nextTop = bottom + levelGap;
                ListCursor cursor = level.cursor();
                while (cursor.hasCurrent()) {
                    Node2 node;
                    if ((node = (Node2) cursor.current()).outDegree > 1) {
                        EdgeCursor outEdges = node.outEdges();
                        while (outEdges.hasCurrent()) {
                            LinkedNodeList bends;
                            (bends = graph.getPointList(outEdges.current())).add(new Point(graph.getCenterX(node) + graph.getSourcePoint(outEdges.current()).x, nextTop - levelGap / 2.5));
                            bends.add(new Point(graph.getCenterX(outEdges.current().target) + graph.getTargetPoint(outEdges.current()).x, nextTop - levelGap / 2.5));
                            graph.setBends(outEdges.current(), bends);
                            outEdges.advance();
                        }
                    }
                    cursor.advance();
                }
                // Moves to the bottom of level i + 1, matching levelBottom above.
                bottom = nextTop + levelHeights[i + 1];
            }
        }
    }

    /**
     * Builds one list per depth, filled in preorder, so nodes in a level follow their parents'
     * order and then the child order.
     */
    private LinkedNodeList[] groupByLevel(TreeContext context) {
        LinkedNodeList[] levels = new LinkedNodeList[context.rootNode == null ? -1 : context.countLevels(context.rootNode)];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LinkedNodeList();
        }
        context.root();
        collectLevels(context.root(), 0, levels);
        return levels;
    }

    private void collectLevels(Node2 node, int level, LinkedNodeList[] levels) {
        levels[level].addLast(node);
        NodeIterator children = node.children();
        while (children.hasNext()) {
            collectLevels(children.current(), level + 1, levels);
            children.advance();
        }
    }

    private void placeRoot(TreeContext context) {
        Node2 root = context.root();
        graph.setPosition(root, 0.0, graph.getY(root));
        placeChildren(root);
    }

    /**
     * Each child's x is its parent's x plus its offset, so parents must be set first: offsets -30
     * and 30 under a parent at x 0 give x -30 and 30.
     */
    private void placeChildren(Node2 node) {
        NodeIterator children = node.children();
        while (children.hasNext()) {
            Node2 child = children.current();
            SubtreeContour contour = (SubtreeContour) contourMap.get(child);
            graph.setPosition(child, graph.getX(node) + contour.offset, graph.getY(child));
            placeChildren(child);
            children.advance();
        }
    }

    /**
     * Works post-order. A point's offset is half a node's width, and its width is the x step from
     * the previous point, so summed widths give x relative to the list's owner. The result's right
     * list is the first child's and its left list is the latest child's. The lists are shared, not
     * copied, so merging also changes the children's lists.
     */
    private void buildContour(Node2 node) {
        if (TreeContext.isLeaf(node)) {
            contourMap.put(node, new SubtreeContour(this, node));
            return;
        }
        NodeIterator children;
        Node2 firstChild = (children = node.children()).current();
        children.advance();
        buildContour(firstChild);
        SubtreeContour childContour = (SubtreeContour) contourMap.get(firstChild);
        SubtreeContour contour = new SubtreeContour(this, childContour.rightContour, childContour.leftContour);
        // A lone child keeps offset 0 and sits straight below the parent.
        if (!children.hasNext()) {
            contour.rightContour.addFirst(new ContourPoint(graph.getWidth(node) / 2.0, 0.0));
            contour.leftContour.addFirst(new ContourPoint(graph.getWidth(node) / 2.0, 0.0));
            contourMap.put(node, contour);
            return;
        }
        while (children.hasNext()) {
            Node2 child = children.current();
            children.advance();
            buildContour(child);
            childContour = (SubtreeContour) contourMap.get(child);
            ListCursor leftCursor = contour.leftContour.cursor();
            ListCursor rightCursor = childContour.rightContour.cursor();
            // smallest distance between the contours over their common depth
            double minDistance = 2.147483647E09;
            double rightSum = 0.0;
            double leftSum = 0.0;
            // Every list holds at least one point, so this runs at least once, down to the
            // shallower depth. leftSum starts at the previous child's offset, so offsets are
            // measured from the first child. Leaves of width 30 and 50 with gap 20 give
            // minDistance -40 and offset 60, which leaves exactly 20 between them.
            while (leftCursor.hasCurrent() && rightCursor.hasCurrent()) {
                ContourPoint leftPoint = (ContourPoint) leftCursor.current();
                leftCursor.advance();
                ContourPoint rightPoint = (ContourPoint) rightCursor.current();
                rightCursor.advance();
                leftSum += leftPoint.width;
                rightSum += rightPoint.width;
                minDistance = Math.min(minDistance, rightSum - leftSum - leftPoint.offset - rightPoint.offset);
            }
            childContour.offset = siblingGap - minDistance;
            double shiftedRightSum = rightSum + childContour.offset;
            ((ContourPoint) childContour.leftContour.head.value).width = childContour.offset;
            // A deeper accumulated side is copied onto the new child's left list. Only the first
            // copy's step is adjusted by delta, so its running sum continues at leftSum.
            if (leftCursor.hasCurrent() && !rightCursor.hasCurrent()) {
                double delta = leftSum - sumOffsets(childContour.leftContour);
                while (leftCursor.hasCurrent()) {
                    ContourPoint point = (ContourPoint) leftCursor.current();
                    leftCursor.advance();
                    childContour.leftContour.addLast(new ContourPoint(point.offset, point.width + delta));
                    delta = 0.0;
                }
            } else if (!leftCursor.hasCurrent() && rightCursor.hasCurrent()) {
                double delta = shiftedRightSum - sumOffsets(contour.rightContour);
                while (rightCursor.hasCurrent()) {
                    ContourPoint point = (ContourPoint) rightCursor.current();
                    rightCursor.advance();
                    contour.rightContour.addLast(new ContourPoint(point.offset, point.width + delta));
                    delta = 0.0;
                }
            }
            contour.leftContour = childContour.leftContour;
        }
        contourMap.put(node, contour);
        // center the children below the parent
        double shift = -childContour.offset / 2.0;
        // shift is minus half the last child's offset, so offsets 0 and 60 become -30 and 30. The
        // head steps are shifted too, making contour sums relative to this node.
        NodeIterator allChildren = node.children();
        while (allChildren.hasNext()) {
            Node2 child = allChildren.current();
            allChildren.advance();
            SubtreeContour subtree = (SubtreeContour) contourMap.get(child);
            subtree.offset += shift;
            ((ContourPoint) subtree.leftContour.head.value).width += shift;
            ((ContourPoint) subtree.rightContour.head.value).width += shift;
        }
        // Prepended after the shift, with step 0, since the node's point sits at the node's own x.
        contour.rightContour.addFirst(new ContourPoint(graph.getWidth(node) / 2.0, 0.0));
        contour.leftContour.addFirst(new ContourPoint(graph.getWidth(node) / 2.0, 0.0));
    }

    /**
     * Returns the x of the list's last point relative to its owner.
     */
    private static double sumOffsets(LinkedNodeList contour) {
        double sum = 0.0;
        ListCursor cursor = contour.cursor();
        while (cursor.hasCurrent()) {
            sum += ((ContourPoint) cursor.current()).width;
            cursor.advance();
        }
        return sum;
    }
}
