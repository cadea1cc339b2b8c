/*
 * Sums a force on one node from every node within depthLimit hops, found by breadth-first search
 * as in DepthLimitedSolver but ignoring edge weights. Each contribution runs along the difference
 * of the two positions, taken in the opposite order to DepthLimitedSolver. It grows as the gap
 * between the two circles shrinks, as maximumDistance / gap raised to exponent, weakened by
 * damping per hop past the first.
 */
package fentaro;

final class SquaredDepthLimitedSolver implements Force{
    private double damping;
    private int exponent;
    private int depthLimit;
    
    private int getDepthLimit(){
        return depthLimit;
    }
    
    private void setDepthLimit(int depthLimit){
        this.depthLimit=depthLimit;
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
    
    public SquaredDepthLimitedSolver(){
        this.damping=.5;
        this.exponent=2;
        this.depthLimit=1;
    }
    
    @Override
    public final Vector3 apply(LayoutNode2 u,SolverContext ctx,MutableVector3 value){
        LayoutGraphView g=ctx.layoutState;
        boolean[] visited=new boolean[g.getNodeCount()];
        // This array holds hop counts only; no edge weights are summed.
        int[] distances=new int[g.getNodeCount()];
        Vector3 u_pos=u.getPosition();
        Node2 current=u.getGraphNode();
        NodeList q=new NodeList();
        // The caller's value is overwritten, so with no nodes in range the result is zero.
        value.setZero();
        visited[current.index()]=true;
        distances[current.index()]=0;
        MutableVector3 dir=new DefaultVector3();
        
        while(current!=null){
            int dist_a=distances[current.index()];
            
            if(dist_a!=0){
                Vector3 v_pos=g.getNodeLayout(current).getPosition();
                u_pos.subtractInto(v_pos,dir);
                double dt=u_pos.distanceTo(v_pos);
                dt-=u.getRadius()+g.getNodeLayout(current).getRadius();
                dt=Math.max(dt,1.0E-3);
                double s_dist=0;
                s_dist=ctx.graph.maximumDistance;
                double len;
                // dir is divided by the gap, not the centre distance, so its length is centre
                // distance / gap rather than 1.
                dir.scale(1/dt);
                
                switch(exponent){
                    case 1:{
                        len=s_dist/dt;
                    }
                    
                    break;
                    case 2:{
                        // Example: maximumDistance 100, gap 20 and centre distance 40 give len =
                        // 10000 / 400 = 25 and a dir length of 40 / 20 = 2, so 50 before the
                        // damping factor.
                        len=(s_dist*s_dist)/(dt*dt);
                    }
                    
                    break;
                    default:{
                        len=MathHelper.power(s_dist/dt,exponent);
                    }
                    
                    break;
                }
                
                dir.scale(len*MathHelper.power(this.damping,dist_a-1));
                value.add(dir);
            }
            
            // The constructor's depthLimit of 1 keeps the search to direct neighbours.
            if(dist_a<this.depthLimit){
                NodeIterator it_a=current.neighbors();
                
                while(it_a.hasNext()){
                    Node2 neighbour=it_a.current();
                    
                    if(!visited[neighbour.index()]){
                        visited[neighbour.index()]=true;
                        distances[neighbour.index()]=dist_a+1;
                        q.add(neighbour);
                    }
                    
                    it_a.advance();
                }
            }
            
            if(q.isEmpty()){
                break;
            } else{
                current=q.poll();
            }
        }
        
        return value;
    }
}
