/*
 * Read-only view of one node's layout state: its position and force, physical quantities such as
 * mass, charge, radius and damping, the pinned, fixed and hidden flags, and its graph node.
 */
package fentaro;

public interface LayoutNode2
{
    Vector3 getPosition();
    
    double getMass();
    
    double getSpeed();
    
    double getWeight();
    
    double getKineticEnergy();
    
    double getPotential();
    
    double getDisplacement();
    
    Vector3 getForce();
    
    double getCharge();
    
    double getRadius();
    
    double getMaxSpeed();
    
    double getTemperature();
    
    double getDamping();
    
    Node2 getGraphNode();
    
    boolean isPinned();
    
    LayoutNode2 getClone();
    
    double getInertia();
    
    double getStiffness();
    
    boolean isFixed();
    
    boolean isHidden();
}
