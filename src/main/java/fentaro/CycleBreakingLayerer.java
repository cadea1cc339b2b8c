package fentaro;

public final class CycleBreakingLayerer implements LayerMeasure, LayeringStrategy
{
    public final static Object selectionKey = new Object();
    
    @Override
    public final int measure(final LayoutGraph pGraph,
            final NodeMap pLayerNumbers, final EdgeList pSelfLoops)
    {
        if (pGraph.nodes.isEmpty())
            return 0;

        // Nodes whose boolean under selectionKey is true become the layering sources.
        PropertyReader selection = pGraph.getPropertyReader(CycleBreakingLayerer.selectionKey);
        NodeList layerSource = new NodeList();

        if (selection != null)
        {
	        //	Use the selected nodes as layering sources.
	        for (NodeIterator it = pGraph.nodes.cursor(); it.ok(); it.next())
	        {
	            if (selection.getBoolean(it.node()))
	            {
	                layerSource.add(it.node());
	            }
	        }
        }

        if (layerSource.isEmpty())
        {
	        //	If we did not have selected nodes then we take the nodes
	        //	with no incoming edge of each component as layering sources,
	        //	or the component's first node if it has none.
	        NodeList[] biconnectedComponents = BiconnectedUtil.findComponents(pGraph);
	        for (int cn = 0; cn < biconnectedComponents.length; cn++) {
	            NodeList bcomp = biconnectedComponents[cn];
	            boolean nsfound = false;
	            for (NodeIterator it = bcomp.nodes(); it.ok(); it.next()) {
	                if (it.node().inDegree == 0) {
	                    layerSource.add(it.node());
	                    nsfound = true;
	                }
	            }
	            if (!nsfound)
	                layerSource.add(bcomp.firstNode());
	        }
        }

        NodeList[] layers = NodeRanker.assignLayers(pGraph, layerSource, false,
                pLayerNumbers);

        // reverse edges that point to a lower layer
        pSelfLoops.clear();
        for (EdgeCursor ec = pGraph.edges.cursor(); ec.ok(); ec.next())
        {
            Edge e = ec.current();
            // Only edges pointing to a lower layer are reversed. Edges within one layer keep their
            // direction.
            if (pLayerNumbers.getInt(e.source) > pLayerNumbers
                    .getInt(e.target))
            {
                pSelfLoops.addEdge(e);
                pGraph.reverseEdge(e);
            }
        }
        return layers.length;
    }

    @Override
    public final void apply(LayoutGraph pGraph, LayerList pLayers, EdgeVertexMapper pEdgeToVertexMapper)
    {
        LayeringPhase phase = new LayeringPhase(this);
        phase.apply(pGraph, pLayers, pEdgeToVertexMapper);
    }    
}
