/*
 * For graphs that AdjacencyIndex reports as non-empty, this initializer builds a temporary
 * AdjacencyIndex. It uses the index to pin each node that has children and to point each node's
 * parent field at its parent's layout.
 */
package fentaro;

final class NodeStateRestorer implements Updater{
    @Override
    public final void apply(SolverContext ctx,LayoutMetrics state){
        Graph g=state.graph;
        
        if(AdjacencyIndex.isEmpty(g)){
            return;
        }
        
        AdjacencyIndex il=new AdjacencyIndex(g);
        
        try{
            NodeIterator iter=g.nodes.nodeIterator();
            
            while (iter.hasNext()) {
                Node2 node=iter.current();
                Vertex2 ns=state.getVertexData(node);
                
                // nodes that have children stay fixed
                if(il.contains(node)&&il.childrenOf(node).size()>0){
                    ns.pin();
                }
                
                if(il.parentOf(node)!=null){
                    ns.parent=state.getNodeLayout(il.parentOf(node));
                }
                
                iter.advance();
            }
        }finally{
            // This runs even if the loop throws, so the index is closed once it has been built.
            il.close();
        }
    }
}
