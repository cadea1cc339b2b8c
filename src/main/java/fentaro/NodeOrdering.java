/*
 * Ranks layout nodes and then reorders each layer so that its nodes follow those ranks.
 * computeOrder must run first: it gathers the LayoutNode of every layered node, gives each a dense
 * rank per distinct value and sets the ordered flag. reorderChains does nothing until that flag is
 * set. It copies each node's rank into an array shared with IndexComparator3, and for any layer
 * holding an adjacent ranked pair out of order, it fills in missing ranks and sorts the whole
 * layer by rank.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

final class NodeOrdering {
    /**
     * Set only once computeOrder has found at least one LayoutNode.
     */
    private boolean ordered = false;
    private LayoutNode[] orderedNodes = null;

    public NodeOrdering() {}

    public final void reorderChains( final LayoutGraph layout,
    							 final LayerList layering,
    							 final EdgeVertexMapper mapper ) {

		if ( !ordered )
			return;
		else {
			// Indexed by Node2.index(), with -1 for nodes that have no LayoutNode. The comparator
			// reads this same array while sorting.
			final int[] chainIndices = new int[ layout.nodes.count ];
			final IndexComparator3 indexComparator = new IndexComparator3( this, chainIndices );

			for ( NodeIterator iter = layout.nodes();iter.hasNext(); ) {
				final Node2 currentNode = iter.current();
			    final LayoutNode layoutNode;

			    if ( ( layoutNode = mapper.getVertexInfo( currentNode ).getLayoutNode() ) != null )
			    	chainIndices[ currentNode.index() ] = layoutNode.index;
			    else
			    	chainIndices[ currentNode.index() ] = -1;

		    	iter.advance();
			 }

			Node2[] chainBuffer;

		    chainBuffer = null;

		    for ( int i = 0;i < layering.size();i++ ) {
				final Node3 chainNode;

				// get the current rank
				final ListNode2 end = ( chainNode = layering.getNode( i ) ).getBorder().tail;

				ListNode2 current = chainNode.getBorder().head;

				ListNode2 unorderedNode = null;
				int currentIndex;

				// A layer is resorted only when two neighbours are both ranked and the first rank
				// is higher. Ranks 2 then 1 trigger a sort, but 2, -1, 1 does not, because neither
				// pair is fully ranked.
				while ( current != end ) {
					int currentNodeIndex = ((Node2)current.value).index();
					int nextNodeIndex = ((Node2)current.next.value).index();

					if ( chainIndices [ currentNodeIndex ] >= 0
								&& chainIndices [ nextNodeIndex ] >= 0
								&& chainIndices [ currentNodeIndex ] > chainIndices [ nextNodeIndex ] ) {
						unorderedNode = current;
						break;
					} else
						current = current.next;
				}

				if ( unorderedNode != null ) {
					currentIndex = -1;

					// One buffer is reused across layers and grown only when a layer has more
					// nodes than it holds.
					if ( chainBuffer == null || chainBuffer.length < chainNode.getBorder().size() )
						chainBuffer = new Node2[ chainNode.getBorder().size() ];

				    int nodeCount = 0;

					current = chainNode.getBorder().head;

					while ( current != null ) {
						final int nodeIndex = ((Node2)current.value).index();
						final int orderIndex;

						// nodes without an index take the index of the preceding node
						if ( ( orderIndex = chainIndices[ nodeIndex ] ) < 0 )
							chainIndices[ nodeIndex ] = currentIndex;
						else
							currentIndex = orderIndex;

						chainBuffer[ nodeCount ] = (Node2)current.value;
						current = current.next;
						nodeCount++;
					}

					ArraySorter.sortRange( chainBuffer, 0, nodeCount, indexComparator );

					nodeCount = 0;

					current = chainNode.getBorder().head;

					while ( current != null ) {
				 		// The sorted nodes are written back into the existing list cells in order
				 		// rather than relinking the cells.
				 		current.value = chainBuffer[ nodeCount ];
				 		current = current.next;
				 		nodeCount++;
					}

					chainNode.setLayerInfo( chainNode.getBorder() );
				}
			}
		}
	}


    public final void computeOrder( final LayerList layering,
		    						final EdgeVertexMapper mapper ) {
		final List values = new ArrayList();

        LayoutNode[] data;

        for ( int i = 0;i < layering.size();i++ ) {
        	for ( ListNode2 current = layering.getNode( i ).getBorder().head;
        								current != null;current = current.next ) {
				final LayoutNode layoutNode;

				if ( ( layoutNode = mapper.getVertexInfo( (Node2)current.value )
						.getLayoutNode() ) != null )
						values.add( layoutNode );

        	}
		}

		if ( values.size() > 0 ) {
				    data = new LayoutNode[ values.size() ];

				    ordered = true;

				    ArraySorter.sort( values, null );

		    		int valueIndex = 0;

				    LayoutNode currentNode;

				    data [ 0 ] = currentNode = (LayoutNode)values.get( 0 );

				    currentNode.index = 0;

				    for ( int i = 1;i < values.size();i++ ) {
				    	final LayoutNode nextNode = (LayoutNode) values.get( i );

				    	// Only a strictly greater value opens a new rank, so equal values share
				    	// one. For example, sorted values A, A, B get indices 0, 0, 1, and only
				    	// the first A and B are kept in data.
				    	if ( nextNode.compareTo( currentNode ) > 0 )
				    		data[ ++valueIndex ] = nextNode;

				    	nextNode.index = valueIndex;
				    	currentNode = nextNode;
			    	}

			    	// ensure that there is no space at the end
			    	orderedNodes = new LayoutNode[ valueIndex + 1 ];

				    System.arraycopy( data, 0, orderedNodes, 0, orderedNodes.length );

			}
		}


    /**
     * Returns the representative node of a rank, or null before any ranking or when the rank is
     * out of range.
     */
    final LayoutNode nodeAt( final int index ) {
		if ( orderedNodes == null || index < 0 ||
						index >= orderedNodes.length )
					return null;
		else
			return orderedNodes[ index ];
    }
}
