/*
 * Configures a layouter whose primary force wraps NodeRepulsionForce in an ObstacleShape switched
 * to repulsion mode. It also requires NodeGridFeature on the layouter.
 */
package fentaro;

public final class NodeRepulsionLayouter extends ForceConfig
{
    public NodeRepulsionLayouter() {
        this.primaryForce = new ObstacleShape(new ForceCalculator(new NodeRepulsionForce()), ObstacleShape.DEFAULT_MODE, 50.0);
        this.primaryForce.setMode(ObstacleShape.REPULSION_MODE);
        this.secondaryForce.setMode(ObstacleShape.DEFAULT_MODE);
    }
    
    @Override
    final Force createPrimaryKind() {
        // The cast expects the inherited factory to return a NodeRepulsionForce; any other type
        // throws ClassCastException.
        return new ForceCalculator((NodeRepulsionForce)super.createPrimaryKind());
    }
    
    @Override
    protected final void configure(final OrganicLayouter organicLayouter) {
        super.configure(organicLayouter);
        this.requireFeature(organicLayouter, NodeGridFeature.class);
    }
}
