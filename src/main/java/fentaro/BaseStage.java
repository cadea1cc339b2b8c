package fentaro;

/**
 * Abstract class to represent a stage of the labeling algorithm.
 * Descendants implement the apply() and reset() methods.
 */
abstract class BaseStage {
    public static final int KIND_FIRST = 0;

    public static final int KIND_SECOND = 1;

    protected int index;

    private int priority;

    /**
     * This stays null until setRegion is called, so getRegion can return null.
     */
    protected LinkedNodeList region;

    /**
     * Whether this stage is enabled.
     */
    boolean enabled;

    /**
     * Creates a new, disabled stage with the given priority.
     * @param priority
     */
    public BaseStage(int priority) {
        this.priority = priority;
        // Stages start disabled. ActiveFirstComparator reads the enabled field directly, so a new
        // stage sorts with the disabled nodes.
        enabled = false;
    }

    private int getPriority() {
        return priority;
    }

    public final LinkedNodeList getRegion() {
        return region;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param region the region to set
     */
    final void setRegion(LinkedNodeList region) {
        this.region = region;
    }

    /**
     * Applies this stage to the given graph.
     * @param graph the graph
     */
    public abstract void apply(LayoutGraph graph);

    /**
     * Resets this stage.
     */
    public abstract void reset();
}
