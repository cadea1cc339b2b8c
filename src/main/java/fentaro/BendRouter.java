/*
 * Turns the representation's nodes, faces and route labeling into a network of costed arcs between
 * a source S and a sink T, hands it to the solver, and writes the solved per-arc values back as
 * edge angles and edge text. run creates bendLabels around computeShape; computeBends builds the
 * network in g and fills the arc maps nodeArcs, stackArcs, faceArcs, leftArcs, rightArcs and
 * bendCounts, which computeCost reads after solving and then disposes. computeBends must therefore
 * come before computeCost, and both need bendLabels to exist.
 */
package fentaro;

import java.util.ArrayList;

public class BendRouter extends BendRouterBase {
    protected static final int STATE_UNSET  = -1;
    protected static final int STATE_FIRST  = 0;
    protected static final int STATE_SECOND = 1;
    protected static final int STATE_THIRD  = 2;
    protected static final int STATE_FOURTH = 3;

    protected static final int KIND_A  = 0;
    protected static final int KIND_B  = 1;
    protected static final int KIND_C  = 2;
    protected static final Integer DEFAULT_KIND = new Integer(KIND_C);

    /**
     * Maps each node to a LinkedNodeList of RouteStep entries; each step carries its edges, an
     * angle and a cost that computeBends turns into arcs and arc costs.
     */
    protected NodeMap labeling;
    /**
     * Gives each edge the cost of its forward face arc and of the NC-L/NC-R arcs at its source;
     * the default charges 1 for every edge.
     */
    protected PropertyReader costFunction  = new UnitCostFunction(this);
    protected boolean swapped;
    /**
     * Maps a selected edge entering a bend node to the degreeConnect arc built for it; created in
     * computeBends, read and disposed in computeCost.
     */
    private PropertyStore bendCounts;
    /**
     * Maps a bend node to the first edge of its last angle-0 route step; only bend nodes that have
     * such a step get an entry.
     */
    private NodeMap bendLabels;

    /**
     * When non-null, run leaves the representation untouched and lets computeShape write into this
     * map instead.
     */
    public PropertyStore sourceMap;
    /**
     * Per-edge boolean; only selected edges get a state in computeBends and can have their text
     * merged in computeCost.
     */
    public PropertyStore selection;

    private void setSourceMap(PropertyStore sourceMap) {
        this.sourceMap = sourceMap;
    }

    private void setSelection(PropertyStore selection) {
        this.selection = selection;
    }

    /**
     * The reader must give an int for every edge, since computeBends asks it for each face edge
     * and for each out-edge of a hub node.
     */
    public final void setCostFunction(PropertyReader costFunction){
        this.costFunction = costFunction;
    }

    public final void setLabeling(NodeMap labeling) {
        this.labeling = labeling;
    }

    public final void setSwapped(boolean swapped) {
        this.swapped = swapped;
    }

    @Override
    public void run(){
        finished = false;

        // bendLabels exists only for the duration of computeShape and is disposed right after it.
        bendLabels = graph.createNodeMap();
        if (sourceMap == null) {
            PropertyStore map = graph.createEdgeMap();
            computeShape(map);
            // With no caller map, the shape goes into a temporary edge map that is applied to the
            // representation and then disposed.
            representation.applyShape(map, graph.edgeList.edges().current(), LabelBox.DEFAULT);
            graph.disposeEdgeMap(map);
        } else
            computeShape(sourceMap);
        graph.disposeNodeMap(bendLabels);
    }

    @Override
    protected final int computeBends(Graph g,
                                     PropertyStore arcCosts, ArrayList arcs, Node2 []bordernodes,
                                     NodeMap nodeLabels, ArrayList groups){

        // These arc maps outlive this method: computeCost reads them after solving and disposes
        // them, so the two calls must come in that order.
        nodeArcs   = graph.createEdgeMap();
        stackArcs  = graph.createEdgeMap();
        faceArcs   = graph.createEdgeMap();
        rightArcs  = graph.createEdgeMap();
        leftArcs   = graph.createEdgeMap();
        bendCounts = graph.createEdgeMap();

        PropertyStore edge2node = graph.createEdgeMap();

        DataProvider f2node = new DataMap();

        prevArcs = g.createEdgeMap();
        nextArcs = g.createEdgeMap();

        // S starts every supply arc and T ends every demand arc; bordernodes passes both ends on
        // to the solver call in computeCost.
        Node2 source = g.createNode();
        nodeLabels.set(source, "S");
        Node2 target = g.createNode();
        nodeLabels.set(target, "T");

        bordernodes[0] = source;
        bordernodes[1] = target;

        // Sum of all amounts placed on arcs leaving S; it is returned and later passed to the
        // solver as bends.
        int bends = 0;
        final int DOWN = 1;
        final int UP   = 2;

        // Holds DOWN, UP or 0 for selected edges; read when the degreeConnect arcs are built.
        PropertyStore  edge2state = graph.createEdgeMap();

        // classify each selected edge by the angle of the route step that starts with its reverse
        if (selection != null) {
            EdgeCursor ec = graph.edgeList.edges();

            while (ec.ok()) {
                Edge e = ec.current();
                if (selection.getBool(e)) {

                    LinkedNodeList   path    = (LinkedNodeList)labeling.get(e.target);
                    Edge             reverse = representation.reverse(e);

                    for (ListCursor lc = path.cursor(); lc.hasCurrent(); lc.advance()) {

                        RouteStep bub = (RouteStep)lc.current();
                        if (!(bub.edges.edgeCursor().current() != reverse)) {

                            if (bub.angle == 0)
                                edge2state.set(e, DOWN);
                            else if (bub.angle == 2)
                                edge2state.set(e, UP);
                            else
                                edge2state.set(e, 0);
                        }
                    }
                }

                ec.next();
            }
        }

        for(NodeIterator nc = graph.nodeList.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();

            if (representation.isBendNode(v)) {
                Edge              e     = null;
                Edge              swap  = null;
                ListCursor        lc    = ((LinkedNodeList)labeling.get(v)).cursor();
                RouteStep         bub;

                // The last step with angle 0 wins: e becomes its first edge and swap its last;
                // without any such step swap stays null.
                while (lc.hasCurrent()) {
                    bub = (RouteStep)lc.current();
                    if (bub.angle == 0) {
                        EdgeCursor adj = bub.edges.edgeCursor();
                        e     = adj.current();
                        adj.toLast();
                        swap  = adj.current();
                    }
                    lc.advance();
                }
                // No angle-0 step: each out-edge gets its own twin fed one unit from S. twins has
                // two slots, so such a bend node must have at most two out-edges.
                if (swap == null) {

                    Node2 []twins  = new Node2[2];
                    int         n  = 0;
                    EdgeCursor ca = v.outEdges();

                    while (ca.ok()) {
                        Edge a = ca.current();
                        twins[n] = g.createNode();

                        Edge  upDown = g.createEdge(source, twins[n]);
                        arcCosts.set(upDown, defaultCost);
                        arcs.add(new ArcGroup(upDown, 1));
                        bends ++;
                        edge2node.set(a, twins[n]);
                        n ++;

                        ca.next();
                    }
                } else {
                    // Walks two edges cyclically from swap; only the twin of e is fed two units
                    // from S, and an arc with no cost set links the second twin to the first.
                    Node2 []twins  = new Node2[2];
                    Edge          h     = swap;

                    for (int i = 0; i < 2; i ++) {
                        twins[i] = g.createNode();
                        edge2node.set(h, twins[i]);

                        if (h == e) {
                            Edge  upDown = g.createEdge(source, twins[i]);
                            arcCosts.set(upDown, defaultCost);
                            arcs.add(new ArcGroup(upDown, 2));
                            bends += 2;
                        }
                        h = EdgeUtil.cyclicNext(h);
                    }
                    Edge  hidden = g.createEdge(twins[1], twins[0]);
                    arcs.add(new ArcGroup(hidden, 1));

                    bendLabels.set(v, e);
                }
            }
        }

        for(NodeIterator nc = graph.nodeList.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();

            if (representation.isBendNode(v))  continue;

            // Each ordinary node gets a V node; c starts at 4 - inDegree, each route step
            // subtracts its d, and what remains is fed from S if positive or drained to T if
            // negative, e.g. inDegree 3 with no steps gives c = 1 and one unit from S.
            Node2 node = g.createNode();
            nodeLabels.set(node, new StringBuilder().append("V(").append(v).append(")").toString());
            int   c    = 4 - v.inDegree;

            // labeling must already be non-null whenever bend nodes exist or selection is set,
            // since the earlier loops read it unchecked.
            if (labeling != null) {
                for(ListCursor lc = ((LinkedNodeList)labeling.get(v)).cursor(); lc.hasCurrent(); lc.advance()) {
                    RouteStep bub   = (RouteStep)lc.current();

                    Node2 N     = g.createNode();

                    Edge  left  = g.createEdge(N, node);
                    arcCosts.set(left, bub.cost);
                    arcs.add(new ArcGroup(left, v.inDegree));

                    Edge  right = g.createEdge(node, N);
                    arcCosts.set(right, bub.cost);
                    arcs.add(new ArcGroup(right, 3));

                    // d compares the step's angle with its edge count minus two; e.g. angle 2 over
                    // three edges gives d = 1, fed from S, while angle 0 over three edges gives d
                    // = -1, drained to T.
                    int   d     = bub.angle - (bub.edges.size() - 2);
                    c -= d;

                    if (d > 0) {
                        Edge  plus  = g.createEdge(source, N);
                        arcCosts.set(plus, defaultCost);
                        arcs.add(new ArcGroup(plus, d));
                        bends += d;
                    } else if (d < 0){
                        Edge  negative = g.createEdge(N, target);
                        arcCosts.set(negative, defaultCost);
                        arcs.add(new ArcGroup(negative, -d));
                    }

                    // the first edge of the step stays with the node itself
                    EdgeCursor ec = bub.edges.edgeCursor();
                    for(ec.next(); ec.ok(); ec.next()) {
                        edge2node.set(ec.current(), N);
                    }
                }
            }
            // Out-edges not claimed by a route step attach to the V node, so every out-edge has an
            // edge2node entry before the face arcs are built.
            for(EdgeCursor ca = v.outEdges(); ca.ok(); ca.next()) {
                Edge a = ca.current();

                if (((Node2)edge2node.get(a)) == null)
                    edge2node.set(a, node);
            }
            if (c > 0) {
                Edge  plus  = g.createEdge(source, node);
                arcCosts.set(plus, defaultCost);
                arcs.add(new ArcGroup(plus, c));
                bends += c;
            }
            if (c < 0) {
                Edge  negative = g.createEdge(node, target);
                arcCosts.set(negative, defaultCost);
                arcs.add(new ArcGroup(negative, -c));
            }
        }

        int n = 0;

        // Each face gets an F node; an inner face with fewer than four edges is fed 4 - size from
        // S, one with more drains size - 4 to T, and the outer face drains size + 4. E.g. an inner
        // triangle is fed 1, an inner hexagon drains 2, a four-edge outer face drains 8, and a
        // four-edge inner face gets neither.
        for(FaceIterator fc = representation.faces.faceCursor(); fc.ok(); fc.next(), n ++) {
            Face f = fc.face();

            Node2 n0 = g.createNode();
            nodeLabels.set(n0, new StringBuilder().append("F(").append(n).append(")").toString());

            if ((f.edges.edgeCursor().size() < 4) && (representation.faces.outerFace() != f)) {
                Edge  plus  = g.createEdge(source, n0);
                arcCosts.set(plus, defaultCost);
                arcs.add(new ArcGroup(plus, 4 - f.edges.edgeCursor().size()));
                bends += 4 - f.edges.edgeCursor().size();
            }

            if ((f.edges.edgeCursor().size() > 4) && (representation.faces.outerFace() != f)) {
                Edge  minus = g.createEdge(n0, target);
                arcCosts.set(minus, defaultCost);
                arcs.add(new ArcGroup(minus, f.edges.edgeCursor().size() - 4));
            }

            if (representation.faces.outerFace() == f) {
                Edge  minus = g.createEdge(n0, target);
                arcCosts.set(minus, defaultCost);
                arcs.add(new ArcGroup(minus, f.edges.edgeCursor().size() + 4));
            }

            f2node.set(f, n0);
        }

        for(FaceIterator fc = representation.faces.faceCursor(); fc.ok(); fc.next()) {
            Face f = fc.face();
            Node2 v0 = (Node2)f2node.get(f);

            for(EdgeCursor ec = f.edges.edgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.current();

                // Forward arcs cross from a face to the face across each edge at the edge's cost
                // with an Integer.MAX_VALUE bound; their solved values become the face symbols in
                // the edge text.
                Edge  forward = g.createEdge(v0, (Node2)f2node.get(representation.faceOf(representation.reverse(e))));
                arcCosts.set(forward, new Integer(costFunction.getInt(e)));
                faceArcs.set(e, forward);
                arcs.add(new ArcGroup(forward, Integer.MAX_VALUE));

                // Backward arcs run from the node owning the edge's start (V node, step node or
                // bend twin) into the face, and their solved value drives the angle in
                // computeCost; an edge leaving a dummy node gets bound 0 instead of 3.
                Edge  backward = g.createEdge((Node2)edge2node.get(e), v0);
                arcCosts.set(backward, defaultCost);

                if (representation.isDummyNode(e.source))
                    arcs.add(new ArcGroup(backward, 0));
                else
                    arcs.add(new ArcGroup(backward, 3));

                nodeArcs.set(e, backward);
            }
        }

        PropertyStore face2stack = graph.createEdgeMap();

        ArrayList stacks = new ArrayList();

        for(NodeIterator nc = graph.nodeList.nodes(); nc.ok(); nc.next()) {

            Node2 node = nc.node();

            // Dummy and bend nodes are skipped, and with highDegreeOnly only nodes of in-degree
            // above four get hubs.
            if ((!isFixed(node)) && ((!highDegreeOnly) || (node.inDegree > 4))) {

                for(EdgeCursor ca = node.outEdges(); ca.ok(); ca.next()) {
                    Edge A  = ca.current();
                    // One hub per out-edge, feeding that edge's owner node with a bound of 1; its
                    // arc is kept in stackArcs because its value is subtracted when the angle is
                    // set.
                    Node2 hub = g.createNode();
                    Node2 n2 = (Node2)edge2node.get(A);
                    nodeLabels.set(hub, new StringBuilder().append("H(").append(node.index()).append(",").append((Object) nodeLabels.get(f2node.get(representation.faceOf(A)))).append(")").toString());
                    face2stack.set(A, hub);
                    Edge connect  = g.createEdge(hub, n2);
                    arcCosts.set(connect, defaultCost);
                    arcs.add(new ArcGroup(connect, 1));

                    stackArcs.set(A, connect);
                }
                Edge             e     = null;
                Edge             e2    = null;
                Edge             e3    = null;
                Edge             eOld2 = null;
                Edge             eOld3 = null;

                ArrayList            set   = new ArrayList();

                EdgeCursor ca = node.outEdges();
                ca.toFirst();
                e = ca.current();

                // Visits the out-edges in turn: eOld is the edge before the skip and e the one
                // after; each pair gets an NC-L node fed from e's face and an NC-R node fed from
                // eOld's face, both at eOld's cost.
                for (int i = 0; i < node.outDegree; i ++) {
                    ca.skipForward();
                    Edge eOld  = e;
                    e = ca.current();
                    Face face1 = representation.faceOf(e);
                    Face face2 = representation.faceOf(eOld);
                    Node2 A     = g.createNode();
                    Node2 B     = g.createNode();
                    stacks.add(A);
                    stacks.add(B);
                    nodeLabels.set(A, new StringBuilder().append("NC-L (").append(eOld.target).append(",").append(node).append(")").toString());
                    nodeLabels.set(B, new StringBuilder().append("NC-R (").append(eOld.target).append(",").append(node).append(")").toString());
                    int   c = costFunction.getInt(eOld);

                    Edge  A1 = g.createEdge((Node2)f2node.get(face1), A);
                    arcCosts.set(A1, c);
                    arcs.add(new ArcGroup(A1, 1));

                    leftArcs.set(eOld, A1);

                    Edge  a1 = g.createEdge((Node2)f2node.get(face2), B);
                    arcCosts.set(a1, c);
                    arcs.add(new ArcGroup(a1, 1));
                    rightArcs.set(eOld, a1);

                    // A2 and a2 get no group of their own; they are bundled in one proxy group,
                    // which also goes into set as part of this node's group.
                    Edge  A2 = g.createEdge(A, (Node2)face2stack.get(eOld));
                    arcCosts.set(A2, defaultCost);

                    Edge  a2 = g.createEdge(B, (Node2)face2stack.get(e));
                    arcCosts.set(a2, defaultCost);

                    // Links A2 arcs so nextArcs points to the one built before, and a2 arcs so
                    // nextArcs points to the one built after; e2 and e3 keep the first of each
                    // chain.
                    if (eOld2 != null) {
                        nextArcs.set(A2, eOld2);
                        prevArcs.set(eOld2, A2);
                    }
                    if (eOld3 != null) {
                        prevArcs.set(a2, eOld3);
                        nextArcs.set(eOld3, a2);
                    }
                    eOld3 = a2;
                    eOld2 = A2;
                    if (e3 == null) e3 = eOld3;
                    if (e2 == null) e2 = eOld2;

                    ArcGroup proxy = new ArcGroup();
                    proxy.add(a2);
                    proxy.add(A2);
                    arcs.add(proxy);

                    set.add(proxy);

                    // A selected edge into a bend node picks NC-L for UP, NC-R for DOWN and
                    // nothing for 0; any other stored value throws.
                    if ((selection != null) && (selection.getBool(eOld)) && (representation.isBendNode(eOld.target))) {

                        Node2 v = null;

                        if (edge2state.getInt(eOld) == UP) {
                            v = A;
                        } else if (edge2state.getInt(eOld) == DOWN) {
                            v = B;
                        } else if (edge2state.getInt(eOld) == 0){
                            v = null;
                        } else {
                            throw new RuntimeException(new StringBuilder().append("Cannot assign kandinsky bend !!!!! ").append(eOld).toString());
                        }

                        // Only bend nodes with an angle-0 step have a bendLabels entry, so only
                        // they get a degreeConnect arc, running from the owner node of the edge
                        // after the remembered one into the chosen NC node.
                        if ((v != null) && (eOld != null) && (bendLabels.get(eOld.target) != null)) {
                            Edge eTemp = (Edge)bendLabels.get(eOld.target);

                            Edge  degreeConnect = g.createEdge((Node2)edge2node.get(EdgeUtil.cyclicNext(eTemp)), v);
                            arcCosts.set(degreeConnect, c);
                            arcs.add(new ArcGroup(degreeConnect, 1));
                            bendCounts.set(eOld, degreeConnect);
                        }
                    }
                }
                groups.add(set);

                // close both chains into rings
                nextArcs.set(e2, eOld2);
                prevArcs.set(eOld2, e2);

                prevArcs.set(e3, eOld3);
                nextArcs.set(eOld3, e3);
            }
        }
        for(NodeIterator nc = graph.nodeList.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            if (representation.isBendNode(node)) {
                LinkedNodeList   path = (LinkedNodeList)labeling.get(node);
                // pos keeps this large starting value unless some step of the bend node has angle
                // 2, in which case it takes that step's cost.
                int                 pos  = 1073741823;
                for(ListCursor lc   = path.cursor(); lc.hasCurrent(); lc.advance()) {
                    RouteStep bub    = (RouteStep)lc.current();
                    int   kind = bub.cost;
                    EdgeCursor adj = bub.edges.edgeCursor();
                    // Reads the step's second edge, so every step of a bend node must hold at
                    // least two edges; that edge's backward arc gets the step's cost.
                    adj.next();
                    Edge       source1 = (Edge)nodeArcs.get(adj.current());
                    arcCosts.set(source1, kind);
                    if (bub.angle == 2)  pos = kind;
                }

                // The degreeConnect arcs of edges entering this bend node are priced at pos.
                for(EdgeCursor ca = node.outEdges(); ca.ok(); ca.next()) {
                    Edge a = representation.reverse(ca.current());
                    Edge nearest = (Edge)bendCounts.get(a);
                    if (nearest != null)
                        arcCosts.set(nearest, pos);
                }
            }
        }
        // move the cost of a pass-through node from its incoming to its outgoing arc
        for (int i = 0; i < stacks.size(); i ++) {
            Node2 p = (Node2)stacks.get(i);
            // Stack nodes have one in-arc from a face and one proxy out-arc; a node that also
            // received a degreeConnect arc has two in-arcs and is left alone. E.g. in-cost 3 with
            // out-cost 0 becomes in 0, out 3.
            if ((p.inDegree <= 1) && (p.outDegree <= 1) &&
                (arcCosts.getInt(p.firstIn) > 0) && (arcCosts.getInt(p.firstOut) == 0)) {
                arcCosts.set(p.firstOut, arcCosts.getInt(p.firstIn));
                arcCosts.set(p.firstIn, 0);
            }
        }
        // face2stack, edge2node and edge2state serve only this method; the arc maps stay for
        // computeCost.
        graph.disposeEdgeMap(face2stack);

        graph.disposeEdgeMap(edge2node);

        graph.disposeEdgeMap(edge2state);

        return bends;
    }

    @Override
    protected final double computeCost(Graph g, int bends,
                                       PropertyStore arcCosts, Node2 []bordernodes,
                                       ArrayList arcs, ArrayList groups,
                                       PropertyStore edgeText){

        Stopwatch sw = new Stopwatch();
        PropertyStore costMap = g.createEdgeMap();
        // costMap is then read per arc of g as the solved value; the network, bends and the
        // nextArcs/prevArcs rings all go to the solver together.
        double cost  = solver.solve(g, bordernodes[0], bordernodes[1], arcCosts, costMap, bends, arcs, groups, nextArcs, prevArcs);
        sw.stop();

        EdgeCursor ec = graph.edgeList.edges();
        while (ec.ok()) {
            Edge e = ec.current();
            Edge rev = representation.reverse(ec.current());
            StringBuffer sb = new StringBuffer();

            // The text is built from six groups: e's right and left NC arcs, the forward face arcs
            // of rev and e, then rev's left and right NC arcs; a missing NC arc counts as 0.
            Object e2 = leftArcs.get(e);
            Object f2 = rightArcs.get(e);
            int  v1 = (e2 == null ? 0 : costMap.getInt(e2));
            int  v2 = (f2 == null ? 0 : costMap.getInt(f2));
            appendSymbols(sb, v2, '<');
            appendSymbols(sb, v1, '>');

            int nMin = costMap.getInt(faceArcs.get(e));
            int nMax = costMap.getInt(faceArcs.get(rev));

            appendSymbols(sb, nMax, '>');
            appendSymbols(sb, nMin, '<');

            e2 = leftArcs.get(rev);
            f2 = rightArcs.get(rev);
            v1 = (e2 == null ? 0 : costMap.getInt(e2));
            v2 = (f2 == null ? 0 : costMap.getInt(f2));
            appendSymbols(sb, v1, '<');
            appendSymbols(sb, v2, '>');

            // labelLength sums over every edge in the list and is halved after the loop.
            labelLength += sb.length();
            edgeText.set(e, sb.toString());

            // Angle is the backward arc value minus the hub arc value plus one; e.g. 2 on the
            // backward arc and 1 on the hub arc gives angle 2. A fixed source node has no hub arc,
            // so mCost stays 0.
            int    nCost = costMap.getInt(nodeArcs.get(e));
            int    mCost = 0;

            if (!isFixed(e.source))
                mCost = costMap.getInt(stackArcs.get(e));

            representation.setAngle(e, nCost - mCost + 1);
            ec.next();
        }

        for(NodeIterator nc = graph.nodeList.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();

            if (representation.isBendNode(node)) {
                for(EdgeCursor ca = node.outEdges(); ca.ok(); ca.next()) {
                    Edge a = representation.reverse(ca.current());
                    // A degreeConnect arc exists only where bendLabels had an entry for this node,
                    // so eOld is set whenever dCost is positive.
                    if ((selection != null) && selection.getBool(a)) {
                        Edge eOld = (Edge)bendLabels.get(node);
                        Edge eBendEdge = (Edge)bendCounts.get(a);
                        int    dCost = (eBendEdge == null) || (costMap.getInt(eBendEdge) <= 0) ? 0 : costMap.getInt(eBendEdge);

                        // The extra value is added to the remembered edge's angle, and the texts
                        // of a and its reverse move onto the next edge around the node and its
                        // reverse before both are cleared.
                        if (dCost > 0) {
                            representation.setAngle(eOld, representation.getAngle(eOld) + dCost);
                            Edge eInv = representation.reverse(a);
                            String s1 = (String)edgeText.get(a);
                            String s2 = (String)edgeText.get(eInv);
                            EdgeCursor ecTemp = node.edgeCursorAt(eInv);
                            ecTemp.skipForward();
                            Edge e1 = ecTemp.current();
                            Edge e2 = representation.reverse(ecTemp.current());
                            String s1New = (String)edgeText.get(e1);
                            String s2New = (String)edgeText.get(e2);
                            edgeText.set(e1, new StringBuilder().append(s1).append(s1New).toString());
                            edgeText.set(e2, new StringBuilder().append(s2New).append(s2).toString());
                            edgeText.set(a, "");
                            edgeText.set(eInv, "");
                        }
                    }
                }
            }
        }
        labelLength /= 2;
        // All arc maps built in computeBends end their life here.
        graph.disposeEdgeMap(nodeArcs);
        graph.disposeEdgeMap(stackArcs);
        graph.disposeEdgeMap(faceArcs);
        graph.disposeEdgeMap(rightArcs);
        graph.disposeEdgeMap(leftArcs);
        graph.disposeEdgeMap(bendCounts);
        g.disposeEdgeMap(costMap);
        return cost;
    }

    // nodes that get no hub structure in the flow network
    private boolean isFixed(Node2 node){
        // Dummy and bend nodes count as fixed; computeCost also uses this to leave mCost at 0 for
        // edges leaving them.
        if ((!representation.isDummyNode(node)) &&
            (!representation.isBendNode(node))) {
            return false;
        }
        return true;
    }
}
