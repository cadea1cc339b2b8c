/*
 * Copies capacities, costs and endpoints into arrays indexed by edge index. It then keeps pushing
 * flow along cheapest residual paths until costCap units are sent or snk is cut off. The flow per
 * arc is written to results and the summed cost is returned.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Plain min-cost flow by successive shortest paths found with Bellman-Ford, so it copes with
 * negative arc costs where the potential-based solver gives up. Capacities come from the
 * ArcGroups, costs from costMap; the pairing of arc groups is not enforced.
 */
public final class FallbackSolver implements RouteSolver {

	public FallbackSolver() {
	}

	@Override
	public final int route(Graph graph, Node2 src, Node2 snk, PropertyStore costMap, PropertyStore results, int costCap,
			ArrayList groups, ArrayList edges, PropertyStore forward, PropertyStore backward) {
		Edge[] arcs = graph.getEdgeArray();
		int m = arcs.length;
		int n = graph.nodeCount();
		int[] cap = new int[m];
		int[] cost = new int[m];
		int[] flow = new int[m];
		int[] from = new int[m];
		int[] to = new int[m];
		// Arcs that belong to no group keep capacity 0, so they never carry flow forward.
		for (int i = 0; i < groups.size(); i++) {
			ArcGroup group = (ArcGroup) groups.get(i);
			EdgeCursor ec = group.edges.cursor();
			while (ec.ok()) {
				cap[ec.current().index()] = group.capacity;
				ec.next();
			}
		}
		for (int i = 0; i < m; i++) {
			Edge e = arcs[i];
			int k = e.index();
			cost[k] = costMap.getInt(e);
			from[k] = e.source().index();
			to[k] = e.target().index();
		}
		int s = src.index(), t = snk.index();
		int sent = 0;
		int total = 0;
		int[] dist = new int[n];
		int[] pred = new int[n];
		// costCap is the number of flow units to send, not a limit on cost.
		while (sent < costCap) {
			java.util.Arrays.fill(dist, Integer.MAX_VALUE);
			java.util.Arrays.fill(pred, 0);
			dist[s] = 0;
			// pred: arc index + 1 for a forward step, -(arc index + 1) for a backward step
			for (int round = 0; round < n; round++) {
				boolean changed = false;
				for (int k = 0; k < m; k++) {
					// dist is checked against MAX_VALUE before any sum, so an unreached node never
					// takes part in one.
					if (flow[k] < cap[k] && dist[from[k]] != Integer.MAX_VALUE && dist[from[k]] + cost[k] < dist[to[k]]) {
						dist[to[k]] = dist[from[k]] + cost[k];
						pred[to[k]] = k + 1;
						changed = true;
					}
					if (flow[k] > 0 && dist[to[k]] != Integer.MAX_VALUE && dist[to[k]] - cost[k] < dist[from[k]]) {
						dist[from[k]] = dist[to[k]] - cost[k];
						pred[from[k]] = -(k + 1);
						changed = true;
					}
				}
				if (!changed) {
					break;
				}
			}
			// snk cannot be reached in the residual graph, so no more flow fits and fewer than
			// costCap units may have been sent.
			if (dist[t] == Integer.MAX_VALUE) {
				break;
			}
			// The first pass finds the bottleneck along the path. Example: spare capacities 5 and
			// 2 on its forward arcs with 3 units left to send give amount 2.
			int amount = costCap - sent;
			for (int v = t; v != s;) {
				int p = pred[v];
				int k = Math.abs(p) - 1;
				amount = Math.min(amount, p > 0 ? cap[k] - flow[k] : flow[k]);
				v = p > 0 ? from[k] : to[k];
			}
			// The second pass applies the amount: forward arcs gain flow and add amount times
			// cost, and backward arcs lose flow and subtract it.
			for (int v = t; v != s;) {
				int p = pred[v];
				int k = Math.abs(p) - 1;
				if (p > 0) {
					flow[k] += amount;
					total += amount * cost[k];
					v = from[k];
				} else {
					flow[k] -= amount;
					total -= amount * cost[k];
					v = to[k];
				}
			}
			sent += amount;
		}
		for (int i = 0; i < m; i++) {
			results.set(arcs[i], flow[arcs[i].index()]);
		}
		return total;
	}
}
