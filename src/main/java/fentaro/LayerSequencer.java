/*
 * Builds a union-find of equality classes over the nodes plus two extra entries, index n for the
 * first-layer pin and n+1 for the last, and turns every other constraint into a weighted arc
 * between classes. Ranking then runs in two steps: feasibleRanks finds longest-path ranks by
 * Bellman-Ford style relaxation, dropping arcs until no positive cycle is left, and improve slides
 * single classes to shorten heavily weighted arcs. The parent array and the three parallel lists
 * arcs, weights and origins are shared state rebuilt at the start of every run, so one instance
 * must not run two graphs at once. Final ranks are shifted so the smallest real node rank is 0.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Assigns ranks that meet the layer constraints registered on the graph (LayoutConstraintSet):
 * nodes tied equal or pinned to the first or last layer share one rank, and every distance
 * constraint is met. Among such rankings it looks for one with a small weighted sum of the
 * constrained distances, so the layering stays compact. Nodes are matched to the constraints'
 * keys through the ORIGINAL_NODE_KEY provider, or as themselves. Without a constraint set the
 * edges of the graph are the constraints, each target at least one layer below its source.
 */
final class LayerSequencer
{
	boolean enabled = true;
	// Rounds of the improvement pass.
	int maxRounds = 100;
	// Visits the nodes in a random (but repeatable) order during the improvement pass.
	boolean randomized;

	/**
	 * Union-find parents over the n nodes plus the two pin entries; a class is represented by its
	 * root, and rank[] is read at roots only.
	 */
	private int[] parent;
	// Constraint arcs: rank(head) - rank(tail) >= length, cost weight * (rank(head) - rank(tail)).
	private final List<int[]> arcs = new ArrayList<int[]>();
	/**
	 * weights and origins run parallel to arcs: index k in each belongs to the same arc, so every
	 * removal must touch all three lists.
	 */
	private final List<Double> weights = new ArrayList<Double>();
	private final List<Object> origins = new ArrayList<Object>();

	/**
	 * Writes a rank (from 0) for every node of the graph to ranks. Constraints that contradict
	 * others are dropped, the lightest of a contradicting cycle first; edges of the graph that are
	 * dropped that way are added to removed.
	 */
	void run(final LayoutGraph graph, final NodeMap ranks, final EdgeList removed)
	{
		final Node2[] nodes = graph.getNodeArray();
		final int n = nodes.length;
		// The pin entries come after the real nodes, so node indices stay unchanged.
		final int first = n;
		final int last = n + 1;
		parent = new int[n + 2];
		for (int i = 0; i < parent.length; i++)
		{
			parent[i] = i;
		}
		arcs.clear();
		weights.clear();
		origins.clear();
		final HashMap<Object, Integer> indexOf = new HashMap<Object, Integer>();
		// Constraints may name original nodes; indexOf accepts either the layout node or its
		// original key and maps both to the same index.
		final PropertyReader keys = graph.getDataProvider(SharedKeys.ORIGINAL_NODE_KEY);
		for (int i = 0; i < n; i++)
		{
			indexOf.put(nodes[i], i);
			final Object key = keys == null ? null : keys.getValue(nodes[i]);
			if (key != null)
			{
				indexOf.put(key, i);
			}
		}
		boolean pinFirst = false;
		boolean pinLast = false;
		final LayoutConstraintSet set = enabled ? LayoutConstraintSet.of(graph) : null;
		if (set != null)
		{
			for (LayoutConstraintSet.Entry c : set.entries)
			{
				final Integer a = indexOf.get(c.above);
				if (a == null)
				{
					// Constraints about nodes not in this graph are skipped.
					continue;
				}
				if (c.kind == LayoutConstraintSet.PIN_FIRST)
				{
					union(a, first);
					pinFirst = true;
					continue;
				}
				if (c.kind == LayoutConstraintSet.PIN_LAST)
				{
					union(a, last);
					pinLast = true;
					continue;
				}
				final Integer b = indexOf.get(c.below);
				if (b == null)
				{
					continue;
				}
				if (c.kind == LayoutConstraintSet.EQUAL)
				{
					union(a, b);
				}
				else
				{
					addArc(a, b, c.distance, c.weight, c);
				}
			}
		}
		else
		{
			for (EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
			{
				final Edge e = ec.edge();
				// Without a constraint set each edge becomes an arc of length 1 and weight 1,
				// keeping the Edge as origin so drop can report it in removed.
				addArc(e.source.index(), e.target.index(), 1, 1, e);
			}
		}
		// The first-layer class lies at or above every class, the last-layer class at or below.
		for (int i = 0; i < n; i++)
		{
			if (pinFirst)
			{
				// Weight 0 keeps these arcs out of the cost, and they are added only when a pin
				// exists, so an unpinned graph gets no extra arcs.
				addArc(first, i, 0, 0, null);
			}
			if (pinLast)
			{
				addArc(i, last, 0, 0, null);
			}
		}
		final int[] rank = new int[n + 2];
		feasibleRanks(rank, removed);
		improve(rank);
		// The minimum is taken over real nodes only; the pin entries have ranks too but are never
		// written out. Example: class ranks 2 and 3 become 0 and 1.
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < n; i++)
		{
			min = Math.min(min, rank[find(i)]);
		}
		for (int i = 0; i < n; i++)
		{
			ranks.putInt(nodes[i], rank[find(i)] - min);
		}
	}

	private int find(int i)
	{
		// Path halving: each step points i at its grandparent, so later finds walk shorter paths.
		while (parent[i] != i)
		{
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	private void union(final int a, final int b)
	{
		final int ra = find(a);
		final int rb = find(b);
		if (ra != rb)
		{
			// The pin classes stay their own roots.
			if (rb >= parent.length - 2)
			{
				// parent.length - 2 equals n, so the test catches rb being a pin root; in the
				// other branch a pin root in ra keeps its place because rb is hung under it.
				parent[ra] = rb;
			}
			else
			{
				parent[rb] = ra;
			}
		}
	}

	private void addArc(final int tail, final int head, final int length, final double weight, final Object origin)
	{
		arcs.add(new int[] { tail, head, length });
		weights.add(weight);
		origins.add(origin);
	}

	/**
	 * Longest paths from rank 0 over the arcs between classes. An arc inside one class needs
	 * length 0 or less; one that needs more is dropped. While the arcs hold a cycle of positive
	 * length, its lightest arc is dropped and the ranks are computed again.
	 */
	private void feasibleRanks(final int[] rank, final EdgeList removed)
	{
		// Walking backwards keeps lower indices valid while arcs are removed. An arc inside one
		// class forces its length to be at most 0: a positive length can never hold, so it is
		// dropped and its Edge reported, while a length of 0 or less always holds and is simply
		// discarded.
		for (int k = arcs.size() - 1; k >= 0; k--)
		{
			final int[] arc = arcs.get(k);
			if (find(arc[0]) == find(arc[1]))
			{
				if (arc[2] > 0)
				{
					drop(k, removed);
				}
				else
				{
					arcs.remove(k);
					weights.remove(k);
					origins.remove(k);
				}
			}
		}
		final int size = rank.length;
		while (true)
		{
			// Each attempt starts from all zeros; via[h] records the arc that last raised h, for
			// the cycle search below.
			java.util.Arrays.fill(rank, 0);
			final int[] via = new int[size];
			java.util.Arrays.fill(via, -1);
			int changed = -1;
			// Example of a run that never settles: arcs a to b and b to a, both of length 1, raise
			// a and b in every round, so the rounds run out and the cycle search follows.
			for (int round = 0; round <= size; round++)
			{
				changed = -1;
				for (int k = 0; k < arcs.size(); k++)
				{
					final int[] arc = arcs.get(k);
					final int t = find(arc[0]);
					final int h = find(arc[1]);
					if (rank[t] + arc[2] > rank[h])
					{
						rank[h] = rank[t] + arc[2];
						via[h] = k;
						changed = h;
					}
				}
				if (changed < 0)
				{
					return;
				}
			}
			// Still changing after size rounds, so the arcs that gave the last raises hold a cycle.
			final int[] seen = new int[size];
			int v = -1;
			for (int start = 0; start < size && v < 0; start++)
			{
				// Follows via pointers back to the tails; seen holds start + 1 for the walk that
				// marked a node, so meeting a mark from the same walk closes a cycle at v, while
				// meeting an older mark ends this walk.
				for (int u = start; u >= 0 && via[u] >= 0; u = find(arcs.get(via[u])[0]))
				{
					if (seen[u] == start + 1)
					{
						v = u;
						break;
					}
					if (seen[u] != 0)
					{
						break;
					}
					seen[u] = start + 1;
				}
			}
			// If no cycle is found, the arc that raised the last changed class is dropped, so
			// every attempt removes one arc and the loop ends.
			int lightest = via[changed];
			if (v >= 0)
			{
				lightest = via[v];
				int u = v;
				do
				{
					final int k = via[u];
					// Strict less keeps the first lightest arc on ties. Example: a cycle of
					// weights 2 and 1 loses the weight-1 arc.
					if (weights.get(k) < weights.get(lightest))
					{
						lightest = k;
					}
					u = find(arcs.get(k)[0]);
				}
				while (u != v);
			}
			drop(lightest, removed);
		}
	}

	private void drop(final int k, final EdgeList removed)
	{
		// Only arcs built from graph edges are reported; constraint entries and pin arcs are
		// dropped without a trace.
		if (origins.get(k) instanceof Edge)
		{
			removed.add(origins.get(k));
		}
		arcs.remove(k);
		weights.remove(k);
		origins.remove(k);
	}

	/**
	 * Moves single classes within the room their arcs leave: towards the side whose arcs weigh
	 * more, as far as possible. Each move lowers the weighted length sum, so the pass ends.
	 */
	private void improve(final int[] rank)
	{
		final int size = rank.length;
		final List<List<Integer>> in = new ArrayList<List<Integer>>();
		final List<List<Integer>> out = new ArrayList<List<Integer>>();
		for (int i = 0; i < size; i++)
		{
			in.add(new ArrayList<Integer>());
			out.add(new ArrayList<Integer>());
		}
		// Arcs are filed under class roots, so a class collects the arcs of all its members.
		for (int k = 0; k < arcs.size(); k++)
		{
			out.get(find(arcs.get(k)[0])).add(k);
			in.get(find(arcs.get(k)[1])).add(k);
		}
		final Integer[] order = new Integer[size];
		for (int i = 0; i < size; i++)
		{
			order[i] = i;
		}
		if (randomized)
		{
			// Seeded with size, so the same graph size always gives the same shuffle.
			java.util.Collections.shuffle(java.util.Arrays.asList(order), new Random(size));
		}
		for (int round = 0; round < maxRounds; round++)
		{
			boolean moved = false;
			for (int o = 0; o < size; o++)
			{
				final int c = order[o];
				// Only roots carry a rank; members of a class move with it.
				if (find(c) != c)
				{
					continue;
				}
				double win = 0;
				double wout = 0;
				int lo = Integer.MIN_VALUE;
				int hi = Integer.MAX_VALUE;
				for (int k : in.get(c))
				{
					win += weights.get(k);
					// lo is the lowest rank the incoming arcs allow, hi the highest the outgoing
					// arcs allow.
					lo = Math.max(lo, rank[find(arcs.get(k)[0])] + arcs.get(k)[2]);
				}
				for (int k : out.get(c))
				{
					wout += weights.get(k);
					hi = Math.min(hi, rank[find(arcs.get(k)[1])] - arcs.get(k)[2]);
				}
				// Moving to lo shortens every incoming arc and lengthens every outgoing one by the
				// same amount, so the cost falls by (win - wout) times the distance. Example: win
				// 2, wout 1, rank 5, lo 3 gives rank 3 and saves 2. A class without incoming arcs
				// keeps lo at MIN_VALUE and is never lowered.
				if (win > wout && lo != Integer.MIN_VALUE && lo < rank[c])
				{
					rank[c] = lo;
					moved = true;
				}
				else if (wout > win && hi != Integer.MAX_VALUE && hi > rank[c])
				{
					rank[c] = hi;
					moved = true;
				}
			}
			if (!moved)
			{
				break;
			}
		}
	}
}
