/*
 * Configured through its setters with forces, applier and step rule, then driven by one step call
 * per iteration.
 */
package fentaro;

import java.util.List;

/**
 * Moves the nodes for one iteration of the organic layouter by the given forces.
 */
interface Scheduler2 {
    void step(SolverContext context);

    void setItems(List forces);

    void setLayoutConfig(NodeForceApplier applier);

    void setStepRule(InitialPlacer rule);

    void reset();
}
