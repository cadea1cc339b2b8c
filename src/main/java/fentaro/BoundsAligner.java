/*
 * Wraps a layout filter so that, when the graph carries AlignmentInfo and an OrthogonalEdgeRouter
 * sits in the filter chain, the router runs on a graph padded with helper nodes. These are four
 * frame bars around the partition grid and corner nodes joined by edges along every cell and row
 * border. Selected nodes are taken out first, the router's edge selection is swapped for a
 * ConnectorFilter and its scope forced to 2. The chain then runs, all of this is undone, and the
 * cells and rows get their layout positions and sizes. accept runs the same apply with a
 * ReparentGuard spliced in to learn whether the wrapped filter accepts.
 */
package fentaro;

import java.util.HashMap;

/**
 * Runs the wrapped layout step with temporary nodes and edges placed along the
 * borders of the partition grid.
 */
public final class BoundsAligner extends AbstractDelegatingFilter {
	public BoundsAligner() {
	}

	public BoundsAligner(Filter filter) {
		super(filter);
	}

	/**
	 * With no wrapped filter there is nothing to check, so the graph is accepted. Otherwise the
	 * guard stands in for the wrapped filter while apply runs and is handed the graph. Its accept
	 * restores the link and returns the wrapped filter's own accept result.
	 */
	@Override
	public final boolean accept(LayoutGraph graph) {
		if (getFilter() == null) {
			return true;
		}

		ReparentGuard worker = new ReparentGuard(this);
		apply(graph);
		return worker.accept(graph);
	}

  /**
   * Adds a helper node of size w by h at location and marks it in knownNodes, so the sweep after
   * routing can find and delete it.
   */
  private static Node2 createVertex(Point location, double w, double h, NodeMap knownNodes, LayoutGraph graph) {
    final Node2 bn = graph.createNode();
    knownNodes.setBoolean(bn, true);
    graph.setSize(bn, w, h);
    graph.setLocation(bn, location.x, location.y);
    return bn;
  }
    
  /**
   * Returns the node already stored for pt in nodeset, or creates a marked one there and stores
   * it, so cells and rows that share a corner point share one node.
   */
  private static Node2 getOrCreateVertex(Point pt, HashMap nodeset, double w, double h, NodeMap knownNodes, LayoutGraph graph) {
	Node2 node = (Node2)nodeset.get(pt);
	if(node != null) {
      return node;
	}
	node = graph.createNode();
    knownNodes.setBoolean(node, true);
	graph.setSize(node, w, h);
	graph.setLocation(node, pt.x, pt.y);
	nodeset.put(pt, node);
	return node;
  }

	@Override
	public final void apply(LayoutGraph graph) {
		Filter nextFilter = getFilter();

		// find the orthogonal edge router in the filter chain, if any
		OrthogonalEdgeRouter orthogonalRouter = null;
		// instanceof is false for null, so the walk stops at the end of the chain or at the first
		// router found.
		for (Filter current = nextFilter; current instanceof Filter;) {
			if (current instanceof OrthogonalEdgeRouter) {
				orthogonalRouter = (OrthogonalEdgeRouter) current;
				break;
			}
			else {
				current = current.getFilter();
			}
		}
		
		AlignmentInfo ai;
		// Both the alignment data and a router are needed; otherwise the else branch runs the
		// chain unchanged.
		if((ai = AlignmentInfo.getInfo(graph)) != null && orthogonalRouter != null) {
			NodeMap alignmentIgnoreSet = graph.createNodeMap();
			
			// left and top collect the smallest start and largest end of the cells; right and
			// bottom do the same for the rows. With no cells, left stays Double.MAX_VALUE and top
			// -Double.MAX_VALUE.
			double left = Double.MAX_VALUE, right = Double.MAX_VALUE, top = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
			
			for(ListCursor cur = ai.cells.cursor(); cur.hasCurrent();) {
	    	  PartitionCell c = (PartitionCell)cur.current();
	    	  left = Math.min(left, c.layoutPosition);
	    	  top = Math.max(top, c.layoutPosition + c.layoutWidth);
	    	  cur.advance();
		    }
		    
			for(ListCursor cur = ai.rows.cursor(); cur.hasCurrent();) {
				PartitionRow r = (PartitionRow)cur.current();
				right = Math.min(right, r.layoutPosition);
				bottom = Math.max(bottom, r.layoutPosition + r.layoutHeight);
				cur.advance();
			}
		    
			// The router's spacing sets the thickness of the frame bars and the size of every
			// corner node.
			double cell = orthogonalRouter.getSpacing();
			
			// frame nodes around the whole grid
			createVertex(new Point(left - cell, right), cell, bottom - right, alignmentIgnoreSet, graph);
			createVertex(new Point(top, right), cell, bottom - right, alignmentIgnoreSet, graph);
			createVertex(new Point(left, right - cell), top - left, cell, alignmentIgnoreSet, graph);
			createVertex(new Point(left, bottom), top - left, cell, alignmentIgnoreSet, graph);
			
		    HashMap nodeset = new HashMap();
		    
		    // corner nodes of the cells, joined by edges along the cell borders
		    for(ListCursor cur = ai.cells.cursor(); cur.hasCurrent();) {
	    	  PartitionCell c = (PartitionCell)cur.current();
	    	  Node2 n1 = getOrCreateVertex(new Point(c.layoutPosition, right), nodeset, cell, cell, alignmentIgnoreSet, graph);
	    	  Node2 n2 = getOrCreateVertex(new Point(c.layoutPosition + c.layoutWidth, right), nodeset, cell, cell, alignmentIgnoreSet, graph);
	    	  Node2 n3 = getOrCreateVertex(new Point(c.layoutPosition, bottom), nodeset, cell, cell, alignmentIgnoreSet, graph);
	    	  Node2 n4 = getOrCreateVertex(new Point(c.layoutPosition + c.layoutWidth, bottom), nodeset, cell, cell, alignmentIgnoreSet, graph);
	    	  // Top and bottom edges are added directly. The side edges are checked because a
	    	  // neighbouring cell's left corners are this cell's right corners, so its side edge
	    	  // may already exist.
	    	  graph.createEdge(n1, n2);
	    	  graph.createEdge(n3, n4);
	    	  if(!graph.containsEdge(n1, n3)) {
	    		  graph.createEdge(n1, n3);
	    	  }
	    	  if(!graph.containsEdge(n2, n4)) {
	    		  graph.createEdge(n2, n4);
	    	  }
	    	  cur.advance();
		    }
		    
		    // corner nodes of the rows, joined by edges along the row borders
		    for(ListCursor cur = ai.rows.cursor(); cur.hasCurrent();) {
		    	PartitionRow r = (PartitionRow)cur.current();
		    	Node2 n1 = getOrCreateVertex(new Point(left, r.layoutPosition), nodeset, cell, cell, alignmentIgnoreSet, graph);
		    	Node2 n2 = getOrCreateVertex(new Point(top, r.layoutPosition), nodeset, cell, cell, alignmentIgnoreSet, graph);
		    	Node2 n3 = getOrCreateVertex(new Point(left, r.layoutPosition + r.layoutHeight), nodeset, cell, cell, alignmentIgnoreSet, graph);
		    	Node2 n4 = getOrCreateVertex(new Point(top, r.layoutPosition + r.layoutHeight), nodeset, cell, cell, alignmentIgnoreSet, graph);
		    	// All four are checked because row corners can coincide with cell corners or with
		    	// the previous row's bottom corners.
		    	if(!graph.containsEdge(n1, n2)) {
		    		graph.createEdge(n1, n2);
		    	}
		    	if(!graph.containsEdge(n3, n4)) {
		    		graph.createEdge(n3, n4);
		    	}
		    	if(!graph.containsEdge(n1, n3)) {
		    		graph.createEdge(n1, n3);
		    	}
		    	if(!graph.containsEdge(n2, n4)) {
		    		graph.createEdge(n2, n4);
		    	}
		    	cur.advance();
			}
		    
		    GraphRemover remover = new GraphRemover(graph);
		    // Nodes whose NodeDescriptor is marked selected are removed while the chain runs.
		    NodeQueue l = collectSelected(graph);
		    if(!l.isEmpty()) {
		      remover.removeNodeList(l);
		    }
		    
			// The ConnectorFilter keeps the old scope as its mode and wraps the old edge and node
			// readers. In mode 4 it accepts an edge only if an end node is selected by the old
			// node reader. Otherwise it rejects edges whose source is a helper node, and in mode 2
			// it also rejects edges the old edge reader does not select.
			final Object il = orthogonalRouter.selectedEdgesKey;
			final PropertyReader rp = graph.getPropertyReader(il);
			final PropertyReader tp = graph.getPropertyReader(orthogonalRouter.selectedNodesKey);
			
			final byte hr = orthogonalRouter.scope;
			final ConnectorFilter sp = new ConnectorFilter(this, hr, rp, tp, alignmentIgnoreSet);
			
			// Scope 2 holds only while the chain runs; hr restores it afterwards.
			orthogonalRouter.setScope((byte)2);
			graph.addPropertyReader(il, sp);
			
			getFilter().apply(graph);
			
			remover.pruneNodesAndEdges();
			
		    for(NodeIterator iterator = graph.nodes.nodeIterator(); iterator.hasNext(); iterator.advance()) {
		    	Node2 currentNode = iterator.node();
		    	if(alignmentIgnoreSet.getBoolean(currentNode)) {
		    		graph.removeNode(currentNode);
		    	}
			}

		    orthogonalRouter.setScope(hr);
			
			
			// The old reader is put back only if there was one, so a graph that had none ends
			// without one.
			graph.removePropertyReader(il);
			if(rp != null) {
				graph.addPropertyReader(il, rp);
			}
			graph.disposeNodeMap(alignmentIgnoreSet);
			
			// write the layout positions and sizes back
			for(ListCursor cur = ai.cells.cursor(); cur.hasCurrent();) {
			      PartitionCell c = (PartitionCell)cur.current();
			      c.position = c.layoutPosition;
			      c.width = c.layoutWidth;
			      cur.advance();
			}
			
			for(ListCursor cur = ai.rows.cursor(); cur.hasCurrent();) {
				  PartitionRow r = (PartitionRow)cur.current();
				  r.position = r.layoutPosition;
				  r.height = r.layoutHeight;
				  cur.advance();
			}
		}
		else {
			getFilter().apply(graph);
		}
		
	}

  private static NodeQueue collectSelected(LayoutGraph graph) {
    NodeQueue selectedNodes = new NodeQueue();
    NodeIterator nodesCursor = null;
    PropertyReader s = graph.getPropertyReader(AlignmentInfo.NODE_DESCRIPTOR_KEY);

    if(AdjacencyIndex.isApplicable(graph) && s != null)
    {
      nodesCursor = graph.nodes.nodeIterator();
      while(nodesCursor.hasNext())
      {
    	NodeDescriptor l;
        if((l = (NodeDescriptor)s.getValue(nodesCursor.node())) != null) {
          if(l.selected) {
            selectedNodes.add(nodesCursor.node());
          }
        }
        nodesCursor.advance();
      }
    }
    return selectedNodes;
  }

	private OrthogonalEdgeRouter findFrame() {
		for (Filter current = getFilter(); current instanceof Filter;) {
			if (current instanceof OrthogonalEdgeRouter) {
				return (OrthogonalEdgeRouter) current;
			}
			else {
				current = current.getFilter();
			}
		}
		return null;
	}
}
