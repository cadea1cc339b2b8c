package fentaro;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes edges through a template graph and covers the remaining template edges with additional
 * bends in the paths of already routed edges.
 */
final class BendPlanner
{
	boolean active = true;
	private LayoutGraph graph;
	private LayoutGraph templateGraph;
	private PropertyReader startMap;
	private PropertyReader endMap;

	private NodeMap parentEdges;
	private NodeMap levelMap;
	private Map keyToNode;
	private Map keyToEdge;
	private Set pendingEdges;
	private EdgeList failedEdges;

	private PropertyReader levelFilter;


	private boolean isActive()
	{
		return this.active;
	}


	private void setActive(final boolean active)
	{
		this.active = active;
	}


	/**
	 * Returns the edges that could not be routed in the template.
	 *
	 * @return the unrouted edges.
	 */
	final EdgeList getFailedEdges()
	{
		return this.failedEdges;
	}


	final void routeEdges(
		final EdgeCursor edges,
		final LayoutGraph templateGraph,
		final PropertyReader startMap,
		final PropertyReader endMap)
	{
		// An empty cursor leaves all state and the template untouched.
		if (edges.size() == 0)
		{
			return;
		}

		edges.rewind();
		// The graph is taken from the first edge, and every edge is expected to belong to it.
		if (edges.current().graph instanceof LayoutGraph)
		{
			this.graph = (LayoutGraph) edges.current().graph;
			this.templateGraph = templateGraph;
			this.startMap = startMap;
			this.endMap = endMap;

			// Create fresh state for this routing run.
			initState();

			final EdgeCursor ec;

			// Levels and parent edges must exist before routing, because buildPath climbs them.
			assignLevels();

			// Add edges.
			for (ec = this.templateGraph.edges.cursor(); ec.hasCurrent(); ec.advance())
			{
				// Every template edge starts pending. Tree edges used by routed paths are removed,
				// and the rest are covered by bends below.
				this.pendingEdges.add(ec.current());
			}

			edges.rewind();

			while (edges.hasCurrent())
			{
				routeEdge(edges.current());
				edges.advance();
			}

			// Each insertBend call removes its edge from pendingEdges, which is what lets this
			// loop end. Clearing active stops it early.
			while (active && !pendingEdges.isEmpty())
			{
				insertBend((Edge) this.pendingEdges.iterator().next(), this.keyToEdge);
			}

			// Get rid of references.
			releaseState();
		}
		else
		{
			throw new IllegalStateException("Edges must be part of a LayoutGraph.");
		}
	}


	private void initState()
	{
		this.parentEdges = this.templateGraph.newNodeMap();
		this.levelMap = this.templateGraph.newNodeMap();

		this.keyToNode = new HashMap();
		this.keyToEdge = new HashMap();
		this.pendingEdges = new HashSet();
		this.failedEdges = new EdgeList();

		this.levelFilter = new UnitLevelPredicate(this);
	}


	private void releaseState()
	{
		// failedEdges is not cleared here, so getFailedEdges still reports the last run.
		this.templateGraph.releaseNodeMap(this.levelMap);
		this.templateGraph.releaseNodeMap(this.parentEdges);

		this.pendingEdges = null;
		this.keyToEdge = null;
		this.startMap = null;
		this.endMap = null;
		this.templateGraph = null;
	}


	private void routeEdge(final Edge edge)
	{
		final LinkedNodeList path;

		try
		{
			// Get the target nodes of the start and end edges.
			final Node2 start = ((Edge) this.startMap.getValue(edge)).target;
			final Node2 end = ((Edge) this.endMap.getValue(edge)).target;

			// Equal end nodes take a four-point loop path through the node's loopEdge instead of
			// the tree.
			if (start.equals(end))
			{
				path = buildLoopPath(start);
			}
			else
			{
				path = buildPath(start, end);
			}

			this.graph.setPath(edge, path);

			// Map each point of the path to the routed edge.
			for (final ListCursor lc = path.cursor(); lc.hasCurrent(); lc.advance())
			{
				final Point point = (Point)lc.current();
				// A point shared by several routed edges maps to the last edge routed through it.
				this.keyToEdge.put(point, edge);
			}
		}
		catch (IllegalStateException ise)
		{
			// buildPath throws when an end node has level 0 or the end nodes lie in trees of
			// different roots. Such an edge gets no path and is recorded as failed.
			this.failedEdges.add(edge);
		}
	}


	private void insertBend(
		final Edge edge,
		final Map keyEdgeMap)
	{
		Edge foreignEdge;
		Point foreignPoint;
		Point additionalPoint;

		// Resolve all conflicts on the parent edge before trying to resolve any on the child edge.
		while (true)
		{
			// Check if the edge can be routed now.
			if (keyEdgeMap.containsKey(this.templateGraph.pointOf(edge.source)))
			{
				// Availability of point is ensured by above statement.
				foreignPoint = this.templateGraph.pointOf(edge.source);
				additionalPoint = this.templateGraph.pointOf(edge.target);
				break;
			}
			else if (keyEdgeMap.containsKey(this.templateGraph.pointOf(edge.target)))
			{
				// Availability of point is ensured by above statement.
				foreignPoint = this.templateGraph.pointOf(edge.target);
				additionalPoint = this.templateGraph.pointOf(edge.source);
				break;
			}

			// Neither end point is routed yet, so the parentEdge of the end that edge is not the
			// parentEdge of is bent in first. The recursion climbs until some point is routed.
			Edge parentEdge = (Edge) this.parentEdges.get(edge.source);
			if (edge.equals(parentEdge))
			{
				parentEdge = (Edge) this.parentEdges.get(edge.target);
			}
			insertBend(parentEdge, keyEdgeMap);
		}

		// Move the points that edge will use for routing to the foreign edge.
		foreignEdge = (Edge) keyEdgeMap.get(foreignPoint);
		// The new point now belongs to the foreign edge, so later edges can attach to it.
		keyEdgeMap.put(additionalPoint, foreignEdge);
		this.pendingEdges.remove(edge);

		// The foreign path is spliced out and back: [A, B, C] bent at B toward X becomes [A, B, X,
		// B, C]. foreignPoint must lie on that path.
		final Point[] old = BusRouter2.roundPoints(this.graph.pathOf(foreignEdge).toArray());
		final Point[] bent = new Point[old.length + 2];

		int i = 0;

		while (!old[ i ].equals(foreignPoint))
		{
			bent[ i ] = old[ i ];
			i++;
		}

		bent[ i ] = foreignPoint;
		bent[ i + 1 ] = additionalPoint;

		while (i < old.length)
		{
			bent[ i + 2 ] = old[ i ];
			i++;
		}

		this.graph.setPath(foreignEdge, new PointPath(bent));
	}


	private LinkedNodeList buildLoopPath(final Node2 node)
	{
		final LinkedNodeList path = new LinkedNodeList();

		path.add(this.templateGraph.pointOf(node));
		path.add(this.templateGraph.pointOf(node.firstInEdge().source));
		path.add(this.templateGraph.pointOf(node.firstInEdge().source));
		path.add(this.templateGraph.pointOf(node));

		// The loop edge is used by this path, so it needs no bend.
		this.pendingEdges.remove(node.firstInEdge());

		return path;
	}


	private LinkedNodeList buildPath(final Node2 source, final Node2 target)
	{
		// Level 0 marks a node that no root reached; roots have level 1.
		final int sourceLevel = levelMap.getInt(source);
		final int targetLevel = levelMap.getInt(target);

		if (sourceLevel == 0 || targetLevel == 0)
		{
			throw new IllegalStateException(
				"Reached level '0' which is not used in the template graph.");
		}
		else if (targetLevel < sourceLevel)
		{
			// The deeper end climbs its parent edge until both levels match, then both climb
			// together until they meet. Every parent edge walked leaves pendingEdges. Points are
			// prepended on the source side and appended on the target side, so the path runs from
			// source to target.
			final Edge parent = (Edge) this.parentEdges.get(source);
			this.pendingEdges.remove(parent);

			final LinkedNodeList path = buildPath(parent.opposite(source), target);
			path.addFirst(this.templateGraph.pointOf(source));
			return path;
		}
		else if (sourceLevel < targetLevel)
		{
			final Edge parent = (Edge)this.parentEdges.get(target);
			this.pendingEdges.remove(parent);

			final LinkedNodeList path = buildPath(source, parent.opposite(target));
			path.addLast(this.templateGraph.pointOf(target));
			return path;
		}
		else if (source.equals(target))
		{
			final LinkedNodeList path = new LinkedNodeList();
			path.add(this.templateGraph.pointOf(source));
			return path;
		}
		else
		{
			final Edge sourceParent;
			final Edge targetParent;
			final LinkedNodeList path;

			sourceParent = (Edge)this.parentEdges.get(source);
			this.pendingEdges.remove(sourceParent);

			targetParent = (Edge)this.parentEdges.get(target);
			this.pendingEdges.remove(targetParent);

			if (sourceParent == null || targetParent == null)
			{
				throw new IllegalStateException(
					"Start and end nodes lie in trees of different root nodes.");
			}

			path = this.buildPath(sourceParent.opposite(source), targetParent.opposite(target));
			path.addFirst(this.templateGraph.pointOf(source));
			path.addLast(this.templateGraph.pointOf(target));

			return path;
		}
	}


	private void assignLevels()
	{
		final NodeIterator nc;
		final NodeList queue = new NodeList();

		// Assign a level to each node reachable from an accepted root node, map the point of each
		// such node to the node and record the parent edge of each reached node.
		for (nc = this.templateGraph.nodes.cursor(); nc.hasCurrent(); nc.advance())
		{
			final Node2 current = nc.current();

			// Nodes already levelled are skipped, including accepted nodes reached from an earlier
			// root. Only unlevelled accepted nodes start a search.
			if (this.levelMap.getInt(current) > 0 || !this.levelFilter.getBoolean(current))
			{
				continue;
			}

			this.levelMap.put(current, 1);
			this.keyToNode.put(this.templateGraph.pointOf(current), current);

			// "current" is the root node.
			queue.addLast(current);

			do
			{
				final Node2 start = queue.poll();
				// Breadth-first order gives each node the level of a shortest path to its root.
				final int childLevel = levelMap.getInt(start) + 1;

				for (final EdgeCursor ec = start.incidentEdges(); ec.hasCurrent(); ec.advance())
				{
					final Edge edge = ec.current();
					final Node2 opposite = edge.opposite(start);

					// If true the opposite node has not been visited yet.
					if (levelMap.getInt(opposite) == 0)
					{
						// The first visit wins: a node keeps the parent edge and level of the
						// search that reached it first.
						this.parentEdges.put(opposite, edge);
						this.levelMap.put(opposite, childLevel);
						this.keyToNode.put(this.templateGraph.pointOf(opposite), opposite);

						// Do not continue the search beyond nodes accepted by the level filter.
						if (!this.levelFilter.getBoolean(opposite))
						{
							// An accepted node reached here keeps a level above 1 and is later
							// skipped as a root.
							queue.addLast(opposite);
						}
					}
				}
			}
			while (!queue.isEmpty());
		}
	}
}
