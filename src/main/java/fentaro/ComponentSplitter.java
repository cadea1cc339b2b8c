/*
 * Splits a graph's edges into blocks, each returned as an edge list. splitIntoBlocks repeatedly
 * cuts off nodes that have one edge left and hands each cut node, with the nodes already gathered
 * under it, to its neighbour. Every edge touching a cut node becomes a block of its own, and all
 * other edges form one shared block. splitArticulationPoints starts from the block labels that
 * BiconnectedUtil writes into a temporary edge store, then at each node labelBlocks puts into nm
 * merges blocks that meet there with two kinds of edge, using the marks store. setMarks must run
 * before splitArticulationPoints, since marks is otherwise null.
 */
package fentaro;

public final class ComponentSplitter extends GraphAlgorithm {
    private PropertyStore marks;

    private ComponentSplitter(LayoutAlgorithm2 parent){ 
        super(parent);
    }

    /** Generiert Bloecke aus Kanten: Kanten an Knoten abgeschnittener
        Zweige einzeln, alle uebrigen Kanten in einem Block. */
    private EdgeList[] splitIntoBlocks(Flags2 graph){
        Graph g = graph.graph();
        // Both arrays are indexed by Node2.index(). children[i] gathers the nodes cut off beneath
        // node i. parentEdges[i] holds node i's incident edges, minus those removed when a
        // neighbour was cut.
        NodeList[] children = new NodeList[g.nodes.count];
        EdgeList[] parentEdges = new EdgeList[g.nodes.count];
        LinkedNodeList bccs = new LinkedNodeList();
        NodeList leafNodes = new NodeList();
        for(int i = 0; i < g.nodes.count; i++)
            children[i] = new NodeList();
        // Mit Suche nach Blättern beginnen
        Node2 n;
        Edge edge;
        for(NodeIterator it = g.nodes.iterator();
            it.hasNext();it.advance()){
            int index = it.node().index();
            children[index] = new NodeList();
            parentEdges[index] = new EdgeList();
            EdgeCursor ec = it.node().incidentEdges();
            while(ec.hasNext()){
                parentEdges[index].add(ec.current());
                ec.advance();
            }
            // A node with exactly one incident edge starts as a leaf. Other nodes join the queue
            // once cutting lowers their count to one.
            if(parentEdges[index].size() == 1)
                leafNodes.add(it.node());
        }
        // Blaetter nacheinander abschneiden
        while(!leafNodes.isEmpty()){
            n = leafNodes.removeFirst();
            // Both ends of an isolated edge start as leaves. After the first is cut, the second
            // has no edges left and is skipped here.
            if(parentEdges[n.index()].size() == 0)
                continue;
            edge = parentEdges[n.index()]
                .firstValue().current();
            // Zweigwurzel
            Node2 root = edge.opposite(n);
            // The neighbour inherits the whole cut branch. For the path a-b-c, cutting a gives b
            // the list [a], and cutting c gives [a, c] and leaves b with no edges.
            children[root.index()].addAll(children[n.index()]);
            children[root.index()].add(n);
            parentEdges[root.index()].remove(edge);
            // Neubewertung
            if(parentEdges[root.index()].size() == 1)
                leafNodes.add(root);
        }
        for(NodeIterator it = g.nodes.iterator();
            it.hasNext();it.advance()){
            int index = it.node().index();
            // Only nodes that received cut nodes produce a list. The node itself is put in front
            // and removed again below, so only the cut nodes' edges get marked.
            if(children[index].size() > 0) {
                // Selbstverweis
                children[index].addFirst(it.node());
                bccs.add(children[index]);
            }
        }
        NodeList[] zwLists = 
            (NodeList[])bccs.toArray(new NodeList[bccs.size()]);

        boolean[] processed = new boolean[g.edges.count];
        for (int i = 0; i < zwLists.length; i++) {
            NodeList l = zwLists[i];
            // Wurzel des Zweiges entfernen
            l.removeFirst();
            /* Alle Kanten an Knoten des Zweiges markieren */
            for (NodeIterator nt = l.iterator(); nt.hasNext();) {
                EdgeCursor ec = nt.node().incidentEdges();
                while (ec.hasNext()) {
                    // Kante zum Beibehalten markieren
                    processed[ec.current().index()] = true;
                    ec.advance();
                }
                nt.advance();
            }
        }

        LinkedNodeList result = new LinkedNodeList();
        EdgeList e = new EdgeList();
        EdgeCursor ec = g.edges.cursor();
        while (ec.hasNext()) {
            Edge c = ec.current();
            // Each edge touching a cut node is returned alone. In a tree every edge qualifies, so
            // there are only single-edge blocks and no shared block.
            if (processed[c.index()]) {
                // nur eine Kante in liste
                EdgeList res = new EdgeList();
                res.add(c);
                result.add(res);
            }
            else
                e.add(c);
            ec.advance();
        }
        if (e.size() > 0)
            result.add(e);

        DebugLog.log(this, 0, "Result-BCCs: "+result.size());
        return (EdgeList[])result.toArray(new EdgeList[result.size()]);
    }

    /** Generiert Bloecke aus Kanten einer 2-zusammenhaengenden 
        Komponente.*/
    private EdgeList[] splitArticulationPoints(Flags2 graph){
        Graph g = graph.graph();
        NodeMap nm = g.createNodeMap();
        PropertyStore ps = g.createEdgeStore();
        // labelBlocks writes a block index for each edge into ps and fills nm. It returns the
        // number of indices, which sizes the arrays below.
        int zwCount = 
            BiconnectedUtil.labelBlocks(g, ps, nm);
        EdgeList[] ebcc = 
                BiconnectedUtil.groupBlocks(g, ps, zwCount);
        DebugLog.log(this, 0, "BCCs: "+ebcc.length);

        for(NodeIterator it = g.nodes.iterator();it.hasNext();it.advance()){
            Node2 n = it.node();
            // For this node, out, in and zw record per block whether it has a marked edge leaving
            // it, a marked edge entering it, or an unmarked edge.
            if(nm.contains(n)){
                DebugLog.log(this, 0, "AP: "+n);
                boolean[] out = new boolean[zwCount];
                boolean[] in = new boolean[zwCount];
                boolean[] zw = new boolean[zwCount];

                for(EdgeCursor ec = n.incidentEdges();
                    ec.hasNext();ec.advance()){
                    Edge x = ec.current();
                    int ind = ps.getIndex(x);
                    if(marks.getIndex(x) == 1)
                        if(x.source == n)
                            out[ind] = true;
                        else
                            in[ind] = true;
                    else
                        zw[ind] = true;
                }
                // DebugLog
                for(int i = 0;i < zwCount;i++)
                    DebugLog.log(this, 0, 
                                 i+". "+out[i]+" "+in[i]+" "+zw[i]);
                int zwInd = -1;
                /* Ersten Block mit zwei verschiedenen Kantenarten am Knoten suchen */
                for(int i = 0; i < zwCount;i++)
                    if((in[i] && out[i]) || (out[i] && zw[i])
                       || (in[i] && zw[i])){
                        zwInd = i;
                        break;
                    }
                if(zwInd >= 0)
                    for(EdgeCursor ec = g.edges.cursor();ec.hasNext();ec.advance()){
                        int ind = ps.getIndex(ec.current());
                        if((in[ind] && out[ind]) || (out[ind] && zw[ind])
                           || (in[ind] && zw[ind]))
                            ps.setIndex(ec.current(), zwInd);
                    }
            }
        }
        
        EdgeList[] zwLists = new EdgeList[zwCount];
        for(EdgeCursor ec = g.edges.cursor();ec.hasNext();ec.advance()){
            int zw = ps.getIndex(ec.current());
            if(zwLists[zw] == null)
                zwLists[zw] = new EdgeList();
            zwLists[zw].add(ec.current());
        }

        LinkedNodeList result = new LinkedNodeList();
        for (int i = 0; i < zwLists.length; i++)
            if (zwLists[i] != null)
                result.add(zwLists[i]);

        g.disposeNodeMap(nm);
        g.disposeEdgeStore(ps);
        DebugLog.log(this, 0, "Result-BCCs: "+result.size());
        return (EdgeList[])result.toArray(new EdgeList[result.size()]);
    }

    /** Setzt den EdgeStore mit den Kantenmarkierungen. */
    private void setMarks(PropertyStore marks){ 
        this.marks = marks; 
    }

    private static void reset(){}

    private static Node2 nullNode(){ return null; }        

    private static Node2 missingNode(){ return null; }
}
//ComponentSplitter
