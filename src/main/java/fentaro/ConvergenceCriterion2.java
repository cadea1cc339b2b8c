/*
 * Contract for deciding whether a solver run has converged and for measuring its energy.
 */
package fentaro;

public interface ConvergenceCriterion2
{
    boolean isConverged(final SolverContext p0);
    
    double measureEnergy(final SolverContext p0);
}
