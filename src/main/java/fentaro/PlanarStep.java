/*
 * Callers are expected to call setInfo before run, and to call cleanup only once the whole layout
 * has finished.
 */
package fentaro;

/**
 * A step of the planar layout pipeline that works on an embedding: setInfo hands it the
 * embedding, run does the work, cleanup undoes what the step left in the embedding once the
 * layout is done. As a LayoutAlgorithm it serves wherever the pipeline takes a step.
 */
public interface PlanarStep extends LayoutAlgorithm {
    void setInfo(Flags2 info);

    void run();

    void cleanup();
}
