/*
 * Pulls a node in the x-y plane toward a centre once it is far enough away. The result always has
 * z set to zero, and the node's own z is ignored.
 */
package fentaro;

public class CenterAttractionForce implements Force{
    public double innerRadius;
    public double outerRadius;
    public Vector3 center;
    
    public CenterAttractionForce(){
        innerRadius=0.0;
        outerRadius=0.0;
        center=new DefaultVector3();
    }
    
    private CenterAttractionForce(Vector3 center,double innerRadius,double outerRadius){
        this.innerRadius=innerRadius;
        this.outerRadius=outerRadius;
        this.center=center;
    }
    
    private double getInnerRadius(){
        return innerRadius;
    }
    
    private void setInnerRadius(double innerRadius){
        this.innerRadius=innerRadius;
    }
    
    private double getOuterRadius(){
        return outerRadius;
    }
    
    private void setOuterRadius(double outerRadius){
        this.outerRadius=outerRadius;
    }
    
    private Vector3 getCenter(){
        return center;
    }
    
    private void setCenter(Vector3 center){
        this.center=center;
    }
    
    @Override
    public Vector3 apply(LayoutNode2 u,SolverContext ctx,MutableVector3 value){
        Vector3 pos=u.getPosition();
        double dist=0;
        double dx=center.getX()-pos.getX();
        double dy=center.getY()-pos.getY();
        dist=Math.sqrt(dx*dx+dy*dy);
        double diff=outerRadius-innerRadius;
        
        if(innerRadius<=0||diff<=0){
            return value;
        }
        
        // Inside a radius of outerRadius - innerRadius nothing is written. Because diff is
        // positive here, a node at the centre (dist 0) also returns, so the division below never
        // sees zero.
        if(dist<diff){
            return value;
        }
        
        // Strength grows linearly past that radius. Example: inner 10 and outer 110 give diff 100,
        // so a node 130 away gets (130 - 100) / 10 = 3 along the unit direction toward center.
        double half_force=(dist-diff)/innerRadius;
        dx=(dx/dist)*half_force;
        dy=(dy/dist)*half_force;
        value.setX(dx);
        value.setY(dy);
        value.setZ(0);
        return value;
    }
}
