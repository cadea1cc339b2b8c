package fentaro;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A group of edges forming one bus, together with the ports at their end nodes.
 */
final class EdgeBundle implements Comparable
{
	/**
	 * Every edge appears here once and also in exactly one of pendingEdges or settledEdges.
	 */
	final EdgeList allEdges;

	/** EdgeList containing edges attached to a fixed port. */
	final EdgeList pendingEdges;

	/** EdgeList containing edges whose ports are not fixed. */
	final EdgeList settledEdges;

	final NodeList nodes;
	final NodeMap nodeMaps;
	final NodeMap nodeData;
	final PropertyStore startEntries;
	private final PropertyStore endEntries;
	final LinkedNodeList ports;
	final HashSet movablePorts;

	private long totalSize;
	final LayoutGraph graph;
	final Object key;


	EdgeBundle(final LayoutGraph graph, final Object key)
	{
		// Initialize all fields.
		this.graph = graph;
		this.key = key;
		this.totalSize = 0;
		this.allEdges = new EdgeList();
		this.pendingEdges = new EdgeList();
		this.settledEdges = new EdgeList();
		this.nodes = new NodeList();
		this.nodeMaps = Containers.newObjectMap();
		this.nodeData = Containers.newObjectMap();
		this.startEntries = Containers.newFlagMap();
		this.endEntries = Containers.newFlagMap();
		this.movablePorts = new HashSet();
		this.ports = new LinkedNodeList();
	}


	/**
	 * Adds an edge.
	 *
	 * @param edge
	 * 		The edge to add.
	 * @param attributes
	 * 		The settings of the edge.
	 */
	private void addEdge(final Edge edge, final EdgeSpec attributes)
	{
		// An edge counts as a member once it has a start port, so adding it twice throws before
		// any list changes.
		if (this.startEntries.get(edge) != null)
		{
			throw new IllegalArgumentException("Edge is already part of this bus: " + edge);
		}

		this.allEdges.add(edge);
		if (attributes.fixed)
		{
			this.pendingEdges.add(edge);
		}
		else
		{
			this.settledEdges.add(edge);
		}

		// Both ends get a port, start end first.
		attachEdge(edge, attributes, true);
		attachEdge(edge, attributes, false);
	}


	/**
	 * Finds or creates a port for the given edge and adds the edge to it.
	 *
	 * @param edge
	 * 		The edge to be attached.
	 */
	final void attachEdge(final Edge edge, final EdgeSpec spec, final boolean start)
	{
		final Node2 anchor;
		final Object portKey;
		final Collection ports;

		anchor = start ? edge.source : edge.target;
		// Snapshot the group key that is attached to the attachment node.
		portKey = start ? spec.groupStart : spec.groupEnd;

		// This must run first: portOf reads the node's port map, which exists only after addNode.
		addNode(anchor);

		// Edges at the same node with equal group keys share one port.
		BusPort p = portOf(anchor, portKey);

		if (p == null)
		{
			p = new BusPort(anchor, portKey);

			((Map)this.nodeMaps.get(anchor)).put(portKey, p);
			this.ports.add(p);

			// New ports start movable until a fixed edge pins them.
			this.movablePorts.add(p);
		}

		// If the port of this edge is set, remove the port from movable ports and set its key.
		if (spec.fixed)
		{
			// A fixed edge pins the port until resetMovable, and a later fixed edge through it
			// overwrites portKey.
			this.movablePorts.remove(p);

			p.portKey = BusRouter2.roundPoint(start ? this.graph.getSourcePointRel(edge) : this.graph.getTargetPointRel(edge));
		}

		(start ? this.startEntries : this.endEntries).put(edge, p);
		p.edges.add(edge);

		// Collect the allowed port sides of the edge at this end.
		ports = PortSideSupport.copyEdgePorts(this.graph, edge, start);

		final Collection sides;

		// Sides are only replaced by a non-empty result, so the last non-empty collection from any
		// edge at this port wins.
		if ((sides = PortSideSupport.collectPortSide(this.graph, edge, ports, start))
			!= null && !sides.isEmpty())
		{
			p.sides = sides;
		}
	}


	/**
	 * Adds a new node to this bundle. If the node is already in this bundle, nothing happens.
	 *
	 * @param node
	 * 		The node to add.
	 */
	private void addNode(final Node2 node)
	{
		// Make sure the node belongs to the graph this bundle is working on.
		if (!this.graph.contains(node))
		{
			throw new IllegalArgumentException(
				"This graph does not contain the node " + node.toString());
		}

		// The port map entry doubles as the membership marker, so a node's size is counted once.
		if (this.nodeMaps.get(node) == null)
		{
			this.nodes.add(node);
			this.nodeMaps.put(node, new HashMap());

			// Add the size of the node to the this bundle's total size.
			final Size p = ((LayoutGraph)node.graph).sizeOf(node);
			// x plus y of the size is summed as long; a 30 by 20 size adds 50.
			this.totalSize += (long)p.width + (long)p.height;
		}
	}


	/**
	 * Releases all fixed edges and ports, making every port movable again.
	 */
	void resetMovable()
	{
		this.settledEdges.addAll(this.pendingEdges);
		this.pendingEdges.clear();

		for (final ListCursor portIter = this.ports.cursor(); portIter.hasCurrent(); portIter.advance())
		{
			final BusPort port = (BusPort)portIter.current();

			// Edges keep their ports; only the pin and the key are cleared.
			port.portKey = null;
			this.movablePorts.add(port);
		}
	}


	private void setNodeData(final Node2 node, final NodeSetting data)
	{
		this.nodeData.put(node, data);
	}


	private NodeMap getNodeData()
	{
		return this.nodeData;
	}


	private boolean containsNode(final Node2 node)
	{
		return this.nodeMaps.get(node) == null ? false : true;
	}


	private boolean containsEdge(final Edge edge)
	{
		return this.startEntries.get(edge) == null ? false : true;
	}


	private Collection portsOf(final Node2 node)
	{
		return ((Map)this.nodeMaps.get(node)).values();
	}


	private BusPort portOf(final Node2 node, final Object key)
	{
		return (BusPort)((Map)this.nodeMaps.get(node)).get(key);
	}


	/**
	 * Returns the source port of "edge".
	 *
	 * <p>
	 * Asserts that this edge is part of this bundle.
	 * </p>
	 *
	 * @param edge
	 * 		the edge whose source port will be returned.
	 *
	 * @return
	 * 		the port or `null` if the port does not exist.
	 */
	final BusPort startPort(final Edge edge)
	{
		// Returns null for an edge not in this bundle.
		return (BusPort)this.startEntries.get(edge);
	}


	/**
	 * Returns the target port of "edge".
	 *
	 * <p>
	 * Asserts that this edge is part of this bundle.
	 * </p>
	 *
	 * @param edge
	 * 		the edge whose target port will be returned.
	 *
	 * @return
	 * 		the port or `null` if the port does not exist.
	 */
	final BusPort endPort(final Edge edge)
	{
		return (BusPort)this.endEntries.get(edge);
	}


	private Object getKey()
	{
		return this.key;
	}


	private LayoutGraph getGraph()
	{
		return this.graph;
	}


	private EdgeCursor edgeIterator()
	{
		return this.allEdges.cursor();
	}


	private EdgeCursor pendingIterator()
	{
		return this.pendingEdges.cursor();
	}


	private EdgeCursor settledIterator()
	{
		return this.settledEdges.cursor();
	}


	private NodeIterator nodeIterator()
	{
		return this.nodes.cursor();
	}


	private Collection getPorts()
	{
		// A read-only view, so it reflects later changes to the ports.
		return Collections.unmodifiableCollection(this.ports);
	}


	private Collection getMovablePorts()
	{
		return Collections.unmodifiableCollection(this.movablePorts);
	}


	@Override
	public final int compareTo(final Object o)
	{
		final EdgeBundle g = (EdgeBundle)o;

		int result;

		// Bundles with more nodes sort first, and ties go to the smaller totalSize. For example, 5
		// nodes sort before 3, and among 4-node bundles size 100 sorts before 250.
		if ((result = Comparisons.compareInts(g.nodes.size(), this.nodes.size())) != 0)
		{
			return result;
		}
		else if (this.totalSize == g.totalSize)
		{
			return 0;
		}
		else
		{
			return this.totalSize < g.totalSize ? -1 : 1;
		}
	}


	@Override
	public final String toString()
	{
		return "[n=" + this.nodes.size() + " e=" + this.allEdges.size() + " movable=" + this.movablePorts.size() + "]";
	}
}
