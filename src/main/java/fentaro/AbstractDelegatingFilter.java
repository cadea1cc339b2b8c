package fentaro;

/**
 * base implementation of {@link Filter} that may forward to a delegate.
 */
public abstract class AbstractDelegatingFilter implements Filter {
    /**
     * This may be null; apply then does nothing and accept returns true.
     */
    private Filter filter;

    /**
     * construct a new filter instance without a delegate.
     */
    public AbstractDelegatingFilter() {
        filter = null;
    }

    /**
     * construct a new filter instance and set the filter to delegate to.
     * @param delegate the filter to delegate to.
     */
    public AbstractDelegatingFilter(Filter delegate) {
        filter = delegate;
    }

    /**
     * set the filter to delegate to. 
     * @param filter the filter to delegate to.
     */
    @Override
    public void setDelegate(Filter filter) {
        this.filter = filter;
    }

    /**
     * get the filter to delegate to.
     * @return the delegate, or null if none is set.
     */
    @Override
    public Filter getDelegate() {
        return filter;
    }

    /**
     * Passes the graph to the delegate, if one is set.
     * @param graph the graph to pass on.
     */
    public void apply(LayoutGraph graph) {
        // Read once into a local, so the null check and the call use the same delegate even if
        // setDelegate runs in between.
        Filter delegate = filter;
        if (delegate != null) {
            delegate.apply(graph);
        }
    }

    /**
     * Asks the delegate whether it accepts the graph.
     * @param graph the graph to check.
     * @return the delegate's answer, or true if no delegate is set.
     */
    public boolean accept(LayoutGraph graph) {
        // Read once, as in apply.
        Filter delegate = filter;
        if (delegate != null) {
            return delegate.accept(graph);
        } else {
            return true;
        }
    }

    /**
     * Runs the core layouter, if there is one.
     */
    protected void applyCore(LayoutGraph graph) {
        Filter delegate = filter;
        if (delegate != null) {
            delegate.apply(graph);
        }
    }

    protected void applyCoreLayout(LayoutGraph graph) {
        applyCore(graph);
    }

    /**
     * Whether the core layouter can lay out the graph; true without one.
     */
    protected boolean delegateCanLayout(LayoutGraph graph) {
        Filter delegate = filter;
        return delegate == null || delegate.accept(graph);
    }
}
