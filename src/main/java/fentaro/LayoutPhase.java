package fentaro;

/**
 * A phase run over a layered graph, with or without a LayoutStep3 passed as a progress listener.
 */
public interface LayoutPhase {
	void apply(LayoutGraph graph, EdgeVertexMapper mapper, LayerList placement);
	void applyWithListener(LayoutGraph graph, EdgeVertexMapper mapper, LayerList placement, LayoutStep3 progressListener);
}
