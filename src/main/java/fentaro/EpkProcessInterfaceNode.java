/*
 * Renders a process-chain process interface as a grey rounded rectangle sized from its label's
 * 100×50 default size, with label text contrasting the fill.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Repräsentiert eine Prozessschnittstelle in einer ereignisgesteuerten Prozesskette.
 */
public class EpkProcessInterfaceNode extends EpkElement {
	public EpkProcessInterfaceNode(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	
	@Override
	public final void initialize() {
		super.initialize();

		applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		setFillColor(ColorConverter.rgbFromSquared(235f, 235f, 235f));
		setStrokeColor(ColorConverter.rgbFromSquared(122f, 122f, 122f));
		
		setAutoSize(true);
		label.setDefaultSize(getKey(), new Size2(100f,50f));
		
		// The contrast colour is derived from the fill set above, so the fill must be assigned
		// first.
		label.setColor(ColorConverter.contrastColor(fillColor));

		// Read after setDefaultSize, so the node adopts the label's size.
		Size2 size = label.getDefaultSize();
		
		setSize(size);		
	}

	
	@Override
	public final VectorPath getShape() {
		return ShapeFactory.roundedRect(getViewBounds(), 5f);
	}


    /**
     * Liefert, ob dieses Modellelement eine Prozessschnittstelle ist.
     */
    public static boolean findIncoming(PresentationObject object) {
        // Matches only the type key EPK_PROCESS_INTERFACE.
        return "EPK_PROCESS_INTERFACE".equals(object.getPresentationObjectType().getName("key"));
    }
}
