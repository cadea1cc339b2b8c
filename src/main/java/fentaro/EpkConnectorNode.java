/*
 * Draws a process-chain connector as a grey diamond with a symbol chosen by the model's connector
 * type: a circle for OR, a cross for AND, and a cross rotated 45° for any other value. initialize
 * reads the type once and fixes a 40×40 auto-sized node. draw paints the diamond through the
 * superclass and then the symbol on top.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Repräsentiert einen Connector in einer Ereignisgesteuerten Prozesskette, also einen Knopen der mehrere Kanten
 * akkumuliert.
 */
public class EpkConnectorNode extends ConnectorRenderer2 {
	private String connectorType;
	
	public EpkConnectorNode(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	
	@Override
	public final void initialize() {
		super.initialize();
		applyNamedValue(2, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		applyNamedValue(2, BpmnConstants.NODE_TYPE_DPKEY);
		setFillColor(ColorConverter.rgbFromSquared(163f, 163f, 163f));
		setStrokeColor(ColorConverter.rgbFromSquared(65f, 65f, 65f));
		
		if(object != null) {
			// Without a model object the type is the empty string, which falls to the
			// rotated-cross branch in draw.
			connectorType = object.getObject().getFirstObjectValueName("EPK_CONNECTOR_TYPE", "key");
		} else {
			connectorType = "";
		}
		
		label.setDefaultSize(getKey(), 75f);
		
		float halfIconSize = 40f;
		setSize(new Size2(halfIconSize,halfIconSize));
		updateConnection(255, -2.0);
		
		setAutoSize(true);
	}
	
	@Override
	public final VectorPath getShape() {
		return ShapeFactory.diamond(getViewBounds());
	}
	

	@Override
	public final Brush getBrush() {
		Brush result = super.getBrush();

		"EPK_CONNECTOR_TYPE_AND".equals(connectorType);
		result.setRotation(lineColor);
		
		return result;
	}

	@Override
	public final void draw(PaintAdapter graphics, boolean selected) {
		super.draw(graphics, selected);
		FloatRect bounds = getViewBounds();
		MutablePoint center = new MutablePoint(
			bounds.centerX(), 
			bounds.centerY());
		// The symbol is 55% of the bounds and centred: for 40×40 bounds it is 22×22, drawn from
		// the centre minus 11 on each axis.
		Size2 iconSize = new Size2(bounds.getWidth()*0.55f, bounds.getHeight()*0.55f);
		MutablePoint point = new MutablePoint(
			center.x - iconSize.width / 2f, 
			center.y - iconSize.height / 2f);
		
		if("EPK_CONNECTOR_TYPE_OR".equals(connectorType)) {
			// Each symbol is painted with the brush returned by this node's getBrush.
			CircleShapeFactory.getInstance().drawIcon(graphics, point, iconSize, false, new Matrix(), this.getBrush());
			
		} else if("EPK_CONNECTOR_TYPE_AND".equals(connectorType)) {
			FilledCrossIcon.getInstance().drawIcon(graphics, point, iconSize, true, new Matrix(), this.getBrush());
		
		} else {
			Matrix transform = ShapeUtils.rotationAbout(iconSize, 45f);
			FilledCrossIcon.getInstance().drawIcon(graphics, point, iconSize, true, transform, this.getBrush());
		}
	}

	public static boolean isConnector(PresentationObject object) {
		return "EPK_CONNECTOR".equals(object.getPresentationObjectType().getName("key"));
	}
}
