/*
 * Wraps an OrthogonalLayouter delegate: the delegate's core becomes this stage's core,
 * prepareLayout hands that core and a shared default LabelOffsets to the delegate, and applyLayout
 * first copies the delegate's spacing into a LayoutCore. The mirrored and labelsEnabled flags
 * decide whether a DirectedEdgeTranslator is installed and active as the filter, and the getters
 * read its flags back.
 */
package fentaro;

public final class DirectedEdgeLabelAdapter extends AbstractLayouter 
{
	/**
	 * All three keys are the same object, so any of them names one graph property.
	 */
	public static final Object edgeLayoutKey = LabelKeys.EDGE_LAYOUT_KEY;
	public static final Object offsetsKey = edgeLayoutKey;
	public static final Object OFFSET_KEY = edgeLayoutKey;
	/**
	 * Created on first use and given to the delegate as defaultNodeInfo in prepareLayout; it is
	 * the same instance, so later edits reach the delegate.
	 */
	private LabelOffsets bendPoint;
	private OrthogonalLayouter layoutDelegate;
	private double labelScale;
	private boolean mirrored;
	private boolean labelsEnabled;
	private Filter translator;

	public DirectedEdgeLabelAdapter() 
	{
		super();
		layoutDelegate = new OrthogonalLayouter();
		mirrored = false;
		labelsEnabled = false;
		translator = new DirectedEdgeTranslator();
		labelFlag = false;
		inlineLabels = layoutDelegate.inlineLabels;
		super.setFilter(layoutDelegate.layouter);
		directedFlag = layoutDelegate.directedFlag;
		DirectedEdgeLabelAdapter directedEdgeLabelLayouter = this;
		layoutDelegate.straighten = true;
		directedEdgeLabelLayouter.layoutDelegate.reduceBends = true;
		directedEdgeLabelLayouter.labelScale = 1.0;
	}

	private boolean isDirected() 
	{
		return layoutDelegate.directedFlag;
	}

	private void setDirected(boolean directed) 
	{
		layoutDelegate.directedFlag = directed;
	}

	private static LabelOffsets createBend() 
	{
		return new LabelOffsets();
	}

	private LabelOffsets getBend() 
	{
		if(bendPoint == null) 
			bendPoint = new LabelOffsets();
		return bendPoint;
	}

	private void setBend(LabelOffsets bend) 
	{
		if(bend == null) throw new NullPointerException();
		bendPoint = bend;
	}

	private void setLabelsEnabled(boolean alignLabels) 
	{
		labelsEnabled = alignLabels;
		mirrored = mirrored;
		DirectedEdgeLabelAdapter directedEdgeLabelLayouter;
		// With both flags off the translator is only deactivated; the filter field keeps its
		// value.
		if((!(directedEdgeLabelLayouter = this).mirrored && !directedEdgeLabelLayouter.labelsEnabled)) {
			directedEdgeLabelLayouter.filterActive = false;
			return;
		}
		directedEdgeLabelLayouter.filter = directedEdgeLabelLayouter.translator;
		Filter f;
		// mirrored drives enabled and flipEnabled together and labelsEnabled drives
		// translatorFlag; e.g. labels on with mirroring off leaves the translator active with
		// enabled false.
		if((f = directedEdgeLabelLayouter.filter) instanceof LabelLayoutTranslator) {
			((LabelLayoutTranslator)f).enabled = directedEdgeLabelLayouter.mirrored;
			((LabelLayoutTranslator)f).flipEnabled = directedEdgeLabelLayouter.mirrored;
			((LabelLayoutTranslator)f).translatorFlag = directedEdgeLabelLayouter.labelsEnabled;
		}
		directedEdgeLabelLayouter.filterActive = true;
	}

	private boolean isTranslatorLabelled() 
	{
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
			return ((LabelLayoutTranslator)f).translatorFlag;
		// A filter that is not a LabelLayoutTranslator cannot hold the flag, so a set flag here
		// means the state and the filter disagree.
		if(labelsEnabled) throw new IllegalStateException("No LabelLayoutTranslator registered");
		return false;
	}

	private void setMirrored(boolean alignLabels) 
	{
		mirrored = alignLabels;
		if(!mirrored && !labelsEnabled) {
			filterActive = false;
			return;
		}
		filter = translator;
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
		{
			((LabelLayoutTranslator)f).enabled = mirrored;
			((LabelLayoutTranslator)f).flipEnabled = mirrored;
			((LabelLayoutTranslator)f).translatorFlag = labelsEnabled;
		}
		filterActive = true;
	}

	private boolean isMirroredOn() 
	{
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
		{
			// Both fields must be true; the setters always write them together.
			if(((LabelLayoutTranslator)f).enabled && ((LabelLayoutTranslator)f).flipEnabled) return true;
			return false;
		}
		if(mirrored) throw new IllegalStateException("No LabelLayoutTranslator registered");
		return false;
	}

	private void resetScale() 
	{
		layoutDelegate.straighten = true;
		layoutDelegate.reduceBends = true;
		labelScale = 1.0;
	}

	private double getScale() 
	{
		return labelScale;
	}

	private void setLabelPosition(int alignment) 
	{
		// This int becomes the delegate's spacing, which applyLayout copies into both the node and
		// edge spacing of a LayoutCore core.
		layoutDelegate.spacing = alignment;
	}

	@Override
	public final void setFilter(Filter filter) 
	{
		super.setFilter(filter);
	}

	private int getLabelPosition() 
	{
		return layoutDelegate.spacing;
	}

	@Override
	public final boolean canLayout(LayoutGraph graph) 
	{
		return true;
	}

	@Override
	protected final void prepareLayout(LayoutGraph graph) 
	{
		OrthogonalLayouter orthogonalLayouter;
		DirectedEdgeLabelAdapter graphAlias = this;
		if(bendPoint == null) 
			graphAlias.bendPoint = new LabelOffsets();
		(orthogonalLayouter = graphAlias.layoutDelegate).defaultNodeInfo = graphAlias.bendPoint;
		graphAlias.layoutDelegate.setFilter(layouter);
		graphAlias.layoutDelegate.prepareLayout(graph);
	}

	@Override
	public final void applyLayout(LayoutGraph graph) 
	{
		// Any other core keeps its own spacing.
		if(layouter instanceof LayoutCore) 
		{
			LayoutCore core;
			(core = (LayoutCore)layouter).nodeSpacing = layoutDelegate.spacing;
			core.edgeSpacing = layoutDelegate.spacing;
		}
		super.applyLayout(graph);
	}
}
