/*
 * Finds a minimum cost flow by first sending every lower capacity, then tying the resulting node
 * imbalances to an added source and sink. It then augments along cheapest residual paths found
 * with a queue-based Bellman-Ford. Network stores arcs in arrays with each reverse arc next to its
 * forward one, so flows are read back from the reverse capacities. A final Bellman-Ford started
 * from all graph nodes at once gives the potentials. The return value is the total cost, including
 * that of the lower capacities.
 */
package fentaro;

import java.util.ArrayDeque;

/**
 * Minimum cost flow with lower and upper capacities by successive shortest paths. Besides the
 * flow it returns node potentials: the shortest path distances in the final residual network,
 * so that for every edge (s, t) that can still take flow <code>pot(t) - pot(s) &lt;= cost</code>,
 * and for every edge that carries flow <code>pot(t) - pot(s) &gt;= cost</code>.
 */
public final class MinCostFlow
{
	/**
	 * Solves the problem on g. demand gives for every node inflow minus outflow (negative for a
	 * supply). flow receives the flow of every edge and potential the potential of every node.
	 */
	public static int solve(Graph g, PropertyReader lower, PropertyReader upper, PropertyReader cost,
			NodeMap demand, PropertyStore flow, NodeMap potential)
	{
		int n = g.nodeCount();
		// The source and sink are extra slots after the n graph nodes, so the network has n + 2
		// nodes.
		int source = n;
		int sink = n + 1;

		Node2[] nodes = new Node2[n];
		int[] index = new int[n];
		int[] balance = new int[n];
		NodeIterator ni = g.nodes();
		for (int i = 0; ni.hasCurrent(); ni.advance(), i++)
		{
			nodes[i] = ni.node();
			// index maps a slot to the node's own index; position turns an edge end back into a
			// slot.
			index[i] = nodes[i].index();
			balance[i] = demand.getInt(nodes[i]);
		}

		int m = g.edgeCount();
		Edge[] edges = new Edge[m];
		int[] low = new int[m];
		int total = 0;
		// There is room for two arcs per graph edge and two per possible terminal edge. Graph edge
		// k is added k-th, so its forward arc is 2k and its reverse 2k + 1.
		Network net = new Network(n + 2, 2 * (m + n));
		EdgeCursor ec = g.edges();
		for (int k = 0; ec.hasCurrent(); ec.advance(), k++)
		{
			Edge e = ec.edge();
			edges[k] = e;
			low[k] = lower.getInt(e);
			int s = position(index, e.source.index());
			int t = position(index, e.target.index());
			// the lower capacity is sent in advance
			balance[s] += low[k];
			// Example: lower 2 and cost 3 add 2 to balance[s], take 2 from balance[t], add 6 to
			// total and leave upper minus 2 as the arc's capacity.
			balance[t] -= low[k];
			total += low[k] * cost.getInt(e);
			net.add(s, t, upper.getInt(e) - low[k], cost.getInt(e));
		}

		int required = 0;
		for (int i = 0; i < n; i++)
		{
			// Negative balances are fed from the source and positive ones drain to the sink;
			// required counts what must reach the sink.
			if (balance[i] < 0)
				net.add(source, i, -balance[i], 0);
			else if (balance[i] > 0)
			{
				net.add(i, sink, balance[i], 0);
				required += balance[i];
			}
		}

		int sent = 0;
		int[] dist = new int[n + 2];
		int[] via = new int[n + 2];
		// Each round augments along one cheapest source-to-sink path. The loop also stops when the
		// sink is unreachable, and the flow then stays short of required.
		while (sent < required && net.shortestPaths(source, dist, via, false))
		{
			if (via[sink] < 0)
				break;

			int amount = Integer.MAX_VALUE;
			// via[v] is the arc entering v, and its partner via[v] ^ 1 points back to that arc's
			// tail, so this walks the path from sink to source.
			for (int v = sink; v != source; v = net.to[via[v] ^ 1])
				amount = Math.min(amount, net.cap[via[v]]);
			for (int v = sink; v != source; v = net.to[via[v] ^ 1])
			{
				net.cap[via[v]] -= amount;
				// Pushed flow is taken from each forward arc and given to its reverse, so it can
				// later be undone at negative cost.
				net.cap[via[v] ^ 1] += amount;
				total += amount * net.cost[via[v]];
			}
			sent += amount;
		}

		// potentials: distances in the residual network of the graph's own nodes
		net.shortestPaths(-1, dist, via, true);

		for (int k = 0; k < m; k++)
			flow.put(edges[k], low[k] + net.cap[2 * k + 1]);
		// potentials only matter up to a constant: the smallest becomes 0
		int min = 0;
		// All distances start at 0 and only fall, so min is at most 0. Example: distances 0, -3
		// and -1 give min -3 and potentials 3, 0 and 2.
		for (int i = 0; i < n; i++)
			min = Math.min(min, dist[i]);
		for (int i = 0; i < n; i++)
			potential.setInt(nodes[i], dist[i] - min);

		return total;
	}

	private static int position(int[] index, int nodeIndex)
	{
		// Fast path when the node index equals its slot; otherwise a linear scan, and -1 when the
		// index is absent.
		if (nodeIndex < index.length && index[nodeIndex] == nodeIndex)
			return nodeIndex;
		for (int i = 0; i < index.length; i++)
			if (index[i] == nodeIndex)
				return i;
		return -1;
	}

	/**
	 * Residual network: arc a and its reverse a ^ 1.
	 */
	private static final class Network
	{
		Network(int n, int arcs)
		{
			this.n = n;
			first = new int[n];
			java.util.Arrays.fill(first, -1);
			to = new int[arcs];
			cap = new int[arcs];
			cost = new int[arcs];
			next = new int[arcs];
		}

		void add(int s, int t, int c, int w)
		{
			// Each add writes two consecutive arcs starting from count 0, so a forward arc always
			// has an even number and its reverse is that number ^ 1.
			link(s, t, c, w);
			link(t, s, 0, -w);
		}

		private void link(int s, int t, int c, int w)
		{
			to[count] = t;
			cap[count] = c;
			cost[count] = w;
			next[count] = first[s];
			// A new arc goes to the head of its tail node's list, so arcs are visited newest
			// first.
			first[s] = count++;
		}

		/**
		 * Bellman-Ford over the arcs with residual capacity. With start -1 every node of the
		 * graph starts at 0 and the terminals are left out. Returns whether start reaches
		 * anything.
		 */
		boolean shortestPaths(int start, int[] dist, int[] via, boolean allNodes)
		{
			int graphNodes = n - 2;
			java.util.Arrays.fill(dist, Integer.MAX_VALUE);
			java.util.Arrays.fill(via, -1);
			boolean[] queued = new boolean[n];
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
			if (allNodes)
			{
				for (int v = 0; v < graphNodes; v++)
				{
					dist[v] = 0;
					queue.add(v);
					queued[v] = true;
				}
			}
			else
			{
				dist[start] = 0;
				queue.add(start);
				queued[start] = true;
			}

			int rounds = 0;
			// Caps the number of queue pops at n times the arc count, so the search ends even if
			// distances keep falling.
			int limit = n * Math.max(1, count);
			while (! queue.isEmpty() && rounds++ < limit)
			{
				int v = queue.poll();
				queued[v] = false;
				for (int a = first[v]; a >= 0; a = next[a])
				{
					int t = to[a];
					// Saturated arcs are not part of the residual network; the all-nodes search
					// also leaves out arcs into the source or sink.
					if (cap[a] <= 0 || (allNodes && t >= graphNodes))
						continue;
					if (dist[v] + cost[a] < dist[t])
					{
						dist[t] = dist[v] + cost[a];
						via[t] = a;
						if (! queued[t])
						{
							queue.add(t);
							queued[t] = true;
						}
					}
				}
			}
			// n - 1 is the sink, so the path search reports whether the sink got a distance; the
			// all-nodes search always reports true.
			return allNodes || dist[n - 1] != Integer.MAX_VALUE;
		}

		final int n;
		final int[] first;
		final int[] to;
		final int[] cap;
		final int[] cost;
		final int[] next;
		int count;
	}
}
