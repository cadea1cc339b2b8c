/*
 * Runs on each node the traversal discovers. It picks the node's arc entry and the adjacency list
 * chosen by the node's stored index, and when the owner accepts the node it moves that entry to
 * the front of the list.
 */
package fentaro;

final class ArcVisitor extends GraphTraversal {
    final ListNode2[] arcs;
    final int[] arcIndices;
    final LinkedNodeList[] handlers;
    final OrderOwner owner;

    ArcVisitor( final OrderOwner instance,
    						  final ListNode2[] nodeArcs,
    						  final int[] nodeIndices,
    						  final LinkedNodeList[] adjacencies ) {
        this.owner = instance;
        this.arcs = nodeArcs;
        this.arcIndices = nodeIndices;
        this.handlers = adjacencies;
    }

    @Override
    public final void onDiscover( final Node2 node, int depth ) {
		final ListNode2 arc = arcs[ node.index() ];
		// Stored indices are one-based: a stored 3 selects handlers[2], while a stored 0 gives -1
		// and leaves the node untouched.
		int currentArc = arcIndices[ node.index() ] - 1;

		if ( currentArc < 0 )
			return;
		else {

			final LinkedNodeList arcList = handlers[ currentArc ];

			if ( owner.acceptsNode( node ) ) {
				// The arc is detached from its current place before being linked at the head of
				// the same list.
				arcList.detach( arc );
				arcList.linkFirst( arc );
			}

		}

        return;
    }
}
