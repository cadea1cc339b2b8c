package fentaro;

/**
 * A layout algorithm that runs on a whole layout graph: canLayout tells whether it can handle the
 * graph, doLayout computes and writes the new coordinates.
 */
public interface LayoutAlgorithm {
    boolean canLayout(LayoutGraph graph);

    void doLayout(LayoutGraph graph);
}
