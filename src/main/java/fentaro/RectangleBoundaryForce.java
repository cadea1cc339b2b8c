/*
 * Keeps nodes inside a rectangle in two ways. As a Force, apply pushes a node back once it leaves
 * the inner box, which is the rectangle shrunk by margin on every side; the push is straight past
 * a side and rounded past a corner. As an Updater, apply shifts every node by the offset between
 * the rectangle's centre and the layout's left and top. Every setter of position or size
 * recomputes the cached centre.
 */
package fentaro;

public final class RectangleBoundaryForce implements Updater,Force{
    private double softness=.5;
    public double margin=50;
    private double boxWidth;
    private double left;
    private double top;
    private double boxHeight;
    /**
     * These initialisers run while left, top and the sizes are still 0, so the centre starts at
     * (0, 0) until setBounds or a setter recomputes it.
     */
    private double centerX=left+(boxWidth/2.0);
    private double centerY=top+(boxHeight/2.0);
    
    public final void setBounds(double x,double y,double width,double height){
        left=x;
        top=y;
        boxWidth=width;
        boxHeight=height;
        centerX=left+(boxWidth/2.0);
        centerY=top+(boxHeight/2.0);
    }
    
    private double getMargin(){
        return margin;
    }
    
    private void setMargin(double margin){
        this.margin=margin;
    }
    
    private double getSoftness(){
        return softness;
    }
    
    private void setSoftness(double softness){
        this.softness=softness;
    }
    
    private double getHeight(){
        return boxHeight;
    }
    
    private void setHeight(double height){
        this.boxHeight=height;
        this.centerY=top+(height/2.0);
    }
    
    private double getWidth(){
        return boxWidth;
    }
    
    private void setWidth(double width){
        this.boxWidth=width;
        centerX=left+(boxWidth/2.0);
    }
    
    private double getX(){
        return left;
    }
    
    private void setX(double x){
        this.left=x;
        this.centerX=left+(boxWidth/2.0);
    }
    
    private double getY(){
        return top;
    }
    
    private void setY(double y){
        this.top=y;
        this.centerY=top+(boxHeight/2.0);
    }
    
    public RectangleBoundaryForce(){
    }
    
    public RectangleBoundaryForce(double x,double y,double width,double height,double margin){
        setBounds(x,y,width,height);
        this.margin=margin;
    }
    
    @Override
    public final Vector3 apply(LayoutNode2 u,SolverContext ctx,MutableVector3 value){
        if(boxWidth<=0||boxHeight<=0){
            return value;
        }
        
        Vector3 u_pos=u.getPosition();
        double width=boxWidth,height=boxHeight,x=centerX,y=centerY;
        x=centerX;
        y=centerY;
        // These are the half-sizes of the inner box. Example: bounds 0, 0, 500, 500 with margin 50
        // give a centre of (250, 250) and hw = hh = 200.
        double hw=(width-(2*this.margin))/2;
        double hh=(height-(2*this.margin))/2;
        double dx=x-u_pos.getX();
        double dy=y-u_pos.getY();
        
        // outside one of the corners
        if((-dx>hw)&&(-dy>hh)){
            pushOutside(u_pos.getX()-(x+hw),u_pos.getY()-(y+hh),value);
            return value;
        } else if(((dx>hw)&&(-dy>hh))){
            pushOutside(-u_pos.getX()+(x-hw),u_pos.getY()-(y+hh),value);
            value.setX(-value.getX());
            return value;
        } else if(((dx>hw)&&(dy>hh))){
            pushOutside(-u_pos.getX()+(x-hw),-u_pos.getY()+(y-hh),value);
            value.setX(-value.getX());
            value.setY(-value.getY());
            return value;
        } else if(((-dx>hw)&&(dy>hh))){
            pushOutside(u_pos.getX()-(x+hw),-u_pos.getY()+(y-hh),value);
            value.setY(-value.getY());
            return value;
        } else{
            // Past the left or right side the method returns after setting only x, leaving y and z
            // as the caller passed them. Example with the box above: x 480 and y 250 give dx -230
            // and x = (-230 + 200) / 50 = -0.6.
            if(dx>0){
                if(dx>hw){
                    value.setX((dx-hw)/margin);
                    return value;
                } else{
                    value.setX(0.0);
                }
            } else{
                if(-dx>hw){
                    value.setX((dx+hw)/margin);
                    return value;
                } else{
                    value.setX(0.0);
                }
            }
            
            if(dy>0){
                if(dy>hh){
                    value.setY((dy-hh)/margin);
                    return value;
                } else{
                    value.setY(0.0);
                }
            } else{
                if(-dy>hh){
                    value.setY((dy+hh)/margin);
                    return value;
                } else{
                    value.setY(0.0);
                }
            }
        }
        
        return value;
    }
    
    private void pushOutside(double dx,double dy,MutableVector3 value){
        double vec_x=0.0;
        double vec_y=0.0;
        // theta is how far from the corner the rounding reaches; softness 0.5 and margin 50 give
        // 25.
        double theta=softness*margin;
        
        // An overshoot mostly along one axis pushes back along that axis only. Example with theta
        // 25: dx 40 and dy 10 give 40 - 25 >= 10, so x = -0.8 and y = 0.
        if((dx-theta)>=dy){
            vec_x=(-dx/margin);
            vec_y=0.0;
        } else if((dy-theta)>=dx){
            vec_x=0.0;
            vec_y=(-dy/margin);
        } else if((dx<theta)&&(dy<theta)&&(Math.sqrt((dx*dx)+(dy*dy))<=theta)){
            vec_x=(-dx/margin);
            vec_y=(-dy/margin);
        } else{
            // near the diagonal: push along the rounded corner
            double scale=(dx+dy)/2;
            double base=scale-Math.sqrt((theta*theta)-(((dx-dy)*(dx-dy))/2))*(Math.sqrt(2)/2);
            scale=((base+theta))/(margin*theta);
            vec_x=scale*(base-dx);
            vec_y=scale*(base-dy);
        }
        
        value.setX(vec_x);
        value.setY(vec_y);
    }
    
    // moves all nodes so that the layout is centered in the rectangle
    @Override
    public final void apply(SolverContext ctx,LayoutMetrics state){
        double x=centerX;
        double y=centerY;
        // The offset is measured from state.getLeft() and getTop(). Each node then gets moveX with
        // its mass plus dx and moveY with its speed plus dy.
        double dx=x-state.getLeft();
        double dy=y-state.getTop();
        NodeIterator iter=state.graph.nodes.nodeIterator();
        
        while(iter.hasNext()){
            Node2 node=iter.current();
            Vertex2 ns=state.getVertexData(node);
            ns.moveX(ns.getMass()+dx);
            ns.moveY(ns.getSpeed()+dy);
            iter.advance();
        }
    }
}
