/*
 * Every method is a default, so an implementation overrides only what its kind of algorithm needs.
 */
package fentaro;

/**
 * A layout algorithm that runs on a whole layout graph: canLayout tells whether it can handle the
 * graph, doLayout computes and writes the new coordinates.
 * <p>
 * A step of the orthogonal layout (planarization, embedding) works on the planar representation
 * of the graph instead: it is given the representation (layout or setInfo), runs (runLayout or
 * run) and releases what it keeps (cleanup). Each pair of names leads to the other; an
 * implementation defines one name of each pair.
 */
public interface LayoutAlgorithm {
    /** Whether it can lay out the graph; a step of the orthogonal layout never runs on its own. */
    default boolean canLayout(LayoutGraph graph) {
        return false;
    }

    default void doLayout(LayoutGraph graph) {
        // Reached only when doLayout is not overridden; the message names the concrete class.
        throw new UnsupportedOperationException(getClass().getName() + " runs on a planar representation");
    }

    /** Gives a step the planar representation it works on. */
    default void layout(Flags2 info) {
        // layout and setInfo call each other, so at least one must be overridden; otherwise a call
        // recurses until a StackOverflowError.
        setInfo(info);
    }

    default void setInfo(Flags2 info) {
        layout(info);
    }

    /** Runs a step on the representation it was given. */
    default void runLayout() {
        // The same pairing holds here: run or runLayout() must be overridden.
        run();
    }

    default void run() {
        runLayout();
    }

    /** Releases what a step keeps of its last run; a step that keeps nothing has nothing to do. */
    default void cleanup() {
    }

    /** Lays out the graph, as doLayout. */
    default void runLayout(LayoutGraph graph) {
        // Overload taking a graph, unlike runLayout(), which takes no argument and calls run.
        doLayout(graph);
    }
}
