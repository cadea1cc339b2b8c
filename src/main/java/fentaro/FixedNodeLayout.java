package fentaro;

import java.util.HashSet;

/**
 * Runs the delegate layout, then translates the whole graph so the anchor of the nodes marked
 * under fixedNodeKey returns to where it was before the delegate ran.
 */
public final class FixedNodeLayout extends AbstractDelegatingFilter 
{
	/**
	 * Data provider key that marks the nodes whose position should stay fixed.
	 */
	public static final Object fixedNodeKey = "y.layout.FixNodeLayoutStage.FIXED_NODE_DPKEY";
	private byte policy = POLICY_CORNER;
	private boolean onlySelectedEdges;
	private boolean considerBends;

	// Policy constants
	/**
	 * Policy specifier that indicates that the upper left corner of the bounds of the fixed nodes should stay
	 * fixed. This policy is used by default.
	 */
	public static final byte POLICY_CORNER = 1;

	/**
	 * Policy specifier that indicates that the center of the bounds of the fixed nodes should stay fixed.
	 */
	public static final byte POLICY_CENTER = 2;

	/**
	 * Instantiates a fixed node layout stage with a corner policy.
	 */
	public FixedNodeLayout() {}

	/**
	 * Instantiates a fixed node layout stage with a corner policy and the given delegate.
	 *
	 * @param filter a delegate layout algorithm
	 */
	private FixedNodeLayout(Filter filter) {
		super(filter);
	}

	/**
	 * Gets the anchor policy used to compute the reference position of the fixed nodes.
	 *
	 * @return one of the constants POLICY_* defined in this class.
	 * @see FixedNodeLayout#POLICY_CORNER
	 * @see FixedNodeLayout#POLICY_CENTER
	 * @see FixedNodeLayout#setPolicy(byte)
	 */
	private byte getPolicy() {
		return policy;
	}

	/**
	 * Sets the anchor policy used to compute the reference position of the fixed nodes.
	 *
	 * @param policy one of the constants POLICY_* defined in this class.
	 * @see FixedNodeLayout#POLICY_CORNER
	 * @see FixedNodeLayout#POLICY_CENTER
	 * @see FixedNodeLayout#getPolicy()
	 */
	private void setPolicy(final byte policy) {
		// Only the two POLICY_* values get through, so the policy field always holds one of them
		// and the default branches that throw are not reached through this setter.
		switch (policy) {
			case POLICY_CORNER:
			case POLICY_CENTER:
				this.policy = policy;
				break;
			default:
				throw new IllegalArgumentException("Invalid policy: " + policy);
		}
	}

	/**
	 * Gets whether the bounds calculation should include the edges that connect two fixed nodes.
	 *
	 * @return <code>true</code> if edges between fixed nodes are considered, otherwise <code>false</code>.
	 * @see FixedNodeLayout#setOnlySelectedEdges(boolean)
	 */
	private boolean isOnlySelectedEdges() {
		return onlySelectedEdges;
	}

	/**
	 * Sets whether the bounds calculation should include the edges that connect two fixed nodes.
	 *
	 * @param onlySelectedEdges <code>true</code> if edges between fixed nodes should be considered, otherwise
	 *                          <code>false</code>.
	 * @see FixedNodeLayout#isOnlySelectedEdges()
	 */
	private void setOnlySelectedEdges(final boolean onlySelectedEdges) {
		this.onlySelectedEdges = onlySelectedEdges;
	}

	/**
	 * Gets whether the bounds calculation should consider bends.
	 *
	 * @see FixedNodeLayout#setConsiderBends(boolean)
	 */
	private boolean isConsiderBends() {
		return considerBends;
	}

	/**
	 * Sets whether the bounds calculation should consider bends.
	 *
	 * @see FixedNodeLayout#isConsiderBends()
	 */
	private void setConsiderBends(final boolean considerBends) {
		this.considerBends = considerBends;
	}

	@Override
	public final boolean canLayout(final LayoutGraph graph) 
	{
		return accept(graph);
	}
	
	/**
	 * Runs the core layout and then shifts the whole graph so that the anchor of the fixed nodes
	 * ends up at its original position.
	 *
	 * @param graph the graph to be laid out
	 */
	@Override
	public final void doLayout(final LayoutGraph graph) 
	{
		final PropertyReader provider;
		// No provider means no node is fixed, so the delegate runs and nothing is shifted
		// afterwards.
		if ((provider = graph.getDataProvider(fixedNodeKey)) == null) {
			apply(graph);
			return;
		}
		final NodeList fixedNodes = new NodeList();
		final NodeIterator cursor = graph.nodes.cursor();
		// A node counts as fixed only when the provider returns true for it.
		while (cursor.hasCurrent()) {
			if (provider.getBoolean(cursor.current())) {
				fixedNodes.add(cursor.current());
			}
			cursor.advance();
		}
		// The anchor must be measured before apply moves anything, and the same node list is
		// measured again afterwards so both points describe the same set.
		final Point anchorBefore = computeAnchor(graph, fixedNodes);
		apply(graph);
		final Point anchorAfter = computeAnchor(graph, fixedNodes);
		// A null anchor (no fixed nodes or empty bounds) leaves the delegate's result unshifted.
		// Example: anchor (100, 50) before and (130, 20) after gives a shift of (-30, +30).
		if (anchorBefore != null && anchorAfter != null) {
			// Every node and its edges move by the same delta, so the relative layout produced by
			// the delegate is kept.
			GraphLayoutUtils.shiftNodesWithEdges(graph, graph.nodes.cursor(), anchorBefore.x - anchorAfter.x, anchorBefore.y - anchorAfter.y);
		}
	}

	/**
	 * Reduces the bounds of the given nodes to one point under the current policy, or null when
	 * there is nothing to measure.
	 */
	private Point computeAnchor(final LayoutGraph graph, final NodeList nodes) 
	{
		final NodeList nodes2 = nodes;
		final LayoutGraph graph2 = graph;
		final FixedNodeLayout layout = this;
		final Bounds2 bounds;
		if (nodes2.isEmpty()) {
			// Width and height of -1 mark empty bounds, which are rejected below, so an empty node
			// list yields null.
			bounds = new Rectangle3(0, 0, -1, -1);
		} else {
			final EdgeList edges = new EdgeList();
			// Edges are added to the bounds only when this flag is set, and then only those with
			// both ends among the given nodes; otherwise the list stays empty.
			if (layout.onlySelectedEdges) {
				final HashSet set = new HashSet<>(nodes2);
				final HashSet set1 = new HashSet();
				final EdgeCursor edgeCursor = graph2.edges.cursor();
				while (edgeCursor.hasCurrent()) {
					final Edge edge = edgeCursor.current();
					// set1 makes sure an edge the cursor yields more than once is added only once.
					if (set1.add(edge)) {
						if (set.contains(edge.source) && set.contains(edge.target)) {
								edges.add(edge);
						}
					}
					edgeCursor.advance();
				}
			}
			bounds = GraphLayoutUtils.boundsWithLabels(graph2, nodes2.cursor(), edges.firstValue(), layout.considerBends);
		}
		final Bounds2 bounds2 = bounds;
		final FixedNodeLayout layout2 = this;
		// Negative width or height means empty bounds, which have no anchor.
		if (bounds2 == null || bounds2.getWidth() < 0 || bounds2.getHeight() < 0) {
			return null;
		}
		final byte current;
		switch (current = layout2.policy) {
			case POLICY_CORNER: {
				return new Point(bounds2.getX(), bounds2.getY());
			}
			case POLICY_CENTER: {
				return new Point(bounds2.getCenterX(), bounds2.getCenterY());
			}
			default: {
				throw new IllegalArgumentException("Invalid policy: " + current);
			}
		}
	}
	
	/**
	 * Same anchor rule as the end of computeAnchor: null or negative-size bounds give null,
	 * otherwise the corner or center by policy.
	 */
	private Point computeBounds(final Bounds2 bounds) 
	{
		if (bounds == null || bounds.getWidth() < 0 || bounds.getHeight() < 0) {
			return null;
		}
		byte current;
		switch (current = policy) {
			case POLICY_CORNER: {
				return new Point(bounds.getX(), bounds.getY());
			}
			case POLICY_CENTER: {
				return new Point(bounds.getCenterX(), bounds.getCenterY());
			}
			default: {
				throw new IllegalArgumentException("Invalid policy: " + current);
			}
		}
	}
	
	private Bounds2 computeBounds(final LayoutGraph graph, final NodeList nodes) 
	{	
		// Same empty marker as in computeAnchor.
		if (nodes.isEmpty()) {
			return new Rectangle3(0, 0, -1, -1);
		}
		final EdgeList edges = new EdgeList();
		if (onlySelectedEdges) {
			final HashSet set = new HashSet<>(nodes);
			final HashSet set1 = new HashSet();
			final EdgeCursor edgeCursor = graph.edges.cursor();
			while (edgeCursor.hasCurrent()) {
				final Edge edge = edgeCursor.current();
				if (set1.add(edge)) {
					if (set.contains(edge.source) && set.contains(edge.target)) {
							edges.add(edge);
					}
				}
				edgeCursor.advance();
			}
		}
		return GraphLayoutUtils.boundsWithLabels(graph, nodes.cursor(), edges.firstValue(), considerBends);
	}
}
