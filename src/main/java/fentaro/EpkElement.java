package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Basis für die strukturierten Knoten einer ereignisgesteuerten Prozesskette.
 */
public class EpkElement extends PropertySwapTool {
	public EpkElement(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	

	/**
	 * Liefert den Schlüssel der eingehenden Verbindungen.
	 */
	@Override
	public final String getForwardKey() {
		return "EPK_PT_INCOMING";
	}

	/**
	 * Liefert den Schlüssel der ausgehenden Verbindungen.
	 */
	@Override
	public final String getBackwardKey() {
		return "EPK_PT_OUTGOING";
	}
	
	@Override
	public final String getSwapPropertyName() {
		return "EPK_PT_DRAIN";
	}

	/**
	 * Liefert das Knotenmodell, das für dieses Objekt als Ausgang betrachtet wird.
	 */
	@Override
	public final PresentationObject getNext(PresentationObject object) {
		// Follows the EPK_PT_SOURCE role, the same key ControlFlowEdge uses for its source object.
		return ConnectorRenderer.findDestination("EPK_PT_SOURCE", object);
	}

	/**
	 * Liefert das Knotenmodell, das für dieses Objekt als Eingang betrachtet wird.
	 */
	@Override
	public final PresentationObject getPrevious(PresentationObject object) {
		// Follows the EPK_PT_DRAIN role, the same key ControlFlowEdge uses for its target object.
		return ConnectorRenderer.findDestination("EPK_PT_DRAIN", object);
	}

	@Override
	public final String computeViewBounds() {
		// Returns the type key that ControlFlowEdge.isControlFlow tests.
		return "EPK_CONTROL_FLOW";
	}

	@Override
	public final String computeModelBounds() {
		return "EPK_PT_SOURCE";
	}
	
	/**
	 * Liefert, ob dieses Modellelement verknüpft werden darf
	 * (es wird immer true geliefert).
	 */
	@Override
	public final boolean isLinkable(PresentationObject object) {
		return true;
	}
}
