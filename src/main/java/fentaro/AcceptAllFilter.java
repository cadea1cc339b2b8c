package fentaro;

/**
 * A {@link Filter} instance that accepts all LayoutGraph instances that are handed to
 * the canExecute method and does nothing in its layout method.
 */
final class AcceptAllFilter implements Filter {

    private AcceptAllFilter() {
        super();
    }

    /**
     * Allows creation from other classes of this package.
     */
    AcceptAllFilter(byte b) {
        this();
    }

    /**
     * Accepts all layout graphs.
     *
     * @param graph the graph to check.
     * @return true in any case.
     */
    @Override
    public final boolean canExecute(LayoutGraph graph) {
        return true;
    }

    /**
     * Does nothing.
     *
     * @param graph the graph to lay out.
     */
    @Override
    public final void layout(LayoutGraph graph) {
        // nothing to be done here.
    }

}
