/*
 * Holds fields that subclass steps fill in and share. Only key is given a value here, DATA_KEY;
 * every other field starts out null.
 */
package fentaro;

/**
 * Shared state of the port assignment steps of the orthogonal layout: the planar embedding being
 * laid out and its layout graph, the per-edge data the step spreads over edge chains, the key of
 * the step's scratch data on the graph, and the anchor point found first.
 */
public class PortAssignmentBase {
	public static final Object DATA_KEY = "PortAssignmentBase.DATA_KEY";

	protected Flags2 layoutContext;
	protected LayoutGraph layoutGraph;
	protected PropertyStore edgeData;
	protected Object key = DATA_KEY;
	protected PropertyReader scratch;
	protected Object anchor;

	public PortAssignmentBase() {
	}
}
