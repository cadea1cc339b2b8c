/*
 * Contract for a min-cost flow routine over the graph, with all inputs and outputs passed on each
 * call.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Sends costCap units of flow from src to snk through graph at minimum cost. Arc capacities come
 * from the ArcGroups in groups, arc costs from costMap; the flow of each arc is written to
 * results. Returns the cost.
 */
public interface RouteSolver {

	int route(Graph graph, Node2 src, Node2 snk, PropertyStore costMap, PropertyStore results, int costCap,
			ArrayList groups, ArrayList edges, PropertyStore forward, PropertyStore backward);

	/**
	 * solve is only an alias: it passes every argument unchanged to route, so implementations
	 * supply route alone.
	 */
	default int solve(Graph graph, Node2 src, Node2 snk, PropertyStore costMap, PropertyStore results, int costCap,
			ArrayList groups, ArrayList edges, PropertyStore forward, PropertyStore backward) {
		return route(graph, src, snk, costMap, results, costCap, groups, edges, forward, backward);
	}
}
