/*
 * Models a BPMN gateway drawn as a diamond, with its inner icon chosen by the BPMN_TYPE value.
 * initialize stores that value in gatewayType, sets colors, label and layout keys, and sizes the
 * node. draw and getDecoratorLayout then both branch on gatewayType, so a null or unknown type
 * gives no icon and the base decorator.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Model node representing a gateway.
 * 
 * It is graphically represented as diamond with the decorating icons as shown BPMN. 
 */
public class GatewayNode extends SwimlaneNode {
	/**
	 * Null when there is no presentation object; draw then adds no icon.
	 */
	private String gatewayType;
	
	private static FloatRect scratchBounds = new FloatRect();
	
	/**
	 * Constructor. Parameters are delegated to super-type.
	 * @param node The corresponding Node in yFiles
	 * @param presentationObject The presentation objects of the model element.
	 */
	public GatewayNode(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}

	/**
	 * Sets up the instance.
	 */
	@Override
	public void initialize() {
		super.initialize();
		
		applyIntValue(2, BpmnConstants.NODE_TYPE_KEY);
		applyNamedValue(2, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

		setFillColor(ColorConverter.rgbFromSquared(242, 242, 242));
		setStrokeColor(ColorConverter.rgbFromSquared(102,102,102));

		gatewayType = (presentationObject == null ? null : presentationObject.getObject().getFirstObjectValueName("BPMN_TYPE", "key"));

		
		label.setTextWithinWidth(getLabelText(), 100);

		updateConnection(99, -2.0);
		// With these 40x40 bounds, draw makes icons 22x22 (55%), with their corner 11 left of and
		// above the centre.
		setSize(new Size2(40, 40));
    }

	@Override
	public void getSelectionBounds(FloatRect rect) {
		applyBounds(rect);
		fillBounds(scratchBounds);
		rect.inset(-10.0f, -10.0f);
	}
	
	@Override
	public VectorPath createShape() {
		return ShapeFactory.diamond(getNodeBounds());
	}

	@Override
	public void draw(PaintAdapter paint, boolean selected){
		super.draw(paint, selected);
		// When lineColor is -1, only what super.draw painted appears and no type icon is added.
		if(lineColor == -1){
			return;
		}
		FloatRect bounds = getNodeBounds();
		MutablePoint origin = new MutablePoint(bounds.centerX(), bounds.centerY());
		Size2 size = new Size2(bounds.getWidth() * 0.55f, bounds.getHeight() * 0.55f);
		MutablePoint pos = new MutablePoint(origin.x - (size.width / 2.0f), origin.y - (size.height / 2.0f));
		// The event-based types stack two icons in the same box; the circle is drawn before the
		// overlay.
		if("BPMN_GATEWAY_TYPE__EXCLUSIV_EVENT_BASED".equals(this.gatewayType)){
			//Core: Circle
			CircleShapeFactory.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
			//Outer: Pentagon
			PentagonShape.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__PARALLEL_EVENT_BASED".equals(this.gatewayType)){
			//Core: Circle
			CircleShapeFactory.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
			//Outer: Filled Cross
			FilledCrossIcon.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__EXCLUSIV".equals(this.gatewayType)){
			//Core: Filled Cross
			Matrix m = ShapeUtils.rotationAbout(size, 45);
			FilledCrossIcon.getInstance().drawIcon(paint, pos, size, true, m, this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__INCLUSIV".equals(this.gatewayType)){
			//Core: Circle with larger line width
			CircleShapeFactory.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__PARALLEL".equals(this.gatewayType)){
			//Core: Filled Cross
			FilledCrossIcon.getInstance().drawIcon(paint, pos, size, true, new Matrix(), this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__COMPLEX".equals(this.gatewayType)){
			//Core: Vertical and rotated Cross
			//Vertical
			FilledCrossIcon.getInstance().drawIcon(paint, pos, size, true, new Matrix(), this.getFillBrush());
			//rotated
			Matrix m = ShapeUtils.rotationAbout(size, 45);
			FilledCrossIcon.getInstance().drawIcon(paint, pos, size, true, m, this.getFillBrush());
		} else if("BPMN_GATEWAY_TYPE__EVENT_BASED".equals(this.gatewayType)){
			//Core: Pentagon
			PentagonShape.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
			
			//Outer: double circle
			CircleShapeFactory.getInstance().drawIcon(paint, pos, size, false, new Matrix(), this.getFillBrush());
			// The outer circle grows by 4 in each dimension and moves 2 up and left, so it stays
			// concentric; for 22x22 it becomes 26x26.
			CircleShapeFactory.getInstance().drawIcon(paint, new MutablePoint(pos.x - 2, pos.y - 2), new Size2(size.width + 4, size.height + 4), false, new Matrix(), this.getFillBrush());
		}
	}
	
	/**
	 * Only EXCLUSIV, INCLUSIV, PARALLEL and COMPLEX change the decorator; INCLUSIV widens the
	 * stroke to 3, and COMPLEX also resets the index to 0.
	 */
	@Override
	protected Brush getDecoratorLayout() {
		Brush lw = super.getDecoratorLayout();
		if("BPMN_GATEWAY_TYPE__EXCLUSIV".equals(this.gatewayType)){
			lw.setRotation(lineColor);
		} else if("BPMN_GATEWAY_TYPE__INCLUSIV".equals(this.gatewayType)){
			lw.width = 3;
		} else if("BPMN_GATEWAY_TYPE__PARALLEL".equals(this.gatewayType)){
			lw.setRotation(lineColor);
		} else if("BPMN_GATEWAY_TYPE__COMPLEX".equals(this.gatewayType)){
			lw.setIndex(0);
			lw.setRotation(lineColor);
		}
		return lw;
	}

	/**
	 * Unlike EventNode's private method of the same name, this checks only whether the type key is
	 * BPMN_GATEWAY.
	 */
	public static boolean relinkProperty(PresentationObject bpmnUI) {
		return "BPMN_GATEWAY".equals(bpmnUI.getPresentationObjectType().getName("key"));
	}
	
}
