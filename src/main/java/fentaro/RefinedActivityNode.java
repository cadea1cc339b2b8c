package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

/**
 * Model node of an activity that renders its refined presentation nested inside itself.
 * <p>
 * The content is created by {@link #createContent(PresentationObject, AttributeHolder)}, which delegates
 * to RendererFactory.
 */
public class RefinedActivityNode extends BpmnActivityNode {
	private Layouter2 content;

	public RefinedActivityNode(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}

	@Override
	public void draw(PaintAdapter paint, boolean selected) {
		super.draw(paint, selected);
		if(content != null){
			paint.save();
			// The nested diagram is drawn from the node's layout top left, so its coordinates are
			// relative to the node.
			FloatRect cb = getLayoutBounds();
			// render the nested diagram relative to the node's layout origin
			paint.moveTo(cb.left, cb.top);
			this.content.render(paint);
			paint.startPath();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Content is null when the activity was never expanded.
		if(content != null) content.clearLayers();
	}

	/**
	 * Checks if the content has to be created and creates the corresponding DiagramController.
	 * <p>
	 * The called method is located in RendererFactory.
	 * @return null if there is no expanded (sub-)Presentation that should be rendered; otherwise the result of RendererFactory.applyPresentationType(..)
	 */
	public static Layouter2 createContent(PresentationObject presentationObject, AttributeHolder parameters) {
		Presentation applied = presentationObject.getObject().getFirstPresentationValue("BPMN_REFINEMENT", "key");
		// The refinement must exist and must not be the presentation this object already lives in,
		// so a presentation is never rendered inside itself.
		if(applied != null && applied != presentationObject.getPresentation()){
			Boolean expanded = presentationObject.getObject().getFirstBooleanValue("BPMN_ACTIVITY__EXPANDED", "key");
			// A missing expanded flag is treated as collapsed.
			if(expanded != null && expanded){
				ChangeLog changelog = new ChangeLog();
				return RendererFactory.applyPresentationType(null, applied, parameters, false);
			}
		}
		return null;
	}
	
	/**
	 * Sets the nested content and adapts the styling of the node to it.
	 * @param content The nested diagram, or null.
	 */
	public void setContent(Layouter2 content){
		this.content = content;
		if(this.content != null){
			this.content.relayout();
			FloatRect cb = content.getBounds();
			// This pads the node 60 beyond the nested bounds. For example, 200x100 content gives a
			// 260x160 node.
			setSize(new Size2(cb.getWidth() + 60, cb.getHeight() + 60));
			setFillColor(-1);
			setStrokeColor(ColorConverter.rgbFromSquared(55, 96, 146));
			
			label.outlineColor = 0;
			label.setTextColor(ColorConverter.contrastColor(Integer.valueOf(fillColor)).intValue());
			label.setVerticalPlacement(VerticalPlacement.BELOW);
			((NodeMap) node.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY")).setInt(node, 8);
		} else {
			// Without content the node shrinks to the label's preferred size and uses layouter
			// type 3 instead of 8.
			setSize(label.getPreferredSize());
			setFillColor(ColorConverter.rgbFromSquared(225, 235, 247));
			setStrokeColor(ColorConverter.rgbFromSquared(55, 96, 146));
			
			label.outlineColor = fillColor;
			label.setTextColor(ColorConverter.contrastColor(Integer.valueOf(fillColor)).intValue());
			label.setVerticalPlacement(VerticalPlacement.CENTER);
			((NodeMap) node.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY")).setInt(node, 3);
		}
	}
}
