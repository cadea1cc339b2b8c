/*
 * doLayout runs the four stages on the same graph in a fixed order, each after the previous one
 * has finished. canLayout asks only the core layout and answers true when none is set.
 */
package fentaro;

/**
 * A layout run as a row of stages: the pre-stage prepares the graph, the core layout arranges the
 * nodes, the placer turns that arrangement into coordinates and the post-stage finishes it. A
 * stage left null is skipped.
 */
public abstract class StagedLayout implements Filter {

	Filter preStage;

	Filter placer;

	Filter postStage;

	private Filter coreLayout;

	Filter getCoreLayout() {
		return coreLayout;
	}

	void setCoreLayout(final Filter coreLayout) {
		this.coreLayout = coreLayout;
	}

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return coreLayout == null || coreLayout.canLayout(graph);
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		// The array is built on every call, so a stage replaced between runs takes effect on the
		// next run.
		final Filter[] stages = {preStage, coreLayout, placer, postStage};
		for (int i = 0; i < stages.length; i++) {
			if (stages[i] != null) {
				stages[i].doLayout(graph);
			}
		}
	}
}
