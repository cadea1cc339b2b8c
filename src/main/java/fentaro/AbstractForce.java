/*
 * Holds the repulsive flag that force subclasses read directly to choose the sign of their result.
 * It defaults to true unless a constructor is given false.
 */
package fentaro;

public abstract class AbstractForce implements Force
{
    protected boolean repulsive;
    
    protected AbstractForce() {
        this.repulsive = true;
    }
    
    protected AbstractForce(final boolean repulsive) {
        this.repulsive = true;
        this.repulsive = repulsive;
    }
    
    private void setRepulsive() {
        this.repulsive = true;
    }
    
    private void clearRepulsive() {
        this.repulsive = false;
    }
    
    private boolean isRepulsive() {
        return this.repulsive;
    }
    
    private boolean isNotRepulsive() {
        return !this.repulsive;
    }
}
