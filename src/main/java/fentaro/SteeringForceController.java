/*
 * Holds one reusable instance of each of four forces and delegates to whichever was configured
 * last. Each private apply method checks its sizes, sets up the shared force instance, wraps it in
 * an ObstacleShape with a weight, and makes that the active force, replacing any earlier one.
 * apply returns value untouched when no force is active.
 */
package fentaro;

public final class SteeringForceController implements Force{
    public GravityForce rectangularForce;
    public RectangleBoundaryForce rectangleForce;
    public AnchorSpringForce innerRectangleForce;
    public CenterAttractionForce pointForce;
    public Force activeForce;
    
    public SteeringForceController(){
        this.rectangularForce=new GravityForce(1);
        this.rectangleForce=new RectangleBoundaryForce(0,0,500,500,50);
        this.innerRectangleForce=new AnchorSpringForce();
        this.pointForce=new CenterAttractionForce();
    }
    
    private void applyGravity(double value){
        GravityForce gravity=rectangularForce;
        // strength is set on the shared GravityForce instance rather than on a new one.
        gravity.strength=value;
        ObstacleShape steerable=new ObstacleShape(gravity,ObstacleShape.GLOBAL,1000);
        steerable.weight=.1;
        activeForce=steerable;
    }
    
    private void applyCircle(double x,double y,double radius){
        if(radius<=0){
            throw new IllegalArgumentException("Radius must be > 0");
        }
        
        // Padding is radius / 3 clamped to the range 10 to 50. Example: radius 90 gives padding
        // 30, outerRadius 120 and innerRadius 30, so CenterAttractionForce stays silent up to 120
        // - 30 = 90, the given radius.
        double padding=Math.max(10,Math.min(50,radius/3));
        pointForce.center=new DefaultVector3(x,y,0);
        pointForce.outerRadius=radius+padding;
        pointForce.innerRadius=padding;
        ObstacleShape steerable=new ObstacleShape(pointForce,ObstacleShape.CONTAINED,1);
        steerable.weight=1;
        activeForce=steerable;
    }
    
    private void applyRectangle(double x,double y,double width,double height){
        if(width<=0||height<=0){
            throw new IllegalArgumentException("Width and height must be > 0");
        }
        
        double padding=Math.max(10,Math.min(50,Math.min(width,height)/3));
        // The box grows by padding on each side and margin equals padding, so
        // RectangleBoundaryForce's inner box is exactly the requested rectangle and pushing starts
        // at its edges.
        rectangleForce.setBounds(x-padding,y-padding,width+(2*padding),height+(2*padding));
        rectangleForce.margin=padding;
        ObstacleShape steerable=new ObstacleShape(rectangleForce,ObstacleShape.CONTAINED,1);
        steerable.weight=1;
        activeForce=steerable;
    }
    
    private void applyInnerRectangle(double x,double y,double width,double height){
        if(width<=0||height<=0){
            throw new IllegalArgumentException("width and height must be > 0");
        }
        
        double padding=Math.max(10,Math.min(50,Math.min(width/3,height/3)));
        this.innerRectangleForce.margin=padding;
        this.innerRectangleForce.center=new DefaultVector3(x+(width*.5),
                                                           y+(height*.5),0);
        // The half-sizes shrink by padding; for a width of 30, padding is 10 and halfWidth is 5.
        innerRectangleForce.halfWidth=0.5*width-padding;
        innerRectangleForce.halfHeight=0.5*height-padding;
        ObstacleShape steerable=new ObstacleShape(innerRectangleForce,ObstacleShape.CONTAINED,1);
        steerable.weight=1;
        activeForce=steerable;
    }
    
    private void clearForce(){
        activeForce=null;
    }
    
    @Override
    public final Vector3 apply(LayoutNode2 u,SolverContext ctx,MutableVector3 value){
        if(activeForce!=null){
            return activeForce.apply(u,ctx,value);
        }
        
        return value;
    }
}
