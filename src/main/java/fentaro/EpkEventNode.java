/*
 * Renders a process-chain event as a flat hexagon sized from its label's 100×50 default size, with
 * label text in a colour contrasting the fill.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Repräsentiert ein Ereignis in einer ereignisgesteuerten Prozesskette.
 */
public class EpkEventNode extends EpkElement {
	public EpkEventNode(Node2 graph, PresentationObject object) {
		super(graph, object);
	}

	@Override
	public final void initialize() {
		super.initialize();

		applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		setFillColor(ColorConverter.rgbFromSquared(244f, 201f, 45f));
		setStrokeColor(ColorConverter.rgbFromSquared(187f, 104f, 28f));
		
		setAutoSize(true);
		label.setDefaultSize(getKey(), new Size2(100f,50f));
		
		label.setColor(ColorConverter.contrastColor(fillColor));

		// Read after setDefaultSize, so the node takes the size just set on the label.
		Size2 size = label.getDefaultSize();
		
		setSize(size);
	}
		

	@Override
	public final VectorPath getShape() {
		return ShapeFactory.hexagonFlat(getViewBounds());
	}


    /**
     * Liefert, ob dieses Modellelement ein Ereignis ist.
     */
    public static boolean findIncoming(PresentationObject object) {
        // Matches only the type key EPK_EVENT; object must be non-null.
        return "EPK_EVENT".equals(object.getPresentationObjectType().getName("key"));
    }
}
