/*
 * Renders a process-chain function as a rounded rectangle sized from its label. It carries an
 * optional EpkObjectGroup in bundle, which is drawn and refreshed together with it. When bundle is
 * set, draw and refreshBounds handle the group before the function itself.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Repräsentiert eine Funktion in einer ereignisgesteuerten Prozesskette.
 * Eine zugeordnete {@link EpkObjectGroup} wird zusammen mit der Funktion gezeichnet.
 */
public class EpkFunctionNode extends EpkElement {
	/**
	 * Null when the function has no attached objects; draw and refreshBounds then skip the group.
	 */
	public EpkObjectGroup bundle;
	
	public EpkFunctionNode(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	
	private EpkObjectGroup getDiagram() {
		return bundle;
	}
	
	private void setBundle(EpkObjectGroup bundle) {
		this.bundle = bundle;
	}
	
	private Iterable<PresentationObject> getSize() {
		return object.getConnections("EPK_PT_LEFT", "key");
	}
	private Iterable<PresentationObject> getLabel() {
		return object.getConnections("EPK_PT_RIGHT", "key");
	}
	
	@Override
	public final void initialize() {
		super.initialize();

		applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		setFillColor(ColorConverter.rgbFromSquared(205f, 249f, 50f));
		setStrokeColor(ColorConverter.rgbFromSquared(116f, 201f, 38f));
		
		setAutoSize(true);
		label.setDefaultSize(getKey(), new Size2(100f,50f));
		
		label.setColor(ColorConverter.contrastColor(fillColor));

		Size2 size = label.getDefaultSize();
		
		setSize(size);		
	}
	

	@Override
	public final VectorPath getShape() {
		return ShapeFactory.roundedRect(getViewBounds(), 5f);
	}

	@Override
	public final void draw(PaintAdapter graphics, boolean selected) {
		if(bundle != null) {
			// The group goes first, so its connecting lines lie beneath the function shape that
			// super.draw paints.
			bundle.draw(graphics, selected);
		}
		
		super.draw(graphics, selected);
	}

	@Override
	public final void refreshBounds() {
		if(bundle != null) bundle.refreshBounds();
		super.refreshBounds();
	}

    /**
     * Liefert, ob dieses Modellelement eine Funktion ist.
     */
    public static boolean findIncoming(PresentationObject object) {
        // Same EPK_FUNCTION key test as EpkObjectGroup.findIncoming.
        return "EPK_FUNCTION".equals(object.getPresentationObjectType().getName("key"));
    }
}
