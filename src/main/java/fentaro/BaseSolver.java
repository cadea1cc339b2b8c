/*
 * BaseSolver places labels in one pass. label() gathers one stage per selected label, and
 * prepare() turns every candidate into a conflict node with a profit and adds weighted edges
 * between overlapping candidates of different stages. The subclass's solve picks nodes, and each
 * chosen node's candidate is written back by apply. Several fields share one object: workspace and
 * graph, cells and nodeToCell, cellToNode and nodeOf, the three Groups fields and the three Costs
 * fields. Filling one fills all its aliases.
 */
package fentaro;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the label placers that choose one place per label from its candidates. Every candidate
 * (a Cell) becomes a node of a conflict graph (the workspace); two candidates of different labels
 * whose boxes overlap are joined by an edge weighted with their overlap ratio. Each candidate is
 * rated with a profit: 1 less its overlap with nodes and other edges, blended with the cost
 * function's rating by the ratio. A subclass picks the nodes in solve(); the chosen candidates are
 * written back to their labels.
 */
abstract class BaseSolver implements Filter {
	// which labels to place
	public boolean placeEdgeLabels = true;
	public boolean placeNodeLabels = true;
	// key of a data provider that marks the labels to place (all when null)
	public Object selectionKey;
	public Object labelKey;
	// share of the cost function in a candidate's profit (the callers' names)
	public double threshold = -1.0;
	public double maxLabelRatio = -1.0;
	public double tolerance = -1.0;
	public double weight = -1.0;
	public double weightFactor = -1.0;
	// when set, overlapping candidates lower each other's value instead of excluding each other
	public boolean relaxed;
	public boolean balanced;
	public boolean preferShort;
	public boolean breakTies;
	public boolean useCompaction;
	public boolean allowSwap;
	public boolean ordered = true;
	// when cleared, run keeps the candidate graph of configure
	public boolean resetOnRun = true;
	public boolean perNodeCost = true;
	// 4: candidates are ranked once and every conflict excludes
	public int mode;
	public int limit = Integer.MAX_VALUE;
	public boolean order;
	public double scale = 1.0;
	public double bias;
	public boolean tieBreak;
	/**
	 * Not read anywhere in this class.
	 */
	int state;

	// the layout graph being labeled
	LayoutGraph source;
	NodeSizeFunction profitModel;
	Object callback;
	// nodes of the layout graph whose overlaps do not count
	Collection filter;
	Object scorer;

	// the conflict graph and the tables between its nodes and the candidates
	Workspace workspace;
	Workspace graph;
	Map cells;
	Map nodeToCell;
	Map cellToNode;
	Map nodeOf;
	Groups nodeIndex;
	Groups groupOf;
	Groups regions;
	Costs edgeWeights;
	Costs costModel;
	Costs costs;
	BaseStage[] stages;

	/** Picks the candidate nodes to use, at most one per stage. */
	abstract NodeList solve(BaseStage[] stages);

	// ---- configuration under the callers' names

	public final void setCostFunction(final NodeSizeFunction f) {
		// This and the next two setters write the same field, so the last call wins.
		this.profitModel = f;
	}

	public final void setCostCalculator(final NodeSizeFunction f) {
		this.profitModel = f;
	}

	public final void setCost(final NodeSizeFunction f) {
		this.profitModel = f;
	}

	public final void setCallback(final Object callback) {
		this.callback = callback;
	}

	public final void setSource(final LayoutGraph source) {
		this.source = source;
	}

	/** Takes the candidate groups and stages of another solver. */
	final void configure(final Groups regions, final BaseStage[] stages) {
		// All three group fields get the same object, as they do in prepare. A later prepare
		// replaces them with a new Groups.
		this.regions = regions;
		this.nodeIndex = regions;
		this.groupOf = regions;
		this.stages = stages;
	}

	// ---- running

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		// Any layout graph is accepted. Graphs without labels are handled by label returning
		// early.
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		label(graph, null, null);
	}

	public final void run(final LayoutGraph graph) {
		label(graph, null, null);
	}

	public final void doLabel(final LayoutGraph graph) {
		label(graph, null, null);
	}

	/** Places only the given node labels (Label2) and edge labels (Arc). */
	public final void solveLabels(final LayoutGraph graph, final LinkedNodeList nodeLabels, final LinkedNodeList edgeLabels) {
		label(graph, nodeLabels, edgeLabels);
	}

	private void label(final LayoutGraph graph, final LinkedNodeList nodeLabels, final LinkedNodeList edgeLabels) {
		// The graph is stored before collecting, because profit() reads source for node and edge
		// geometry.
		this.source = graph;
		final BaseStage[] all = collect(graph, nodeLabels, edgeLabels);
		// With nothing to place, the workspace and tables of a previous run stay as they were.
		if (all.length == 0) {
			return;
		}
		prepare(all);
		final NodeList chosen = solve(all);
		for (NodeIterator it = chosen.nodeIterator(); it.hasNext(); it.advance()) {
			// solve must return nodes of this run's workspace; the cells table maps each of them
			// back to its candidate.
			apply((Cell) cells.get(it.current()));
		}
		// Only the conflict graph is dropped; the cell, group and cost tables stay until the next
		// prepare.
		if (resetOnRun) {
			this.workspace = null;
			this.graph = null;
		}
	}

	/**
	 * One stage per label to place (all, or those of the lists when given, and only those the
	 * selection provider accepts); its region holds the label's candidates.
	 */
	private BaseStage[] collect(final LayoutGraph g, final LinkedNodeList nodeLabels, final LinkedNodeList edgeLabels) {
		// selectionKey takes priority over labelKey. When neither is set, or no provider exists
		// under the key, every label passes the filter.
		final Object key = selectionKey != null ? selectionKey : labelKey;
		final PropertyReader selected = key != null ? g.getDataProvider(key) : null;
		final LinkedNodeList list = new LinkedNodeList();
		if (placeNodeLabels) {
			for (NodeIterator it = g.nodes(); it.hasNext(); it.advance()) {
				final Label2[] labels = g.getNodeLabels(it.current());
				for (int i = 0; i < labels.length; i++) {
					if ((nodeLabels == null || nodeLabels.contains(labels[i])) && (selected == null || selected.getBoolean(labels[i]))) {
						// apply on the stage builds its candidate region before the stage joins
						// the list.
						final LabelConstraint c = new LabelConstraint(0, labels[i]);
						c.apply(g);
						list.add(c);
					}
				}
			}
		}
		if (placeEdgeLabels) {
			for (EdgeCursor ec = g.edges.cursor(); ec.hasCurrent(); ec.advance()) {
				final Edge e = ec.current();
				final Arc[] labels = g.getEdgePorts(e);
				for (int i = 0; i < labels.length; i++) {
					if ((edgeLabels == null || edgeLabels.contains(labels[i])) && (selected == null || selected.getBoolean(labels[i]))) {
						final EdgeLabelStage s = new EdgeLabelStage(labels[i], e);
						s.apply(g);
						list.add(s);
					}
				}
			}
		}
		final BaseStage[] all = new BaseStage[list.size()];
		int i = 0;
		for (ListCursor c = list.cursor(); c.hasCurrent(); c.advance()) {
			all[i] = (BaseStage) c.current();
			// Each stage's index equals its array position, and prepare uses that same position as
			// the conflict group number.
			all[i].index = i;
			i++;
		}
		return all;
	}

	/** Builds the conflict graph of the candidates of the stages and rates them. */
	void prepare(final BaseStage[] stages) {
		this.stages = stages;
		workspace = new Workspace();
		graph = workspace;
		cells = new HashMap();
		nodeToCell = cells;
		cellToNode = new HashMap();
		nodeOf = cellToNode;
		regions = new Groups();
		nodeIndex = regions;
		groupOf = regions;
		edgeWeights = new Costs();
		costModel = edgeWeights;
		costs = edgeWeights;
		final java.util.ArrayList all = new java.util.ArrayList();
		for (int i = 0; i < stages.length; i++) {
			final LinkedNodeList region = stages[i].getRegion();
			// A stage without a region adds no nodes, but its group number is still reserved.
			if (region == null) {
				continue;
			}
			for (ListCursor c = region.cursor(); c.hasCurrent(); c.advance()) {
				final Cell cell = (Cell) c.current();
				final Node2 n = workspace.createNode();
				cells.put(n, cell);
				cellToNode.put(cell, n);
				regions.setGroup(n, i);
				// Profits are computed while the nodes are made, so the node and edge geometry is
				// read once per candidate.
				cell.profit = profit(cell);
				all.add(cell);
			}
		}
		for (int i = 0; i < all.size(); i++) {
			final Cell a = (Cell) all.get(i);
			final Node2 na = (Node2) cellToNode.get(a);
			// Each unordered pair is visited once (j > i), so the work grows with the square of
			// the number of candidates.
			for (int j = i + 1; j < all.size(); j++) {
				final Cell b = (Cell) all.get(j);
				final Node2 nb = (Node2) cellToNode.get(b);
				// Candidates of the same label never get a conflict edge, since a label ends up
				// with only one place anyway.
				if (regions.of(na) == regions.of(nb)) {
					continue;
				}
				if (Bounds3.intersects(a.getBounds(), b.getBounds())) {
					final double ratio = overlap(a.getBounds(), b.getBounds());
					// Only pairs with positive shared area get an edge, so boxes that merely touch
					// do not conflict.
					if (ratio > 0.0) {
						costs.addCost(workspace.connect(na, nb), ratio);
					}
				}
			}
		}
		// Node count and tick count are taken after all edges exist, so they describe the finished
		// conflict graph.
		workspace.graph.nodeCount = workspace.nodeCount();
		workspace.info.ticks = workspace.nodeCount() + workspace.edgeCount();
	}

	/**
	 * 1 less the share of the candidate covered by nodes, less a quarter for each segment of
	 * another edge it crosses, never below 0; blended with the cost function by the ratio.
	 */
	private double profit(final Cell cell) {
		double penalty = 0.0;
		final LayoutGraph g = source;
		final Bounds3 box = cell.getBounds();
		for (NodeIterator it = g.nodes(); it.hasNext(); it.advance()) {
			final Node2 v = it.current();
			// Nodes in the filter collection are skipped, so overlaps with them cost nothing.
			if (filter != null && filter.contains(v)) {
				continue;
			}
			final Bounds4 b = g.getNodeLayout(v);
			final Bounds3 nb = new Bounds3(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			if (Bounds3.intersects(box, nb)) {
				penalty += overlap(box, nb);
			}
		}
		// An edge label is not penalised for its own edge. Node labels have no own edge, so every
		// edge counts for them.
		final Edge own = cell.owner instanceof Arc ? g.getPortEdge((Arc) cell.owner) : null;
		for (EdgeCursor ec = g.edges.cursor(); ec.hasCurrent(); ec.advance()) {
			final Edge e = ec.current();
			if (e == own) {
				continue;
			}
			final Point[] bends = g.getPoints(e);
			Point p = g.getSourcePointAbs(e);
			// n bends give n + 1 segments: source point to first bend, bend to bend, and last bend
			// to target point.
			for (int i = 0; i <= bends.length; i++) {
				final Point q = i < bends.length ? bends[i] : g.getTargetPointAbs(e);
				if (LabelShape.intersectsLine(cell.shape, new Line3(p, q), 0.001)) {
					penalty += 0.25;
				}
				p = q;
			}
		}
		// For example, half the box over a node (0.5) and two crossed segments (0.5) give penalty
		// 1.0, so the profit is 0. With ratio 0.3 and a cost-function value of 0.8 the result is
		// 0.7 × 0 + 0.3 × 0.8 = 0.24.
		double profit = Math.max(0.0, 1.0 - penalty);
		if (profitModel != null) {
			final double r = ratio();
			profit = (1.0 - r) * profit + r * profitModel.measure(cell);
		}
		return profit;
	}

	/** The shared area of two boxes over the smaller one's area: 1 when one holds the other. */
	static double overlap(final Bounds3 a, final Bounds3 b) {
		// Example: boxes (0, 0, 10, 10) and (5, 5, 10, 10) give w = 5 and h = 5. The smaller area
		// is 100, so the ratio is 25 / 100 = 0.25.
		final double w = Math.min(a.originX + a.width, b.originX + b.width) - Math.max(a.originX, b.originX);
		final double h = Math.min(a.originY + a.height, b.originY + b.height) - Math.max(a.originY, b.originY);
		if (w <= 0.0 || h <= 0.0) {
			return 0.0;
		}
		final double min = Math.min(a.width * a.height, b.width * b.height);
		// A zero-area box inside the other gives 1 here, avoiding a division by zero.
		return min <= 0.0 ? 1.0 : Math.min(1.0, w * h / min);
	}

	/** Share of the cost function in the profit, under whichever name it was set. */
	final double ratio() {
		final double[] all = { threshold, maxLabelRatio, tolerance, weight, weightFactor };
		for (int i = 0; i < all.length; i++) {
			// The fields are tried in a fixed order and the first non-negative one wins. For
			// example, threshold -1 and weight 0.3 give 0.3, and a value of 2 is cut to 1. Since
			// all default to -1, the default share is 0.
			if (all[i] >= 0.0) {
				return Math.min(1.0, all[i]);
			}
		}
		return 0.0;
	}

	/** Writes the candidate's box and parameter to its label. */
	private void apply(final Cell cell) {
		if (cell.owner instanceof Arc) {
			final Arc arc = (Arc) cell.owner;
			// A new box is made only when the candidate's shape is not already the label's box
			// object.
			if (arc.getLabelBox() != cell.shape) {
				arc.setLabelBox(new LabelShape(cell.shape));
			}
			// The candidate's parameter replaces the label's model parameter.
			arc.setModelParameter(cell.value);
		} else if (cell.owner instanceof Label2) {
			final Bounds3 b = cell.getBounds();
			((Label2) cell.owner).setPosition(new Point(b.originX, b.originY));
		}
	}

	// ---- ratings used by the solvers

	final double initialValue(final Cell cell) {
		return value(cell);
	}

	final double value(final Cell cell) {
		return cell.profit;
	}

	/** The profits of all candidates, by conflict node. */
	final NodeMap createValues() {
		final NodeMap values = workspace.newNodeMap();
		for (NodeIterator it = workspace.nodes(); it.hasNext(); it.advance()) {
			// Values come from the profit stored in prepare, so this must run after prepare for
			// the current workspace.
			values.put(it.current(), value((Cell) cells.get(it.current())));
		}
		return values;
	}

	/** How much a conflict lowers a neighbour's value: any overlap excludes unless relaxed. */
	final double weightFactor() {
		// Unless relaxed is set, a conflict weighs a million times a unit of profit.
		return relaxed ? 1.0 : 1.0e6;
	}

	/** Scale of the conflict costs against the profits. */
	final double edgeScale() {
		return scale;
	}

	// ---- the tables

	/** The conflict graph. */
	static final class Workspace extends Graph {
		/**
		 * View and Info hang off the workspace, so solvers that receive only the graph can still
		 * read its node count and tick count.
		 */
		final View graph = new View();
		final Info info = new Info();
		NodeMap values;

		void storeValues(final NodeMap values) {
			this.values = values;
		}

		final class View {
			int nodeCount;

			NodeIterator nodes() {
				return Workspace.this.nodes();
			}
		}

		static final class Info {
			// size of the conflict graph, the measure of work the time limits scale with
			int ticks;
		}
	}

	/** The stage (label) index of each conflict node. */
	static final class Groups {
		private final HashMap groups = new HashMap();

		void setGroup(final Node2 n, final int group) {
			groups.put(n, Integer.valueOf(group));
		}

		int of(final Node2 n) {
			final Integer g = (Integer) groups.get(n);
			// A node without a group gives -1.
			return g == null ? -1 : g.intValue();
		}

		int indexOf(final Node2 n) {
			return of(n);
		}
	}

	/** The cost (overlap) of each conflict edge. */
	static final class Costs {
		private final HashMap costs = new HashMap();

		void addCost(final Edge e, final double c) {
			// Costs add up, so recording the same edge twice sums the two overlaps; a missing edge
			// counts as 0.
			costs.put(e, Double.valueOf(get(e) + c));
		}

		double get(final Edge e) {
			final Double c = (Double) costs.get(e);
			return c == null ? 0.0 : c.doubleValue();
		}

		double cost(final Edge e) {
			return get(e);
		}
	}

	/** Stage of one edge label: its candidates come from the label's placement strategy. */
	static final class EdgeLabelStage extends BaseStage {
		final Arc label;
		final Edge edge;

		EdgeLabelStage(final Arc label, final Edge edge) {
			super(0);
			this.label = label;
			this.edge = edge;
		}

		@Override
		public final void apply(final LayoutGraph g) {
			final LabelPlacementStrategy s = label instanceof LabelContext ? ((LabelContext) label).getStrategy() : null;
			// When the enabled flag is set, or the label has no strategy, the label's current
			// position is the only candidate. Otherwise the strategy makes candidates from the
			// edge's layout and the layouts of both end nodes.
			if (enabled || s == null) {
				region = new LinkedNodeList();
				region.add(new LabelCandidate(label.getX(), label.getY(), label));
			} else {
				region = s.createCandidates(label, g.getEdgeLayout(edge), g.getNodeLayout(edge.source), g.getNodeLayout(edge.target));
			}
		}

		@Override
		public final void reset() {
			final LabelPlacementStrategy s = label instanceof LabelContext ? ((LabelContext) label).getStrategy() : null;
			// Only labels with a strategy get their parameter reset, to the strategy's default;
			// others keep theirs.
			if (s != null) {
				label.setModelParameter(s.createDefaultParameter());
			}
		}

		@Override
		public final String toString() {
			return String.valueOf(label);
		}
	}
}
