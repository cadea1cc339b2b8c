/*
 * Runs a force-directed layout in two phases. start builds the LayoutMetrics state and the
 * SolverContext, optionally scatters nodes at random, applies edge defaults, runs the initial
 * stages and then the initializers, and primes the scheduler with the forces. finish loops over
 * isConverged, prepareStep, scheduler.step and afterStep until the stop criterion holds, runs the
 * final stages, and copies each vertex's x and y back to the graph. The protected steps are hooks
 * a subclass can override. layout calls start and then finish, and finish assumes start ran on the
 * same graph.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Force-directed layouter: nodes repel each other, edges pull their ends together, and the nodes
 * move by the sum of the forces step by step until the stop criterion holds. Stages run on the
 * layout state at the start (initial stages, then initializers), before each step (iteration
 * stages) and at the end (final stages).
 */
public class OrganicLayouter {
    /** Data provider key: preferred length (int) of each edge. */
    public static final Object LAYOUT_KEY = "OrganicLayouter.PREFERRED_EDGE_LENGTH";

    /**
     * Both fields stay null until start runs, so getLayoutContext returns null before the first
     * layout.
     */
    LayoutMetrics graphState;
    SolverContext context;
    ConvergenceCriterion2 stopCriterion;
    final List forces;
    final List iterationStages;
    final List initialStages;
    final List finalStages;
    final List initializers;
    final List layoutStages;
    Scheduler2 scheduler;
    double minimumDistance;
    double maximumDistance;
    boolean incremental;
    boolean randomInitialPositions;
    /**
     * Passed to the SolverContext, whose random source drives the initial scatter.
     */
    private final boolean seeded;

    /**
     * @param seeded true: a fixed random seed, so the same input gives the same layout.
     */
    public OrganicLayouter(final boolean seeded) {
        this.seeded = seeded;
        this.forces = new ArrayList();
        this.iterationStages = new ArrayList();
        this.initialStages = new ArrayList();
        this.finalStages = new ArrayList();
        this.initializers = new ArrayList();
        this.layoutStages = new ArrayList();
        // Defaults: minimumDistance and maximumDistance are both 50, initial positions are random,
        // and the layout is not incremental. Callers change the package-private fields before
        // calling layout.
        this.stopCriterion = new ConvergenceCriterion();
        this.scheduler = new RandomSwapStrategy();
        this.minimumDistance = 50;
        this.maximumDistance = 50;
        this.randomInitialPositions = true;
    }

    public final void addForce(final Force force) {
        this.forces.add(force);
    }

    public final void removeForce(final Force force) {
        this.forces.remove(force);
    }

    public final void addInitialStage(final Updater stage) {
        this.initialStages.add(stage);
    }

    public final void removeInitialStage(final Updater stage) {
        this.initialStages.remove(stage);
    }

    public final void addInitializer(final Updater stage) {
        this.initializers.add(stage);
    }

    public final void addIterationStage(final Updater stage) {
        this.iterationStages.add(stage);
    }

    public final void addFinalStage(final Updater stage) {
        this.finalStages.add(stage);
    }

    public final void removeFinalStage(final Updater stage) {
        this.finalStages.remove(stage);
    }

    public final void addLayoutStage(final AbstractLayoutStage stage) {
        this.layoutStages.add(stage);
        // The stage is installed right away, so it can change this layouter's lists and fields
        // before layout runs.
        stage.install(this);
    }

    public final SolverContext getLayoutContext() {
        return this.context;
    }

    /** Lays out the graph: sets up the state, runs the steps, writes the node centres back. */
    public final void layout(final LayoutGraph graph) {
        this.start(graph);
        this.finish(graph);
    }

    /**
     * Builds the layout state: node positions (random unless incremental or kept), initial stages,
     * initializers.
     */
    protected void start(final LayoutGraph graph) {
        this.graphState = new LayoutMetrics(graph, this.minimumDistance);
        this.context = new SolverContext(this.graphState, this, this.seeded);
        final LayoutGraph g = graph;
        if (this.randomInitialPositions && !this.incremental) {
            // Nodes are spread over a square whose side grows with the square root of the node
            // count. For example, 15 nodes with graphState.mean 10 give sqrt(16) * 10 * 2 = 80.
            final double side = Math.sqrt(g.nodes.count + 1) * this.graphState.mean * 2;
            for (NodeCursor nc = g.nodes(); nc.hasCurrent(); nc.advance()) {
                final Vertex2 v = this.graphState.getVertexData(nc.current());
                v.moveTo(this.context.random.nextDouble() * side, this.context.random.nextDouble() * side, 0);
            }
        }
        final EdgeDefaultsApplier lengths = new EdgeDefaultsApplier(this);
        lengths.apply(this.context, this.graphState);
        // Run after positions and edge lengths are set and before any stage, so the stages see a
        // state consistent with both.
        this.graphState.update();
        this.runStages(this.initialStages);
        this.runInitializers();
        // The scheduler is configured only after the initializers ran, so forces added by a stage
        // during start are included.
        this.scheduler.setItems(this.forces);
        this.scheduler.setLayoutConfig(new DistanceForce());
        this.scheduler.setStepRule(new AdaptiveStepModel());
        this.scheduler.reset();
    }

    /** Runs the steps until converged, then the final stages, and writes the node centres back. */
    protected void finish(final LayoutGraph graph) {
        // Does nothing unless start built the state for this very graph. Calling finish alone, or
        // with another graph, leaves the graph unchanged.
        if (this.graphState == null || this.graphState.graph != graph) {
            return;
        }
        int step = 0;
        // The criterion is checked before every step, including the first, so a state that is
        // already converged runs no step at all.
        while (!this.isConverged()) {
            this.prepareStep(step);
            this.scheduler.step(this.context);
            this.afterStep();
            step++;
        }
        this.runStages(this.finalStages);
        for (NodeCursor nc = graph.nodes(); nc.hasCurrent(); nc.advance()) {
            final Node2 n = nc.current();
            final Vertex2 v = this.graphState.getVertexData(n);
            // Only x and y are written back. The z coordinate of the vertex positions is dropped.
            graph.setCenter(n, v.position.getX(), v.position.getY());
        }
    }

    protected boolean isConverged() {
        return this.stopCriterion.isConverged(this.context);
    }

    /** Sets the iteration and progress, and runs the iteration stages. */
    protected void prepareStep(final int step) {
        this.context.iteration = step;
        // progress is taken from the criterion's energy measure before the iteration stages run,
        // so those stages see this step's value.
        this.context.progress = this.stopCriterion.measureEnergy(this.context);
        this.runStages(this.iterationStages);
    }

    protected void afterStep() {
        this.graphState.endStep();
    }

    protected final void runInitializers() {
        this.runStages(this.initializers);
    }

    private void runStages(final List stages) {
        // Stages run in the order they were added, each applied to the shared context and state.
        for (int i = 0; i < stages.size(); i++) {
            ((Updater) stages.get(i)).apply(this.context, this.graphState);
        }
    }
}
