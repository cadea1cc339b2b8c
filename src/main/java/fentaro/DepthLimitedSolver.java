/*
 * Sums a force on one node from every node within depthLimit hops of it, found by a breadth-first
 * search from that node. Each reached node contributes along the line between the two positions.
 * The size is the gap between their circles divided by the summed edge weights on the search path,
 * raised to exponent and weakened by damping for each hop past the first.
 */
package fentaro;

final class DepthLimitedSolver implements Force{
    private double damping;
    private int exponent;
    private int depthLimit;
    
    private int getDepthLimit(){
        return depthLimit;
    }
    
    private void setDepthLimit(int depth){
        depthLimit=depth;
    }
    
    private int getExponent(){
        return exponent;
    }
    
    private void setExponent(int exponent){
        this.exponent=exponent;
    }
    
    private double getDamping(){
        return damping;
    }
    
    private void setDamping(double damping){
        this.damping=damping;
    }
    
    public DepthLimitedSolver(){
        damping=.5;
        exponent=1;
        depthLimit=1;
    }
    
    // breadth-first walk over the neighbourhood up to depthLimit hops
    @Override
    public final Vector3 apply(LayoutNode2 u,SolverContext ctx,MutableVector3 value){
        LayoutGraphView state=ctx.layoutState;
        // The arrays are indexed by Node2.index(), so every index must be below getNodeCount(). A
        // node is marked visited when it is queued, so each node counts once, at its fewest hops.
        boolean[] visited=new boolean[state.getNodeCount()];
        int[] h_distances=new int[state.getNodeCount()];
        double[] distances=new double[state.getNodeCount()];
        Vector3 u_pos=u.getPosition();
        Node2 current=u.getGraphNode();
        NodeList q=new NodeList();
        // The caller's value is discarded, so with depthLimit 0 or no neighbours the result stays
        // zero.
        value.setZero();
        visited[current.index()]=true;
        h_distances[current.index()]=0;
        MutableVector3 dir=new DefaultVector3();
        
        while(current!=null){
            int dist=h_distances[current.index()];
            
            if(dist!=0){
                Vector3 v_pos=state.getNodeLayout(current).getPosition();
                v_pos.subtractInto(u_pos,dir);
                double dt=u_pos.distanceTo(v_pos);
                dt-=u.getRadius()+state.getNodeLayout(current).getRadius();
                // This is the gap between the two circles, floored at 1.0E-3 so overlapping nodes
                // still give a positive value.
                dt=Math.max(dt,1.0E-3);
                double s_dist=distances[current.index()];
                double len;
                
                // dir is made unit length only when the centres are more than 1.0E-3 apart;
                // otherwise it keeps its raw length.
                if(u_pos.distanceTo(v_pos)>1.0E-3){
                    dir.scale(1.0/u_pos.distanceTo(v_pos));
                }
                
                switch(exponent){
                    case 1:{
                        len=dt/s_dist;
                    }
                    
                    break;
                    case 2:{
                        len=(dt*dt)/(s_dist*s_dist);
                    }
                    
                    break;
                    default:{
                        len=MathHelper.power(dt/s_dist,exponent);
                    }
                    
                    break;
                }
                
                // Example: exponent 1 and damping 0.5, with a node two hops away, gap 10 and path
                // weights 2 and 3, give len = 10 / 5 = 2, scaled by 0.5 to 1.
                dir.scale(len*MathHelper.power(damping,dist-1));
                value.add(dir);
            }
            
            if(dist<depthLimit){
                NodeIterator it=current.neighbors();
                
                while(it.hasNext()){
                    Node2 neighbour=it.current();
                    
                    if(!visited[neighbour.index()]){
                        visited[neighbour.index()]=true;
                        h_distances[neighbour.index()]=dist+1;
                        // Each edge weight is floored at 1.0E-3, so s_dist is positive for every
                        // node past the start.
                        distances[neighbour.index()]=distances[current.index()]+
                                Math.max(state.getEdgeLayout(current.edgeTo(neighbour)).getWeight(),1.0E-3);
                        q.add(neighbour);
                    }
                    
                    it.advance();
                }
            }
            
            if(q.isEmpty()){
                break;
            }
            
            current=q.poll();
        }
        
        return value;
    }
}
