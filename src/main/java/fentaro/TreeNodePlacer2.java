/*
 * The constructor passes a new LayoutContext2 to setFilter and sets the orientation.
 * setLabelAvoidance rebuilds the label stage at once, while edgeLabels and treeMode take effect
 * only when updateLabelTranslator or accepts next runs. layout hands the graph to applyLayout.
 */
package fentaro;

/**
 * The generic tree layouter (LayoutContext2) with the stages of a layouter around it, as the tree
 * layouter runs it: the label stage (a LabelLayoutTranslator while label avoidance or edge labels
 * are on), the component stage outside tree mode, and the orientation stage for an orientation
 * other than 0.
 */
final class TreeNodePlacer2 extends AbstractLayouter {
	final TreeLayouter owner;
	boolean treeMode;
	boolean edgeLabels;
	boolean labelAvoidance;

	TreeNodePlacer2(TreeLayouter owner, byte orientation) {
		this.owner = owner;
		setFilter(new LayoutContext2());
		setPlacement(orientation);
		// the owner's stages have already turned the graph
		this.stageEnabled = orientation != 0;
	}

	public void setLabelAvoidance(boolean labelAvoidance) {
		this.labelAvoidance = labelAvoidance;
		updateLabelTranslator();
	}

	/**
	 * Either flag installs a new LabelLayoutTranslator; with both off the label stage is only
	 * disabled.
	 */
	public void updateLabelTranslator() {
		if (this.labelAvoidance || this.edgeLabels) {
			LabelLayoutTranslator translator = new LabelLayoutTranslator();
			translator.avoidEdgeLabels = this.labelAvoidance;
			// Avoidance both avoids and writes back edge labels, so both translator flags follow
			// it.
			translator.writeBackEdgeLabels = this.labelAvoidance;
			translator.translateEdgeLabels = this.edgeLabels;
			this.labelStage = translator;
			this.labelStageEnabled = true;
		} else {
			// The last translator stays in labelStage but is disabled; turning a flag on again
			// installs a new one.
			this.labelStageEnabled = false;
		}
	}

	@Override
	public boolean accepts(LayoutGraph graph) {
		return LayoutContext2.canLayout(graph, this.treeMode);
	}

	@Override
	public void layout(LayoutGraph graph) {
		applyLayout(graph);
	}
}
