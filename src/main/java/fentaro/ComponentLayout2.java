/*
 * doLayout resets the per-run maps and hands control to LayoutStage2, which fills the state fields
 * and calls the steps below. The steps share targets (component to centre Point), nodeBoxes
 * (component to grown Rectangle3), componentByNode (node to its NodeList) and
 * crossEdgesByComponent (component to EdgeList). Their order matters: attach and connectComponents
 * set the targets, layoutComponents fills nodeBoxes, and refine and routeEdges read both. Every
 * component needs a cross edge list, even an empty one, because attach and hasFixedTie read it
 * without a null check.
 */
package fentaro;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Lays out the marked part of a graph component by component; unmarked nodes keep their place.
 * Its stage (LayoutStage2) splits the marked nodes into components and writes its state here;
 * the steps below give every component a target near the fixed nodes it is tied to, lay each
 * component out alone with the core layouter and then move the components to the free places
 * nearest their targets, so that no component overlaps another one or a fixed node.
 */
final class ComponentLayout2 implements Filter {

    /**
     * The key whose provider marks the nodes that are laid out (the partition); unmarked nodes
     * keep their place.
     */
    public static final Object PARTITION_KEY = "ComponentLayout2.PARTITION_KEY";

    /**
     * The key of an optional provider giving each node a component id (mode 3): nodes of one group
     * with the same id form one component.
     */
    public static final Object LABEL_KEY = "ComponentLayout2.LABEL_KEY";

    /**
     * The group hierarchy of the graph being laid out, set when a layout starts and released
     * when it ends.
     */
    AdjacencyIndex adjacency;

    /** Settings of one placement run, taken from the fields below when the components are placed. */
    static final class Settings {
        /** Least gap between two components and between a component and a fixed node. */
        double spacing;
        /** The side new components are put on when appended: 0 right, 1 below, 2 left, 3 above. */
        byte direction;
        /** Without it the components stay on their targets, overlapping or not. */
        boolean enabled;
        /** Of two free places as near to the target, take the upper (then left) one. */
        boolean tieBreak;
        /** Puts a component outside everything when no free place lies within the limit. */
        boolean enforce;
        /** The farthest a component is moved from its target. */
        int limit;
        /** The most refinement passes. */
        int maxPasses;
    }

    // ---- options

    /** Lays out each component alone; null keeps the drawing of a component. */
    Filter coreLayouter;
    /** How components are formed: 0 one per node, 1 connected, 2 by level, 3 by LABEL_KEY. */
    int mode = 1;
    /** 2 places the components near their targets and refines, 3 appends them; else they stay. */
    int variant = 2;
    /** Layer seed for the label band data (mode 0 only); -1 computes none. */
    int seedIndex = -1;
    byte direction;
    boolean tieBreak;
    boolean repeatLayout;
    /** Keeps the edges of the components as they are (no straight cross edges). */
    boolean keepLayout;
    double labelGap = 20;
    final Settings settings = new Settings();

    // ---- state of a run, written by LayoutStage2 and the steps below

    NodeList selectedNodes;
    /**
     * Nodes outside the components; obstacles reads their bounds.
     */
    NodeList otherNodes;
    NodeMap flags;
    Node2 anchorNode;
    LabelPlacer4 labelPlacer;
    NodeList[] components;
    NodeMap componentNames;
    /**
     * Maps each component node to its NodeList; a node absent from it is fixed.
     */
    HashMap componentByNode;
    NodeMap componentsByAnchor;
    HashMap remainByName;
    /**
     * Per component, its edges to nodes outside it; attach, hasFixedTie and meanOfNeighbours read
     * them.
     */
    HashMap crossEdgesByComponent;
    HashMap ownEdgesByComponent;
    NodeList nodeSet;
    EdgeList edgeSet;
    /** The placed box (with the gap) of each component. */
    HashMap nodeBoxes;
    /** The center each component is wanted at. */
    HashMap targets;

    @Override
    public boolean canLayout(LayoutGraph graph) {
        // Without a core layouter the components keep their drawings, so any graph can be handled.
        return coreLayouter == null || coreLayouter.canLayout(graph);
    }

    @Override
    public void doLayout(LayoutGraph graph) {
        // without marked nodes there is nothing to lay out
        if (graph.getReader(PARTITION_KEY) == null) {
            return;
        }
        // Fresh maps on every run, so targets from an earlier run never carry over.
        flags = Containers.newObjectMap();
        anchorNode = null;
        targets = new HashMap();
        new LayoutStage2(this, coreLayouter).doLayout(graph);
    }

    // ---- forming the components

    /** Hides the edges at group nodes, so that a group ties no components together. */
    void collectEdges(LayoutGraph graph, GraphRemover remover) {
        // Edges failing the filter are collected first and hidden afterwards, so the edge list is
        // not changed while it is walked.
        final EdgeFilter filter = new EdgeFilter(this, graph.getReader(GroupingKeys.GROUP_KEY), null);
        final EdgeList hidden = new EdgeList();
        for (EdgeCursor c = graph.edges.cursor(); c.hasCurrent(); c.advance()) {
            if (!filter.test(c.current())) {
                hidden.add(c.current());
            }
        }
        remover.hide(hidden);
    }

    /** Hides self-loops and multiple edges. */
    static void removeRedundant(LayoutGraph graph, GraphRemover remover) {
        remover.hideRedundantEdges();
    }

    /**
     * Drops empty components and orders the rest: those with more edges to fixed nodes first, then
     * the larger ones, so that the best tied and the big ones get the places nearest their targets.
     */
    void finalizeComponents(LayoutGraph graph) {
        // Two passes: the first counts the non-empty lists, and the second copies them into an
        // array of exactly that size.
        int count = 0;
        for (int i = 0; i < components.length; i++) {
            if (!components[i].isEmpty()) {
                count++;
            }
        }
        final NodeList[] result = new NodeList[count];
        count = 0;
        for (int i = 0; i < components.length; i++) {
            if (!components[i].isEmpty()) {
                result[count++] = components[i];
            }
        }
        final HashMap fixedTies = new HashMap();
        for (int i = 0; i < result.length; i++) {
            int ties = 0;
            final EdgeList cross = (EdgeList) crossEdgesByComponent.get(result[i]);
            if (cross != null) {
                for (EdgeCursor c = cross.cursor(); c.hasCurrent(); c.advance()) {
                    final Edge e = c.current();
                    // An edge counts as a tie when one of its ends belongs to no component, that
                    // is, to a fixed node.
                    if (!isComponentNode(e.source) || !isComponentNode(e.target)) {
                        ties++;
                    }
                }
            }
            fixedTies.put(result[i], ties);
        }
        // Arrays.sort on objects is stable, so components equal in ties and size keep their order.
        // With A at 2 ties and 5 nodes, B at 2 ties and 8 nodes, and C at 0 ties and 20 nodes, the
        // order is B, A, C.
        Arrays.sort(result, new Comparator<NodeList>() {
            @Override
            public int compare(NodeList a, NodeList b) {
                int c = Integer.compare((Integer) fixedTies.get(b), (Integer) fixedTies.get(a));
                return c != 0 ? c : Integer.compare(b.size(), a.size());
            }
        });
        // components is replaced, so later steps see the sorted, non-empty lists.
        components = result;
    }

    private boolean isComponentNode(Node2 v) {
        return componentByNode.containsKey(v);
    }

    /** The nodes of all components. */
    void prepareNodes() {
        // Components come in their sorted order, and nodes in list order.
        nodeSet = new NodeList();
        for (int i = 0; i < components.length; i++) {
            for (NodeCursor c = components[i].nodeCursor(); c.hasCurrent(); c.advance()) {
                nodeSet.add(c.current());
            }
        }
    }

    /** The edges at the nodes of the components, each once. */
    void prepareEdges() {
        edgeSet = new EdgeList();
        // Own edges come before cross edges; an edge listed more than once is added only the first
        // time it is seen.
        final HashSet seen = new HashSet();
        for (int i = 0; i < components.length; i++) {
            final EdgeList[] lists = {(EdgeList) ownEdgesByComponent.get(components[i]),
                    (EdgeList) crossEdgesByComponent.get(components[i])};
            for (int j = 0; j < lists.length; j++) {
                if (lists[j] == null) {
                    continue;
                }
                for (EdgeCursor c = lists[j].cursor(); c.hasCurrent(); c.advance()) {
                    if (seen.add(c.current())) {
                        edgeSet.add(c.current());
                    }
                }
            }
        }
    }

    /** The target of a component tied to fixed nodes: the mean center of those nodes. */
    void attach(LayoutGraph graph) {
        for (int i = 0; i < components.length; i++) {
            final NodeList component = components[i];
            final EdgeList cross = (EdgeList) crossEdgesByComponent.get(component);
            double x = 0, y = 0;
            int count = 0;
            for (EdgeCursor c = cross.cursor(); c.hasCurrent(); c.advance()) {
                final Edge e = c.current();
                // remote is the end outside this component.
                final Node2 remote = componentByNode.get(e.source) == component ? e.target : e.source;
                // Only ends outside every component and not in the group hierarchy count; fixed
                // centres (0, 0) and (10, 20) give the target (5, 10).
                if (!isComponentNode(remote) && !adjacency.contains(remote)) {
                    x += graph.getCenterX(remote);
                    y += graph.getCenterY(remote);
                    count++;
                }
            }
            // A component without such ends gets no target here; connectComponents handles it.
            if (count > 0) {
                targets.put(component, new Point(x / count, y / count));
            }
        }
    }

    /**
     * Components tied only to other components get the mean target of those (repeated while new
     * targets appear); components tied to nothing are put beside the anchor node, or stay where
     * they are without one.
     */
    void connectComponents(LayoutGraph graph) {
        // Each pass can give targets to components whose neighbours just got one, so a chain of
        // components tied one after another is filled in step by step. The loop ends because every
        // change adds a target and there are only finitely many components.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < components.length; i++) {
                final NodeList component = components[i];
                if (targets.containsKey(component)) {
                    continue;
                }
                // Only neighbours that already have a target count.
                final Point p = meanOfNeighbours(component, false);
                if (p != null) {
                    targets.put(component, p);
                    changed = true;
                }
            }
        }
        // Whatever is still without a target is tied to no component that has one.
        for (int i = 0; i < components.length; i++) {
            final NodeList component = components[i];
            if (!targets.containsKey(component)) {
                if (anchorNode != null) {
                    targets.put(component, graph.getCenter(anchorNode));
                } else {
                    // Without an anchor, the target is the component's present centre, so
                    // moveToTarget leaves it in place.
                    final Rectangle3 box = LayoutUtil.getBoundingBox(graph, component.cursor(), null, false);
                    targets.put(component, new Point(box.getCenterX(), box.getCenterY()));
                }
            }
        }
    }

    /**
     * The mean of the targets (or, with current, of the present centers) of the components tied
     * to the given one by cross edges; null without any.
     */
    private Point meanOfNeighbours(NodeList component, boolean current) {
        double x = 0, y = 0;
        int count = 0;
        for (EdgeCursor c = ((EdgeList) crossEdgesByComponent.get(component)).cursor(); c.hasCurrent(); c.advance()) {
            final Edge e = c.current();
            // The other end's component; it is null for a fixed node, which is skipped just like
            // an edge inside this component.
            final NodeList other = (NodeList) componentByNode.get(componentByNode.get(e.source) == component ? e.target : e.source);
            if (other == null || other == component) {
                continue;
            }
            final Point p;
            if (current) {
                // nodeBoxes holds boxes grown equally on all sides, so their centres are the
                // components' centres.
                final Rectangle3 box = (Rectangle3) nodeBoxes.get(other);
                p = box == null ? null : new Point(box.getCenterX(), box.getCenterY());
            } else {
                p = (Point) targets.get(other);
            }
            if (p != null) {
                x += p.x;
                y += p.y;
                count++;
            }
        }
        return count > 0 ? new Point(x / count, y / count) : null;
    }

    // ---- placing and laying out the components

    /** Moves the components of the given nodes so that their centers lie on their targets. */
    void placeNodes(LayoutGraph graph, NodeCursor nodes) {
        // done keeps a component from moving twice when several of its nodes are in the cursor;
        // nodes outside every component are skipped.
        final HashSet done = new HashSet();
        for (; nodes.hasCurrent(); nodes.advance()) {
            final NodeList component = (NodeList) componentByNode.get(nodes.current());
            if (component != null && done.add(component)) {
                moveToTarget(graph, component);
            }
        }
    }

    private void moveToTarget(LayoutGraph graph, NodeList component) {
        final Point target = (Point) targets.get(component);
        if (target == null) {
            return;
        }
        final Rectangle3 box = LayoutUtil.getBoundingBox(graph, component.cursor(), null, false);
        // The whole component is shifted by the target minus its box centre: centre (40, 30) and
        // target (100, 30) move it by 60 in x.
        LayoutUtil.moveNodes(graph, component.cursor(), target.x - box.getCenterX(), target.y - box.getCenterY());
    }

    /**
     * Lays out every component alone with the core layouter (all other nodes hidden), then puts
     * it back on its target.
     */
    void relayout(LayoutGraph graph) {
        // Without a core layouter the drawings are kept and no component is moved.
        if (coreLayouter == null) {
            return;
        }
        for (int i = 0; i < components.length; i++) {
            final NodeList component = components[i];
            final GraphRemover remover = new GraphRemover(graph);
            final Node2[] all = graph.getNodeArray();
            // Everything outside the component is removed, fixed nodes and other components alike,
            // so the core layouter sees this component alone.
            for (int j = 0; j < all.length; j++) {
                if (componentByNode.get(all[j]) != component) {
                    remover.removeNode(all[j]);
                }
            }
            // pruneNodesAndEdges sits in the finally block, so it runs whether or not the core
            // layouter throws.
            try {
                coreLayouter.doLayout(graph);
            } finally {
                remover.pruneNodesAndEdges();
            }
            // The core layouter may place the component anywhere, so it is put back on its target.
            moveToTarget(graph, component);
        }
    }

    /**
     * Moves the components one after another to free places: with expand each is appended on the
     * settings' side of all that is placed, otherwise it goes to the free place nearest its target.
     */
    void layoutComponents(LayoutGraph graph, NodeList[] components, boolean expand) {
        // Because nodeBoxes starts empty, each component avoids only the fixed nodes and the
        // components placed before it, so the sort in finalizeComponents decides which components
        // get the nearer places.
        nodeBoxes.clear();
        for (int i = 0; i < components.length; i++) {
            final NodeList component = components[i];
            final Rectangle3 box = boxOf(graph, component);
            if (settings.enabled) {
                final java.util.List obstacles = obstacles(graph, component);
                // A null place leaves the component where it is.
                final Point to = expand ? appendPlace(box, obstacles) : freePlace(box, obstacles, (Point) targets.get(component));
                if (to != null) {
                    moveBy(graph, component, box, to.x - box.getCenterX(), to.y - box.getCenterY());
                }
            }
            // The box is stored even when placement is off, so routeEdges finds one for every
            // component.
            nodeBoxes.put(component, box);
        }
    }

    /**
     * Moves each component to the free place nearest its target once the others are placed,
     * pass after pass while any component moves.
     */
    void refine(LayoutGraph graph) {
        if (!settings.enabled) {
            return;
        }
        // By now nodeBoxes holds every component, so each one is checked against all the others,
        // not just the earlier ones.
        for (int pass = 0; pass < settings.maxPasses; pass++) {
            boolean moved = false;
            for (int i = 0; i < components.length; i++) {
                final NodeList component = components[i];
                final Rectangle3 box = (Rectangle3) nodeBoxes.get(component);
                final Point target = (Point) targets.get(component);
                if (box == null || target == null) {
                    continue;
                }
                final Point to = freePlace(box, obstacles(graph, component), target);
                if (to == null) {
                    continue;
                }
                // The 1e-6 margin demands a real gain, so a component does not hop between equally
                // near places and the passes come to an end.
                final double dx = to.x - box.getCenterX(), dy = to.y - box.getCenterY();
                // moves only where it brings the component nearer its target
                if (Point.distance(to.x, to.y, target.x, target.y) + 1e-6
                        < Point.distance(box.getCenterX(), box.getCenterY(), target.x, target.y)) {
                    moveBy(graph, component, box, dx, dy);
                    moved = true;
                }
            }
            // A pass without any move stops early, since a further pass would find the same
            // places.
            if (!moved) {
                break;
            }
        }
    }

    /**
     * Draws the cross edges straight and takes, for the components tied only to other components,
     * the mean center of those as the new target.
     */
    void routeEdges(LayoutGraph graph) {
        // Edges are straightened first; the new targets use the present centres from nodeBoxes.
        straightenCrossEdges(graph);
        for (int i = 0; i < components.length; i++) {
            final NodeList component = components[i];
            // Components with a fixed tie keep the target they got in attach.
            if (!hasFixedTie(component)) {
                final Point p = meanOfNeighbours(component, true);
                if (p != null) {
                    targets.put(component, p);
                }
            }
        }
    }

    private boolean hasFixedTie(NodeList component) {
        // Same test as in attach: one edge to a fixed node outside the group hierarchy is enough.
        for (EdgeCursor c = ((EdgeList) crossEdgesByComponent.get(component)).cursor(); c.hasCurrent(); c.advance()) {
            final Edge e = c.current();
            final Node2 remote = componentByNode.get(e.source) == component ? e.target : e.source;
            if (!isComponentNode(remote) && !adjacency.contains(remote)) {
                return true;
            }
        }
        return false;
    }

    /** Final edge placement: cross edges straight between the node centers. */
    void placeEdges(LayoutGraph graph, EdgeList edges) {
        for (EdgeCursor c = edges.cursor(); c.hasCurrent(); c.advance()) {
            final Edge e = c.current();
            // Fixed nodes have no component, so edges to them also count as cross edges; edges
            // inside one component keep their route.
            if (componentByNode.get(e.source) != componentByNode.get(e.target)) {
                GraphLayoutUtils.resetEdgeSides(graph, e, false);
            }
        }
    }

    private void straightenCrossEdges(LayoutGraph graph) {
        placeEdges(graph, edgeSet);
    }

    // ---- free places

    /** The box of a component grown by half the spacing on every side. */
    private Rectangle3 boxOf(LayoutGraph graph, NodeList component) {
        final Rectangle3 box = LayoutUtil.getBoundingBox(graph, component.cursor(), null, false);
        final double half = settings.spacing / 2;
        // Growing both boxes by half the spacing makes touching boxes exactly spacing apart:
        // spacing 20 turns a 50 by 30 box at (0, 0) into a 70 by 50 box at (-10, -10).
        return new Rectangle3(box.x - half, box.y - half, box.width + 2 * half, box.height + 2 * half);
    }

    private void moveBy(LayoutGraph graph, NodeList component, Rectangle3 box, double dx, double dy) {
        // The box is the one stored in nodeBoxes, so moving it keeps the map in step with the
        // nodes.
        LayoutUtil.moveNodes(graph, component.cursor(), dx, dy);
        box.x += dx;
        box.y += dy;
    }

    /**
     * The boxes the given component must not overlap: the fixed nodes (group nodes aside) and the
     * other placed components, each grown by half the spacing.
     */
    private java.util.List obstacles(LayoutGraph graph, NodeList component) {
        final java.util.List result = new java.util.ArrayList();
        final double half = settings.spacing / 2;
        for (NodeCursor c = otherNodes.nodeCursor(); c.hasCurrent(); c.advance()) {
            final Node2 v = c.current();
            // Only nodes whose graph field is this graph count, and nodes in the group hierarchy
            // are left out.
            if (v.graph == graph && !adjacency.contains(v)) {
                final Bounds4 b = graph.getNodeLayout(v);
                result.add(new Rectangle3(b.getX() - half, b.getY() - half, b.getWidth() + 2 * half, b.getHeight() + 2 * half));
            }
        }
        // Component boxes are already grown, so they are added unchanged.
        for (java.util.Iterator it = nodeBoxes.entrySet().iterator(); it.hasNext();) {
            final java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            if (entry.getKey() != component) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private static boolean isFree(double x, double y, double w, double h, java.util.List obstacles) {
        for (int i = 0; i < obstacles.size(); i++) {
            final Rectangle3 o = (Rectangle3) obstacles.get(i);
            // The overlap test is strict with a 1e-9 tolerance, so boxes that only touch count as
            // free: x from 0 to 10 beside an obstacle from 10 to 20 passes.
            if (x < o.x + o.width - 1e-9 && o.x < x + w - 1e-9 && y < o.y + o.height - 1e-9 && o.y < y + h - 1e-9) {
                return false;
            }
        }
        return true;
    }

    /**
     * The free center nearest the target for a box of the given size: the candidates combine the
     * target's coordinates with the coordinates that put the box right beside an obstacle; the
     * one beyond all obstacles is always free. Null keeps the box where it is (no target, or
     * nothing free within the limit without enforce).
     */
    private Point freePlace(Rectangle3 box, java.util.List obstacles, Point target) {
        if (target == null) {
            return null;
        }
        // hw and hh turn a box edge into a centre: a box 20 wide placed right of an obstacle
        // ending at 100 has its centre at 110.
        final double hw = box.width / 2, hh = box.height / 2;
        // There is one target coordinate plus two per obstacle on each axis; with 2 obstacles that
        // makes 5 x values and 5 y values, so 25 candidates, each tested against every obstacle.
        final double[] xs = new double[1 + 2 * obstacles.size()];
        final double[] ys = new double[xs.length];
        xs[0] = target.x;
        ys[0] = target.y;
        for (int i = 0; i < obstacles.size(); i++) {
            final Rectangle3 o = (Rectangle3) obstacles.get(i);
            xs[1 + 2 * i] = o.x - hw;
            xs[2 + 2 * i] = o.x + o.width + hw;
            ys[1 + 2 * i] = o.y - hh;
            ys[2 + 2 * i] = o.y + o.height + hh;
        }
        Point best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < xs.length; i++) {
            for (int j = 0; j < ys.length; j++) {
                final double d = Point.distance(xs[i], ys[j], target.x, target.y);
                // Candidates farther away than the best free one found so far are skipped before
                // the costly free test.
                if (d > bestDistance + 1e-9) {
                    continue;
                }
                // A tie within 1e-9 is taken only with tieBreak, and only when the candidate lies
                // higher or at the same height further left; otherwise the first one found in scan
                // order wins.
                if (Math.abs(d - bestDistance) <= 1e-9
                        && !(settings.tieBreak && (ys[j] < best.y || ys[j] == best.y && xs[i] < best.x))) {
                    continue;
                }
                if (isFree(xs[i] - hw, ys[j] - hh, box.width, box.height, obstacles)) {
                    best = new Point(xs[i], ys[j]);
                    bestDistance = d;
                }
            }
        }
        // A free place beyond settings.limit is refused, just as if there were no place at all.
        if (best != null && bestDistance <= settings.limit) {
            return best;
        }
        return settings.enforce ? appendPlace(box, obstacles) : null;
    }

    /** The center for a box put beside all obstacles on the settings' side, aligned with them. */
    private Point appendPlace(Rectangle3 box, java.util.List obstacles) {
        // With nothing placed yet, the component keeps its present centre.
        if (obstacles.isEmpty()) {
            return new Point(box.getCenterX(), box.getCenterY());
        }
        // The bounding box of all obstacles decides where outside them the component goes.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < obstacles.size(); i++) {
            final Rectangle3 o = (Rectangle3) obstacles.get(i);
            minX = Math.min(minX, o.x);
            minY = Math.min(minY, o.y);
            maxX = Math.max(maxX, o.x + o.width);
            maxY = Math.max(maxY, o.y + o.height);
        }
        final double hw = box.width / 2, hh = box.height / 2;
        // Direction 0, and any value other than 1 to 3, puts the box right of everything, aligned
        // with the top; 1 puts it below, aligned left; 2 puts it left, aligned top; 3 puts it
        // above, aligned left. Obstacles spanning x 0 to 100 and y 0 to 50, with a 20 by 10 box
        // and direction 0, give the centre (110, 5).
        switch (settings.direction) {
            case 1:
                return new Point(minX + hw, maxY + hh);
            case 2:
                return new Point(minX - hw, minY + hh);
            case 3:
                return new Point(minX + hw, minY - hh);
            default:
                return new Point(maxX + hw, minY + hh);
        }
    }
}
