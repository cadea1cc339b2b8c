/*
 * Runs geometry operations through an optional ViewMapping. When a mapping is set, inputs are
 * converted before the graph loader or hull code runs and results are converted back, using the
 * mapping's reverse policy as the ValueFactory. With no mapping, values pass through unchanged and
 * the factory from the constructor, or a DefaultPointFactory, is used. mapping and strategy are
 * always assigned together, so setting either one replaces the other.
 */
package fentaro;

import java.util.Collection;
import java.util.Iterator;

public final class GeometryView
{
	// Creates a geometry view with the default point factory
	public GeometryView()
	{
		this.mapping = null;
		this.strategy = new DefaultPointFactory();
	}

	// Creates a geometry view over a mapping
	private GeometryView(final ViewMapping mapping)
	{
		this.mapping = mapping;
		this.strategy = this.mapping.getReversePolicy();
	}
	
	// Creates a base geometry view
	public GeometryView(final ValueFactory valueFactory)
	{
		this.mapping = null;
		this.strategy = valueFactory;		
	}

	private void setMapping(final ViewMapping mapping)
	{
		this.mapping = mapping;
		this.strategy = this.mapping.getReversePolicy();
	}

	private void setStrategy(final ValueFactory valueFactory)
	{
		this.mapping = null;
		this.strategy = valueFactory;
	}

	/**
	 * Applies the mapping's toOuter conversion, or returns the value unchanged when no mapping is
	 * set.
	 */
	private Object mapToInner(Object value)
	{
		if (mapping == null) return value;
		return mapping.toOuter(value);
	}	

	private Object mapToOuter(Object value)
	{
		if (mapping == null) return value;
		return mapping.toInner(value);
	}
	
	/**
	 * With no mapping this returns the caller's own collection rather than a copy; otherwise it
	 * builds a new list, in order, of each element passed through toInner.
	 */
	private Collection mapAllToInner(final Collection collection)
	{
		if (mapping == null)
		{
			return collection;
		}
		else
		{
			LinkedNodeList list = new LinkedNodeList();
		
			Iterator it = collection.iterator();
			while (it.hasNext()) list.add(mapping.toInner(it.next()));

			return list;
		}
	}

	private Collection mapAllToOuter(final Collection collection)
	{
		if (mapping == null)
		{
			return collection;
		}
		else
		{
			LinkedNodeList list = new LinkedNodeList();
		
			Iterator it = collection.iterator();
			while (it.hasNext()) list.add(mapping.toOuter(it.next()));

			return list;
		}
	}			

	private Object mapToInnerValue(Object value)
	{
		if (mapping == null) return value;
		return mapping.toOuterValue(value);
	}	

	private Object mapToOuterValue(Object value)
	{
		if (mapping == null) return value;
		return mapping.toInnerValue(value);
	}
	
	private Collection mapAllToInnerValues(final Collection collection)
	{
		if (mapping == null)
		{
			return collection;
		}
		else
		{
			LinkedNodeList list = new LinkedNodeList();
		
			Iterator it = collection.iterator();
			while (it.hasNext()) list.add(mapping.toInnerValue(it.next()));

			return list;
		}
	}

	private Collection mapAllToOuterValues(final Collection collection)
	{
		if (mapping == null)
		{
			return collection;
		}
		else
		{
			LinkedNodeList list = new LinkedNodeList();
		
			Iterator it = collection.iterator();
			while (it.hasNext()) list.add(mapping.toOuterValue(it.next()));

			return list;
		}
	}	
	
	private void addGraph(Collection pointValues, final Graph graph, final NodeMap nodeOffsets, final PropertyStore lengths)
	{
		addGraphInternal(pointValues, (Object) graph, nodeOffsets, lengths);
	}
	
	public final void addGraph(final Collection pointValues, final GraphSource graphSource, final NodeMap nodeOffsets, final PropertyStore lengths)
	{
		addGraphInternal(pointValues, (Object) graphSource, nodeOffsets, lengths);
	}

	/**
	 * Accepts a Graph or a GraphSource as a plain Object so that both public entry points share
	 * one body; any other type throws RuntimeException. Point values are converted with
	 * toInnerValue before loading, and the offsets and lengths the loader writes are converted
	 * back afterwards.
	 */
	private void addGraphInternal(Collection pointValues, final Object graphSource, final NodeMap nodeOffsets, final PropertyStore lengths)
	{
		// ajust with mapping
		pointValues = (mapping == null) ? pointValues : mapAllToInnerValues(pointValues);
		
		GraphLoader loader = new GraphLoader();
		loader.owner = null;

		Graph graph;
		
		if (graphSource instanceof Graph)
		{
			graph = (Graph)graphSource;
			loader.load(strategy, pointValues, graph, nodeOffsets, lengths);
		}
		else if (graphSource instanceof GraphSource)
		{
			GraphSource source = (GraphSource)graphSource;
			// The graph is taken from the source before loading, because the rewrite loops below
			// need its nodes and edges.
			graph = source.getGraph();
			loader.load(strategy, pointValues, source, nodeOffsets, lengths);
		}
		else
		{
			throw new RuntimeException("wrong parameter: " + graphSource); 
		}

		// Must run after load: each node's stored offset is replaced in place by its toOuter
		// conversion, and with no mapping the same value is set back.
		NodeIterator nodes = graph.nodes.cursor();
		while (nodes.hasNext())
		{
			Node2 node = nodes.current();
			Object offset = nodeOffsets.get(node);			
			nodeOffsets.set(node, (mapping == null) ? offset : mapping.toOuter(offset));
			nodes.advance();
		}
		
		// The same in-place rewrite for each edge length, using toOuterValue.
		EdgeCursor edges = graph.edges.cursor();
		while (edges.hasNext())
		{
			Edge edge = edges.current();
			Object length = lengths.get(edge);			
			lengths.set(edge, (mapping == null) ? length : mapping.toOuterValue(length));
			edges.advance();
		}
	}

	/**
	 * Points go in through toInner and the hull comes back through toOuter, so callers see hull
	 * points in their own form.
	 */
	private Collection convexHull(Collection points)
	{
		// ajust with mapping
		points = (mapping == null) ? points : mapAllToInner(points);
		Collection result = ConvexHull.convexHull(strategy, points);
		return (mapping == null) ? result : mapAllToOuter(result);
	}

	private static Collection convexHull(final ValueFactory factory, final Collection points)
	{
		return ConvexHull.convexHull(factory, points);
	}
	
	/**
	 * null means no conversion; strategy is the factory passed to the hull and loader code.
	 */
	private ViewMapping mapping;
	private ValueFactory strategy;
}
