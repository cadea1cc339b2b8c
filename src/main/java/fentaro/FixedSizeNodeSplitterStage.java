/*
 * Turns an embedded layout graph into a planar helper graph and maps the planar layout back
 * afterwards. Each node with more out-edges than levelLimit becomes a ring of per-edge planar
 * nodes bounding a face, and each other node becomes one planar node. apply() must run first: it
 * fills the image maps (nodeImages, edgeImages, edgeNodes, edgeReverse) and records node faces and
 * sizes on the planar graph. Once the planar graph has been laid out, reset() reads planar
 * centers, places each input node and copies bends back according to mode. In MODE_FACE it also
 * spreads the edges leaving a big node over its four sides.
 */
package fentaro;

public final class FixedSizeNodeSplitterStage implements NodeSplitter2
{
	/**
	 * Key under which apply stores, on the planar graph, a NodeBoxProvider built from the face
	 * sizes and the node boxes.
	 */
	public static final String NODE_SIZE_KEY = "y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE";

	/**
	 * Key under which reset stores, per node, its boundary points on the input graph and the node
	 * boxes on the planar graph.
	 */
	public static final String NODE_BENDS_KEY = "FixedSizeNodeSplitterStage.NODE_BENDS";

    /**
     * Input layout graph, taken from the embedding passed to setGraph; package-private so the
     * static getGraph(stage) can read it.
     */
    LayoutGraph graph;
	/**
	 * Embedding of the input graph; it supplies the outer face, twin edges and redirected flags
	 * that are copied onto the planar embedding.
	 */
	private Flags2 context;

	/**
	 * Planar graph and its embedding, both created anew by each apply call; getGraph returns the
	 * embedding, which is null before the first apply.
	 */
	private LayoutGraph planarGraph;
	private Flags2 embedding;

	/**
	 * Selects how reset writes results back; with a value other than MODE_BOX or MODE_FACE, reset
	 * moves no input node and sets no bends but still stores the node point lists.
	 */
	public short mode;
	private int depth;

	/**
	 * Holds the planar node for a small input node; for a node above levelLimit it holds one ring
	 * edge at first and, once faces exist, the face that ring bounds.
	 */
	private NodeMap nodeImages;
	/**
	 * Input edge to planar edge running from its edgeNodes node to its edgeReverse node.
	 */
	private PropertyStore edgeImages;
	/**
	 * Input edge to the planar node at its source end: the source's own image, or a node made for
	 * this edge on the source's ring.
	 */
	private PropertyStore edgeNodes;
	/**
	 * Input edge to the planar node at its target end, which is the edgeNodes entry of its twin.
	 */
	private PropertyStore edgeReverse;

    /**
     * Nodes with a level (number of edges leaving them in the embedding) above this value become
     * faces; nodes at or below it become single planar nodes.
     */
    private int levelLimit = 4;

	private static final int KIND_NONE = 0;
	private static final int KIND_NODE = 1;
	private static final int KIND_BEND = 2;
	private static final int KIND_EDGE = 3;

	public static final short MODE_BOX = 2;
	public static final short MODE_FACE = 3;

    /**
     * Creates a new instance of FixedSizeNodeSplitter
     */
	public FixedSizeNodeSplitterStage() {
	}

	/**
	 * Must be called before apply: takes the input graph from the given embedding and keeps the
	 * embedding as context.
	 */
	@Override
	public final void setGraph( Flags2 or )
	{
		this.graph = or.getLayoutGraph();
		this.context = or;
	}

	private void setMode( short mode )
	{
		this.mode = mode;
	}

	@Override
	public final void setDepth( int value )
	{
		this.depth = value;
	}

    /**
     * Planar node to input node size, filled by apply for small nodes with some extent; reset
     * stores it under NODE_BENDS_KEY and then clears it.
     */
    private NodeMap nodeBoxes;

	/**
	 * Returns the planar version of the input graph.
	 */
	@Override
	public final Flags2 getGraph()
	{
		return embedding;
	}

	/**
	 * Builds the planar graph in which nodes above the level limit are replaced by faces.
	 */
	@Override
	public final void apply()
	{
		// The first edge of the input outer face is kept so that the face of its image can become
		// the planar outer face.
		Edge contextEdge = context.getOuterFace().edges.cursor().current();

		planarGraph = new CachedGraph();
		embedding = new Flags2( planarGraph );

		this.nodeImages = Containers.fromObjects( new Object[ graph.nodes.count ] );
		this.edgeImages = Containers.flagsFromObjects( new Object[ graph.edges.count ] );

		{
			NodeCursor nc = graph.nodes.cursor();
			while( nc.hasCurrent() )
			{
				Node2 node = nc.current();

				// Small nodes get their single planar node here; nodes above the limit get one
				// planar node per out-edge later, inside getEdgeNode.
				if( node.outDegree <= levelLimit )
				{
				    Node2 image = planarGraph.createNode();
					nodeImages.put( node, image );
				}
				nc.advance();
			}
		}

		this.edgeNodes = Containers.flagsFromObjects( new Object[ graph.edges.count ] );
		this.edgeReverse = Containers.flagsFromObjects( new Object[ graph.edges.count ] );
		// buildEdgeMaps must follow the loop above, because getEdgeNode reads the small-node
		// images it created.
		buildEdgeMaps( edgeNodes, edgeReverse );

		{
			NodeCursor nc = graph.nodes.cursor();
			while( nc.hasCurrent() )
			{
				Node2 node = nc.current();
				// Walks the out-edges from the second one round to e0 and chains each edge's
				// source-end node to the previous one; for a big node with edges a, b, c, ring
				// edges join node(a)-node(b), node(b)-node(c), node(c)-node(a).
				if( node.outDegree != 0 )
				{
					EdgeCursor ec = node.outEdges();
					Edge e0 = ec.current();
					Node2 v0 = (Node2) edgeNodes.get( e0 );

					// The loop stops only on reaching e0 again, so this cursor must wrap
					// cyclically; e0 is handled last and closes the ring.
					ec.skipForward();
					while( ec.hasCurrent() )
					{
						Edge e = ec.current();
						Node2 v = (Node2) edgeNodes.get( e );
						Node2 v2 = (Node2) edgeReverse.get( e );

						// For a small node v0 and v are the same planar node, so no ring edge is
						// made and null comes back.
						Edge buf = createEdgePair( v0, v );

						// Keeps the latest ring edge so the face it bounds can be looked up after
						// recompute.
						if( node.outDegree > levelLimit )
						{
							nodeImages.put( node, buf );
						}

						v0 = (Node2) edgeNodes.get( e );

						// Each out-edge gets its planar image here once, from its source-end node
						// to its target-end node.
						Edge e2 = planarGraph.createEdge( v, v2 );
						edgeImages.put( e, e2 );

						if( e == e0 )
							break;
						else
							ec.skipForward();
					}
				}
				nc.advance();
			}
		}

		{
			EdgeCursor ec = graph.edges.cursor();
			while( ec.hasCurrent() )
			{
				Edge e = ec.current();

				// Copies the redirected flag and twin pairing of every input edge onto the images
				// so the planar embedding mirrors the input one.
				if( context.isRedirected( e ) )
					embedding.setRedirected( (Edge) edgeImages.get( e ), true );
				else
					embedding.setRedirected( (Edge) edgeImages.get( e ), false );

				Edge et = context.twinOf( e );
				embedding.linkTwins( (Edge) edgeImages.get( e ), (Edge) edgeImages.get( et ) );

				ec.advance();
			}
		}

		DataProvider nodeFaces = new DataMap();
		// Flags which planar faces stand for big input nodes; all faces are set false below before
		// the node faces are set true.
		planarGraph.setValue( "y.layout.orthogonal.general.NodeSplitter.NODE_FACES", nodeFaces );

		DataProvider nodeSizes = new DataMap();
        planarGraph.setValue( NODE_SIZE_KEY,  nodeSizes );

        nodeBoxes = embedding.getLayoutGraph().createNodeMap();

        // The plain size map is replaced under the same key by a provider combining face sizes and
        // node boxes.
        planarGraph.setValue( NODE_SIZE_KEY, new NodeBoxProvider( nodeSizes, nodeBoxes ) );

		// Compute the faces of the planar graph
		try {
			// default face calculation
			embedding.recompute();

			Edge conte = null;
			{
				conte = (Edge) edgeImages.get( contextEdge );
			}
			Face contextFace = embedding.faceOf( conte );
			embedding.setOuterFace( contextFace );

			{
				FaceCursor fc = embedding.faces();
				while( fc.hasCurrent() )
				{
					nodeFaces.setBoolean( fc.currentFace(), false );
					fc.advance();
				}
			}

			{
				NodeCursor nc = graph.nodes.cursor();
				while( nc.hasCurrent() )
				{
					Node2 node = nc.current();

					// A big node's image switches from its ring edge to that edge's face, which
					// stores the node's size truncated to whole units, e.g. 35.7 by 20.2 becomes a
					// 35 by 20 cell.
					if( node.outDegree > levelLimit ) {
						Edge n = (Edge) nodeImages.get( node );
						Face face = embedding.faceOf( n );
						nodeImages.put( node, face );
						nodeFaces.setBoolean( face, true );

						double width = graph.nodeWidth( node );
						double height = graph.nodeHeight( node );

						nodeSizes.set( face, new GridCell( (int) width, (int) height ) );
					} else {
						Size size = graph.nodeSize( node );
						// A small node gets a box only when it has some width or height.
						if (size.width > 0 || size.height > 0) {
							Node2 n = (Node2) nodeImages.get( node );
                            nodeBoxes.put( n, graph.nodeSize( node ) );
						}
					}

					nc.advance();
				}
			}

		} catch( Exception e ) {
			// A failure here is only printed; apply then continues with whatever was set before
			// it.
			System.err.println( "Internal Error in Face calculation !" );
			e.printStackTrace();
		}

		// For every node face, each boundary edge is set not redirected and its twin redirected,
		// overriding the flags copied earlier.
		ListCursor ec = embedding.faces();
		while( ec.hasCurrent() )
		{
			Face face = (Face) ec.current();
	    if( nodeFaces.getBoolean( face ) )
	    {
			    EdgeCursor bc = face.edges.cursor();
					while( bc.hasCurrent() )
					{
				        Edge e = bc.current();
				        embedding.setRedirected( embedding.twinOf( e ), true );
				        embedding.setRedirected( e, false );

								bc.advance();
				   }
	    }
			ec.advance();
		}
	}

	/**
	 * Creates a twin pair of planar edges between two distinct nodes and returns the one from
	 * target to source; equal nodes give null. When the target already has edges, the second edge
	 * of its cursor is passed to createEdge as the reference edge for the reverse edge.
	 */
	private Edge createEdgePair( Node2 source, Node2 target )
	{
		Edge buf;

		if( source.equals( target ) )
		{
			buf = null;
		}
		else
		{
			Edge e1 = planarGraph.createEdge( source, target );

			Edge e2;
			EdgeCursor ec2 = target.edgeCursor();
			if( !ec2.hasCurrent() )
			{
				e2 = planarGraph.createEdge( target, source );
			}
			else
			{
				ec2.advance();
				Edge le = ec2.current();
				e2 = planarGraph.createEdge( target, le, source, null, 1, 0 );
			}

			embedding.linkTwins( e1, e2 );

			buf = e2;
		}
		return buf;
	}

	/**
	 * Fills edgeNodes for every out-edge first, then for each edge and twin stores the other's
	 * source-end node; the second pass needs the first complete, since a twin may start at a node
	 * not yet visited.
	 */
	private void buildEdgeMaps( PropertyStore edgeNodes, PropertyStore edgeReverse )
	{
		NodeCursor nc = graph.nodes.cursor();
		while( nc.hasCurrent() )
		{
			Node2 node = nc.current();

			EdgeCursor ec = node.outEdges();
			while( ec.hasCurrent() )
			{
				Edge edge = ec.current();
				Node2 n = getEdgeNode( edge );
				edgeNodes.put( edge, n );
					ec.advance();
		   }
			nc.advance();
		}

		EdgeCursor ec = graph.edges.cursor();
		while( ec.hasCurrent() )
		{
			Edge e = ec.current();
			Edge et = context.twinOf( e );
			{
				edgeReverse.put( e, edgeNodes.get( et ) );
				edgeReverse.put( et, edgeNodes.get( e ) );
			}
			ec.advance();
		}
	}

	/**
	 * Returns the shared image for a small source, or a fresh planar node for a big one, so each
	 * call for a big source adds one node to its ring.
	 */
	private Node2 getEdgeNode( Edge edge )
	{
		Node2 map;
		{
			if( edge.source.outDegree <= levelLimit )
			{
			    map = (Node2) nodeImages.get( edge.source );
			}
			else
			{
				map = planarGraph.createNode();
			}
		}
		return map;
	}

	/**
	 * Gives the edge the bend list and its twin the same points in reverse; the list is reversed
	 * in place, so callers must not rely on its original order afterwards.
	 */
	private void setEdgeBends( Edge edge, LinkedNodeList bends )
	{
		graph.setBends( edge, bends );

                Edge tedge = context.twinOf( edge );
		bends.reverse();
		graph.setBends( tedge, bends );
	}

	/**
	 * Must run after apply and after the planar graph is laid out, since it reads planar centers,
	 * bends and the faces apply stored.
	 */
	@Override
	public final void reset()
	{
		NodeCursor nc = planarGraph.nodes.cursor();
		while( nc.hasCurrent() )
		{
			Node2 node = nc.current();
			Point center = planarGraph.getNodeCenter( node );
			// Every planar node is set to 10 by 10 while keeping its center.
			planarGraph.setNodeSize( node, 10, 10 );
			planarGraph.setNodeCenter( node, center );
			nc.advance();
		}

		// Per input node, the planar points standing for it: the ring-node centers around a big
		// node's face, or the single center of a small node's image.
		NodeMap nodeLists = this.graph.createNodeMap();
		nc  = this.graph.nodes.cursor();
		while( nc.hasCurrent() )
		{
			Node2 node = nc.current();

			LinkedNodeList list = new LinkedNodeList();
			if( node.outDegree > levelLimit )
			{
				Face nodeFace = (Face) nodeImages.get( node );

				EdgeCursor ac = nodeFace.edges.cursor();
				while( ac.hasCurrent() )
				{
					Edge e = ac.current();
					list.add( planarGraph.getNodeCenter( e.source ) );
					ac.advance();
				}
			}
			else
			{
				Node2 planarNode = (Node2) nodeImages.get( node );
				list.add( planarGraph.getNodeCenter( planarNode ) );
			}
			nodeLists.put( node, list );
			nc.advance();
		}

		nc = graph.nodes.cursor();
		while( nc.hasCurrent() )
		{
			Node2 node = nc.current();

			// Bounding box of those points, truncated to int; with a single point min equals max.
			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxY = Integer.MIN_VALUE;

			ListCursor ac = ((LinkedNodeList) nodeLists.get( node )).cursor();
			while( ac.hasCurrent() )
			{
				{
					Point ec = (Point) ac.current();
					if( ec.x < minX )
						minX = (int) ec.x;
					if( ec.y < minY )
						minY = (int) ec.y;
					if( ec.x > maxX)
						maxX = (int) ec.x;
					if( ec.y > maxY)
						maxY = (int) ec.y;
				}

				ac.advance();
			}

			if( mode == MODE_FACE || mode == MODE_BOX )
			{
				double width = graph.nodeWidth( node );
				double height = graph.nodeHeight( node );

			    Size size = graph.nodeSize( node );

				// Divide boundary into its sides
				LinkedNodeList sideAbove = new LinkedNodeList();
				LinkedNodeList sideBelow = new LinkedNodeList();
				LinkedNodeList sideLeft = new LinkedNodeList();
				LinkedNodeList sideRight = new LinkedNodeList();

				// Ring points on the box's top or bottom edge give x candidates, those on its left
				// or right edge give y candidates; a corner point counts for two sides.
				if( node.outDegree > levelLimit )
				{
					Face nodeFace = (Face) nodeImages.get( node );

					EdgeCursor ec = nodeFace.edges.cursor();
					while( ec.hasCurrent() )
					{
						Edge e = ec.current();
						Node2 planarNode = e.source;
						Point ecenter = planarGraph.getNodeCenter( planarNode );

						if( ecenter.x >= minX && ecenter.x <= maxX )
						{
							if( ecenter.y == minY )
								sideAbove.add( new Integer( (int) ecenter.x ) );

							if( ecenter.y == maxY )
								sideBelow.add( new Integer( (int) ecenter.x ) );
						}

						if( ecenter.y >= minY && ecenter.y <= maxY )
						{
							if( ecenter.x == minX )
								sideLeft.add( new Integer( (int) ecenter.y ) );

							if( ecenter.x == maxX )
								sideRight.add( new Integer( (int) ecenter.y ) );
						}

						ec.advance();
					}
					// The center goes to the median candidate, clamped so that the node's own
					// width and height stay inside the box.
					int positionX = clampedMedian( sideAbove, sideBelow, minX, maxX, (int)size.width);

					int positionY = clampedMedian( sideLeft, sideRight, minY, maxY, (int)size.height);
					this.graph.setNodeCenter( node, positionX, positionY );
				}
				else
				{
					// A small node has one point, so this midpoint is that point.
					int positionX = (minX + maxX)/2;
					int positionY = (minY + maxY)/2;
				    this.graph.setNodeCenter( node, positionX, positionY );
				}
			}

			nc.advance();
		}

				embedding.update();

		// Retrieve bends
		if( mode == MODE_BOX )
		{
			Rectangle3 rect = new Rectangle3();
			EdgeCursor ec = graph.edges.cursor();
			while( ec.hasCurrent() )
			{
				Edge edge = ec.current();
				Node2 source = edge.source;

				Edge planarEdge = (Edge) edgeImages.get( edge );
				LinkedNodeList bends = planarGraph.getPointList( planarEdge );
				if( source.outDegree > levelLimit )
				{
					Point center = planarGraph.getNodeCenter( (Node2) edgeNodes.get( edge ) );

					rect.setRect( graph.nodeX( source )-1, graph.nodeY( source )-1, graph.nodeWidth( source )+2, graph.nodeHeight( source )+2 );
					if( !rect.contains( center.x, center.y ) ) {
						Point source2 = graph.getEdgeSourcePoint( edge );
						// The center is added only when it differs from the current source point
						// in both x and y.
						if( source2.x != center.x && source2.y != center.y )
							bends.addFirst( center );
					} else {
						graph.setEdgeSourcePoint( edge, center );
					}
				}

				Node2 target = edge.target;

				if( target.outDegree > levelLimit )
				{
					{
						Point center = planarGraph.getNodeCenter( (Node2) edgeReverse.get( edge ) );

						rect.setRect( graph.nodeX( target )-1, graph.nodeY( target )-1, graph.nodeWidth( target )+2, graph.nodeHeight( target )+2 );
						if( !rect.contains( center.x, center.y ) ) {
						    Point target2 = graph.getEdgeTargetPoint( edge );
							if( target2.x != center.x && target2.y != center.y )
								bends.addLast( center );
						} else {
							graph.setEdgeTargetPoint( edge, center );
						}
					}
				}

				graph.setEdgeBends( edge, bends );

				ec.advance();
			}
		}
		else if( mode == MODE_FACE )
		{
			Rectangle3 rect = new Rectangle3();
			EdgeCursor ec = graph.edges.cursor();
			while( ec.hasCurrent() )
			{
				Edge edge = ec.current();

				Edge planarEdge = (Edge) edgeImages.get( edge );
		        LinkedNodeList bends = planarGraph.getEdgeBends( planarEdge );

		        // Only the non-redirected edge of each twin pair copies planar bends; setEdgeBends
		        // gives the twin the reversed list.
		        if( !context.isRedirected(edge) )
		        {
		            setEdgeBends( edge, bends );
		        }

		        ec.advance();
	      }

		  // sort edges
		  SideComparator sc = new SideComparator( this );
		  sc.graph = this.graph;

		  NodeCursor cursor = graph.nodes.cursor();
		  while( cursor.hasCurrent() )
		  {
		     Node2 node = cursor.current();

		     double minX = this.graph.nodeX( node );
		     double minY = this.graph.nodeY( node );
			 double maxX = minX + this.graph.nodeWidth( node );
			 double maxY = minY + this.graph.nodeHeight( node );

			 if( node.outDegree > levelLimit )
			 {
				 // first index: side the edge leaves (0 top, 1 left, 2 bottom, 3 right),
				 // second index: position of the first bend before, within or after the node
				 EdgeList[][] cycleEdges = new EdgeList[4][3];

				 for( int i = 0; i < cycleEdges.length; i++ )
				 {
					 for( int j = 0; j < cycleEdges[i].length; j++ )
					 {
						 cycleEdges[i][j] = new EdgeList();
					 }
				 }

				 ec = node.outEdges();
				 while( ec.hasCurrent() )
				 {
					 Edge e = ec.current();
					 {
						 LinkedNodeList nl = this.graph.getEdgeBends( e );

						 // The first two bends give the direction of the first segment; both are
						 // removed from nl.
						 Point p1 = (Point) nl.pollFirst();
						 Point p2 = (Point) nl.pollFirst();

						 // first segment is vertical
						 if( Math.abs( p1.x - p2.x ) < 0.1 )
						 {
							 int position = (p1.x < minX) ? 0 : ((p1.x > maxX) ? 2 : 1);
							 if( p1.y > p2.y )
							 {
								 cycleEdges[0][position].add( e );
							 }
							 else
							 {
								 cycleEdges[2][position].add( e );
							 }
						 }
						 else
						 {
							 // Horizontal start: leftward means side 1, rightward side 3, with the
							 // column chosen by y against the node's y range.
							 int position = (p1.y < minY) ? 0 : ((p1.y > maxY) ? 2 : 1);
							 if( p1.x > p2.x )
							 {
								 cycleEdges[1][position].add( e );
							 }
							 else
							 {
								 cycleEdges[3][position].add( e );
							 }
						 }
					 }

					 ec.advance();
				 }

                for( int i = 0; i < cycleEdges.length; i++ )
				{
					for( int j = 0; j < cycleEdges[i].length; j++ )
					{
						sc.side = i;
						cycleEdges[i][j].sort( sc );
					}
				}

				// Edges whose first bend lies within the node's span get that bend replaced by its
				// projection onto the matching border, which becomes their port.
				for( int i = 0; i < cycleEdges.length; i++ )
				{
					EdgeCursor ec2 = cycleEdges[i][1].firstValue();
					while( ec2.hasCurrent() )
					{
						Edge e = ec2.current();

					   LinkedNodeList nl = this.graph.getEdgeBends( e );
					   Point p1 = (Point) nl.pollFirst();

					   if( i == 0 )
					   {
						   nl.addFirst( new Point( p1.x, minY ) );
					   }
					   else if( i == 1 )
					   {
						   nl.addFirst( new Point( minX, p1.y ) );
					   }
					   else if( i == 2 )
					   {
						   nl.addFirst( new Point( p1.x, maxY ) );
					   }
					   else if( i == 3 )
					   {
						   nl.addFirst( new Point( maxX, p1.y ) );
					   }

					   setEdgeBends( e, nl );
					   ec2.advance();
					}
				}

				// top side, left of the node
				{
					// Upward edges starting left of the node move to the left border: ports are
					// spread between minY and the last left-side port (or maxY), and each edge
					// gets (minX, current) then the corner (p.x, current). Example: minY 0, maxY
					// 40, no left edges, two edges: spacing 20, ports at y 30 then 10.
					EdgeList edgeList = cycleEdges[0][0];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[1][1];
						double intervalHeight = maxY - minY;
						if( !leftList.isEmpty() )
							intervalHeight = this.graph.getEdgeSourcePoint( leftList.lastNode() ).y - minY;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = minY + intervalHeight - 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollFirst();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( p.x, current ) );
							nl.addFirst( new Point( minX, current ) );
							setEdgeBends( edge, nl );

							// Appending to the left-side list puts this edge in that side's order,
							// which the bottom-left pass reads from the list's end.
							leftList.addLast( edge );

							current -= intervalCenter;
						}
					}
				}

				// top side, right of the node
				{
					// Upward edges starting right of the node move to the right border (maxX),
					// spaced the same way below the last right-side port, taken from the list's
					// end and put at the front of the right-side list.
					EdgeList edgeList = cycleEdges[0][2];
					if( !edgeList.isEmpty() )
					{
						EdgeList belowList = cycleEdges[3][1];
						double intervalHeight = maxY - minY;
						if( !belowList.isEmpty() )
							intervalHeight = this.graph.getEdgeSourcePoint( belowList.lastValue() ).y - minY;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = minY + intervalHeight - 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollLast();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( p.x, current ) );
							nl.addFirst( new Point( maxX, current ) );
							setEdgeBends( edge, nl );

							belowList.addFirst(edge);

							current -= intervalCenter;
						}
					}
				}

				// left side, above the node
				{
					// Leftward edges starting above the node move to the top border (minY), spread
					// over x between minX and the last top-side port (or maxX), with ports
					// decreasing.
					EdgeList edgeList = cycleEdges[1][0];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[0][1];
						double intervalHeight = maxX - minX;
						if( !leftList.isEmpty() )
							intervalHeight = this.graph.getEdgeSourcePoint( leftList.lastValue() ).x - minX;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = minX + intervalHeight - 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollLast();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( current, p.y ) );
							nl.addFirst( new Point( current, minY ) );
							setEdgeBends( edge, nl );

							leftList.addFirst(edge);

							current -= intervalCenter;
						}
					}
				}

				// left side, below the node
				{
					// Leftward edges starting below the node move to the bottom border (maxY),
					// spread over x between minX and the last bottom-side port, with ports
					// decreasing.
					EdgeList edgeList = cycleEdges[1][2];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[2][1];
						double intervalHeight = maxX - minX;
						if( !leftList.isEmpty() )
							intervalHeight = this.graph.getEdgeSourcePoint( leftList.lastNode() ).x - minX;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = minX + intervalHeight - 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollFirst();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( current, p.y ) );
							nl.addFirst( new Point( current, maxY ) );
							setEdgeBends( edge, nl );

							leftList.addLast( edge );

							current -= intervalCenter;
						}
					}
				}

				// right side, above the node
				{
					// Rightward edges starting above move to the top border, spread between the
					// last top-side port (or minX) and maxX with ports increasing. Example: maxX
					// 60, last top port at 30, three edges: spacing 10, ports at 35, 45, 55.
					EdgeList edgeList = cycleEdges[3][0];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[0][1];
						double intervalHeight = maxX - minX;
						if( !leftList.isEmpty() )
							intervalHeight = maxX - this.graph.getEdgeSourcePoint( leftList.lastNode() ).x;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = maxX - intervalHeight + 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollFirst();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( current, p.y ) );
							nl.addFirst( new Point( current, minY ) );
							setEdgeBends( edge, nl );

							leftList.addLast( edge );

						   current += intervalCenter;
						}
					}
				}

				// right side, below the node
				{
					// Rightward edges starting below move to the bottom border, spread between the
					// last bottom-side port and maxX with ports increasing.
					EdgeList edgeList = cycleEdges[3][2];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[2][1];
						double intervalHeight = maxX - minX;
						if( !leftList.isEmpty() )
							intervalHeight = maxX - this.graph.getEdgeSourcePoint( leftList.lastValue() ).x;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = maxX - intervalHeight + 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollLast();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( current, p.y ) );
							nl.addFirst( new Point( current, maxY ) );
							setEdgeBends( edge, nl );

							leftList.addLast( edge );

						   current += intervalCenter;
						}
					}
				}

                // bottom side, left of the node
				{
					// Downward edges starting left move to the left border, with y increasing from
					// the last left-side port (or minY) to maxY.
					EdgeList edgeList = cycleEdges[2][0];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[1][1];
						double intervalHeight = maxY - minY;
						if( !leftList.isEmpty() )
							intervalHeight = maxY - this.graph.getEdgeSourcePoint( leftList.lastValue() ).y;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = maxY - intervalHeight + 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollLast();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( p.x, current ) );
							nl.addFirst( new Point( minX, current ) );
							setEdgeBends( edge, nl );

							leftList.addLast( edge );

						   current += intervalCenter;
						}
					}
				}

				// bottom side, right of the node
				{
					// Downward edges starting right move to the right border, with y increasing
					// from the last right-side port (or minY) to maxY.
					EdgeList edgeList = cycleEdges[2][2];
					if( !edgeList.isEmpty() )
					{
						EdgeList leftList = cycleEdges[3][1];
						double intervalHeight = maxY - minY;
						if( !leftList.isEmpty() )
							intervalHeight = maxY - this.graph.getEdgeSourcePoint( leftList.lastNode() ).y;
						double intervalCenter = intervalHeight / (double) edgeList.size();
						double current = maxY - intervalHeight + 0.5d*intervalCenter;
						while( !edgeList.isEmpty() )
						{
							Edge edge = (Edge) edgeList.pollFirst();

							LinkedNodeList nl = graph.getEdgeBends( edge );
							Point p = (Point) nl.pollFirst();
							nl.addFirst( new Point( p.x, current ) );
							nl.addFirst( new Point( maxX, current ) );
							setEdgeBends( edge, nl );

							leftList.addLast( edge );

						   current += intervalCenter;
						}
					}
				}


			 }

		     cursor.advance();
		  }
		}

		this.graph.setValue( NODE_BENDS_KEY, nodeLists );

        // nodeBoxes is stored once per apply, since it is cleared right after.
        if( nodeBoxes != null )
        {
            embedding.getLayoutGraph().setValue( NODE_BENDS_KEY, nodeBoxes );
            nodeBoxes = null;
        }
	}

	/**
	 * Merges both lists into a new one, sorts it ascending and returns the element at index
	 * size/2, the upper median for even counts; with no candidates it returns the midpoint of min
	 * and max. Example: 3, 7, 9, 12 gives 9.
	 */
	private int medianOf(LinkedNodeList a, LinkedNodeList b, int min, int max )
	{
	    LinkedNodeList list = new LinkedNodeList();
	    list.addAll( a );
	    list.addAll( b );

	    if( list.size() == 0 )
	    {
	        return (max+min)/2;
	    }

		list.sortNatural();
		list.sort( new IntegerComparator( this ) );

		ListCursor lc = list.cursor();
		for( int i = 0; i < ((list.size()/2)); i++ )
		{
			lc.advance();
		}
		return ((Integer)lc.current()).intValue();
	}

	/**
	 * When the size is at least the interval, the center is min plus half the size; otherwise the
	 * median is shifted so half the size fits on each side within min..max. Example: min 0, max
	 * 100, size 40, median 90 becomes 80.
	 */
	private int clampedMedian(LinkedNodeList a, LinkedNodeList b, int min, int max, int size)
	{
		// Node is bigger than cube side
		if( size >= max-min ) {
			return min + size/2;
		}

		int res = medianOf( a, b, min, max );
		if (res - size/2 < min)
			res = min + size/2;
		else if (res + size/2> max)
			res = max - size/2;

		return res;
	}

	/**
	 * Sorts l in place by value and returns the element at index size/2.
	 */
	private int median( LinkedNodeList l )
	{
		l.sort( new IntegerComparator( this ) );

		ListCursor lc = l.cursor();
		for( int i = 0; i < (l.size()/2); i++ )
		{
			lc.advance();
		}
		return ((Integer)lc.current()).intValue();
	}

	/**
	 * Static accessor for a stage's input graph.
	 */
	private static LayoutGraph getGraph( FixedSizeNodeSplitterStage stage )
	{
		return stage.graph;
	}

}
