package fentaro;

public final class Planarity
{
    // avoid class instantiation
    private Planarity()
    {
    }

    public static boolean isPlanar(
        Graph g)               // input graph
    {
        // scratch array with one entry per node
        return CycleChecker.check(g, new int[g.nodes.count]);
    }

    // negation of isPlanar
    public static boolean isNonPlanar(
        Graph g)
    {
        return !isPlanar(g);
    }

    // checks every block with at least 9 edges on its own;
    // the graph is restored before returning
    private static boolean triangulate(
        Graph g)                    // input graph
    {
        PlanarFlipper pf = new PlanarFlipper();
        pf.graph = g;

        // Marked items are hidden during the check and restored by gr at the end, after gh has
        // restored everything it removed.
        GraphRemover gr = new GraphRemover(g);
        gr.removeMarked();

        // remember the source node of every edge
        PropertyStore rootMap = g.createEdgeMap();
        {
            // rootMap keeps each source because flipping may reverse edges, and the final loop
            // turns reversed edges back.
            EdgeCursor ec = g.edges.cursor();
            while (ec.hasCurrent())
            {
                rootMap.set(ec.current(), ec.current().source);
                ec.advance();
            }
        }

        // edge lists of the biconnected components
        EdgeList[] ect = BiconnectedUtil.componentEdges(g);

        // remove all edges and nodes, then restore blocks one at a time
        boolean is = true;
        // With every node hidden, each block is restored alone into an empty graph, checked, and
        // removed again.
        GraphRemover gh = new GraphRemover(g);
        gh.removeAllNodes();

        // The loop stops at the first failing block.
        for (int k = 0; k < ect.length && is; ++k)
        {
            // Blocks under 9 edges are skipped, since the smallest non-planar graphs, K3,3 and K5,
            // have 9 and 10 edges.
            EdgeList subEdges = ect[k];

            // only blocks with at least 9 edges are checked
            if (subEdges.size() < 9)
                continue;

            // restore the block into g
            GraphRemover.restoreEdges(g, subEdges.firstValue());

            // a planar graph has at most 3n - 6 edges
            if (g.edges.count > 3 * g.nodes.count - 6)
            {
                is = false;
            }

            // With 5 nodes the bound allows 9 edges, so K5 with 10 fails before any flipping.
            if (is)
            {
                // pf.graph is g, so the tree edges come from the current block only.
                EdgeList sp = GraphCuts.collectTreeEdges(pf.graph, false);
                if (!sp.isEmpty())
                {
                    if (sp.size() > 1)
                    {
                        Edge e1 = sp.elementAt(0);
                        Edge e2 = sp.elementAt(1);
                        // For e1 = (a,b) and e2 = (b,c), vs is a.
                        Node2 vs;

                        // pick the end of the first edge that the second edge does not share
                        if (e1.target != e2.target && e1.target != e2.source)
                            vs = e1.target;
                        else
                            vs = e1.source;
                        pf.flipChain(sp, vs);
                    }
                    else if (sp.size() == 1)
                    {
                        // use the source of the only edge
                        pf.flipChain(sp, ((Edge) sp.head.value).source);
                    }

                    LinkedNodeList rt = pf.findComponents(sp);
                    // Zero components leave nothing to check, and exactly one narrows sp to a
                    // split candidate.
                    if (rt.size() == 0)
                        sp = new EdgeList();
                    else if (rt.size() == 1)
                        sp = pf.splitCandidate(sp);
                }

                // An empty candidate list counts as passing.
                if (sp.isEmpty())
                    is = true;
                else
                    is = pf.checkFlip(sp);
            }

            // take the block out again, together with nodes left without edges
            EdgeCursor ec = subEdges.firstValue();

            Graph h = g;
            for (ec.moveToFirst(); ec.hasCurrent(); ec.advance())
            {
                Edge ee = ec.current();

                // contains guards against an edge already gone. Nodes are removed once their
                // degree drops to 0, so the next block starts from an empty graph.
                if (h.contains(ee))
                    h.removeEdge(ee);
                if (ee.source.degree() == 0)
                    h.removeNode(ee.source);
                if (ee.target.degree() == 0)
                    h.removeNode(ee.target);
            }
        }

        // gh restores before gr, the reverse of the removal order.
        gh.pruneNodesAndEdges();

        {
            // reverse edges whose source differs from the remembered one
            EdgeCursor ec = g.edges.cursor();
            while (ec.hasCurrent())
            {
                Edge e = ec.current();
                if ((Node2) rootMap.get(e) != e.source)
                    g.reverseEdge(e);
                ec.advance();
            }
        }

        g.disposeEdgeMap(rootMap);

        gr.pruneNodesAndEdges();

        return is;
    }

    private static boolean checkFaces(
        Graph g)
    {
        return BiconnectedUtil.check(g);
    }

    // check if the node component count is at most 1
    private static boolean hasAtMostOneComponent(
        Graph g)
    {
        // The scratch int array is sized by node count. The flag array in hasAtMostOneFace is
        // sized by edge count.
        return BiconnectedUtil.countNodeComponents(g, Containers.fromInts(new int[g.nodes.count])) <= 1;
    }

    // check if the edge component count is at most 1
    private static boolean hasAtMostOneFace(
        Graph g)
    {
        return BiconnectedUtil.countEdgeComponents(g, Containers.flagsFromInts(new int[g.edges.count])) <= 1;
    }

    private static boolean passesConnectivityTest(
        Graph g)
    {
        return BiconnectedUtil.isConnected(g);
    }

    // true if GraphOrdering.isArborescence holds and no node's outDegree exceeds maxFaces
    private static boolean hasFacesUpTo(
        Graph g,                 // input graph
        int maxFaces)
    {
        if (GraphOrdering.isArborescence(g))
        {
            NodeIterator nt = g.nodes.cursor();
            while (nt.hasCurrent())
            {
                Node2 v = nt.node();
                if (v.outDegree > maxFaces)
                    return false;
                nt.advance();
            }

            return true;
        }

        return false;
    }

    private static boolean isBiconnected(
        Graph g)
    {
        return GraphOrdering.isArborescence(g);
    }

    private static boolean isTriangulated(
        Graph g)                        // input graph
    {
        return GraphOrdering.isAcyclic(g);
    }

    // true if every node has inDegree 0 or 1 and at least one node has inDegree 0
    private static boolean isPathOrCycle(
        Graph g)
    {
        if (g.nodes.isEmpty()) // an empty graph passes
            return true;

        boolean face0Found = false;   // set when a node with inDegree 0 is found

        NodeIterator nt = g.nodes.cursor();
        while (nt.hasCurrent())
        {
            Node2 v = nt.node();
            switch (v.inDegree)
            {
                case 0 :
                    face0Found = true;
                    break;
                case 1 :
                    break;
                default:
                    return false;
            }

            nt.advance();
        }

        // Nodes with no edges at all return true. A graph where every node has inDegree 1 returns
        // false.
        return face0Found;
    }

    // true if no edge is a self-loop
    public static boolean isFaceSimple(
        Graph g)
    {
        // An edgeless graph returns true.
        EdgeCursor ec = g.edges.cursor();
        while (ec.hasCurrent())
        {
            if (ec.current().isLoop())
                return false;
            ec.advance();
        }

        return true;
    }

    // false if some node reaches the same node twice through neighbors()
    private static boolean hasProperFaceColoring(
        Graph g)                    // input graph
    {
        // per node, the index + 1 of the node that last reached it
        int colors[] = new int[g.nodes.count];

        // The colors array is never cleared, because each node writes its own mark and stale marks
        // from earlier nodes cannot match. Using index + 1 keeps marks apart from the initial 0.
        NodeIterator nt = g.nodes.cursor();
        while (nt.hasCurrent())
        {
            // the node index + 1 serves as the mark
            Node2 v = nt.node();
            int simpleColor = v.index() + 1;
            NodeIterator it = v.neighbors();
            while (it.hasCurrent())
            {
                Node2 w = it.node();
                int wColor = w.index();
                if (colors[wColor] == simpleColor)
                    return false;
                colors[wColor] = simpleColor;
                it.advance();
            }
            nt.advance();
        }

        return true;
    }

    // false if some node reaches the same node twice through successors()
    private static boolean hasProperNeighborColoring(
        Graph g)
    {
        // Same marking as in hasProperFaceColoring, over successors(). index() must lie in
        // 0..count-1 for the array to hold it.
        int colors[] = new int[g.nodes.count];

        NodeIterator nt = g.nodes.cursor();
        while (nt.hasCurrent())
        {
            // the node index + 1 serves as the mark
            Node2 v = nt.node();
            int iColor = v.index() + 1;
            NodeIterator it = v.successors();
            while (it.hasCurrent())
            {
                Node2 w = it.node();
                int wColor = w.index();
                if (colors[wColor] == iColor)
                    return false;
                colors[wColor] = iColor;
                it.advance();
            }
            nt.advance();
        }

        return true;
    }
}
