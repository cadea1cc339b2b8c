/*
 * Base for post-processing steps that need both the ThrottledLayouter holding node layout state
 * and the LayoutGraph being laid out. The constructor rejects a null for either one.
 */
package fentaro;

public abstract class Layouter {

        protected ThrottledLayouter layouter;
        protected LayoutGraph graph;

        protected Layouter(ThrottledLayouter layouter, LayoutGraph graph) {
            if (graph == null) {
                throw new IllegalArgumentException("LayoutGraph must not be null");
            }
            if (layouter == null) {
                throw new IllegalArgumentException("Layouter must not be null");
            }
            this.layouter = layouter;
            this.graph = graph;
        }

}
