package fentaro;

import java.util.Comparator;

final class RankComparator implements Comparator {
    final byte[] kinds;
    final byte[] labels;
    final int[] firstIds;
    final int[] secondIds;
    final int[] orders;

    /**
     * firstIds are the edge tails, secondIds the edge heads and labels the edge orders.
     */
    private RankComparator( final int[] nodeOrders,
					        final byte[] edgeTypes,
					        final int[] edgeTails,
					        final byte[] edgeOrders,
					        final int[] edgeHeads ) {
        this.orders = nodeOrders;
        this.kinds = edgeTypes;
        this.labels = edgeOrders;
		this.firstIds = edgeTails;
        this.secondIds = edgeHeads;
    }

/*****************************************************************************
* Orders edges by kind, then by their first id, then by the order of their
* target nodes, then by label and finally by their second id.
* Positive ids sort before non-positive ones; two non-positive ids are equal.
*/
    @Override
    public final int compare( final Object obj1, final Object obj2 ) {
        int result = 0;

        final Edge edge1 = (Edge)obj1;
        final Edge edge2 = (Edge)obj2;

        // Both indices are assigned inside the first comparison and reused by every later key.
        int index1 = 0;
        int index2 = 0;


        // do a simple comparison based on the edge types
        if ( ( result = ArraySorter.compareInts( kinds [ ( index1 = edge1.index() ) ],
        				kinds [ ( index2 = edge2.index() ) ] ) ) != 0 ) {
			return result;
		} else {
       		// When both first ids are positive they decide alone, so target order, label and
       		// second id are never consulted. Example: ids 3 and 5 give -1 even if the targets
       		// order the other way.
       		final int tail1 = firstIds[ index1 ];
       		final int tail2 = firstIds[ index2 ];

        	// positive ids come first
       		if ( tail1 > 0 )
       			if ( tail2 > 0 )
       				return ArraySorter.compareInts( tail1, tail2 );
       			else
       				return -1;
       		else if ( tail2 > 0 )
       			return 1;

            // order by the order of the target nodes
            if ( ( result = ArraySorter.compareInts( orders [ edge1.target.index() ],
            				orders [ edge2.target.index() ] ) ) != 0 ) {
            	return result;
            } else {

				// then by label
                if ( ( result = ArraySorter.compareInts( labels [ index1 ],
                					labels [ index2 ] ) ) != 0 )
                					return result;
                else {
       				// Reached only when both first ids are non-positive and both target order and
       				// label tie.
       				final int head1 = secondIds[ index1 ];
       				final int head2 = secondIds[ index2 ];

		       		// positive ids come first
		       		if ( head1 > 0 )
		       			if ( head2 > 0 )
		       				return ArraySorter.compareInts( head1, head2 );
		       			else
		       				return -1;
		       		else if ( head2 > 0 )
		       			return 1;
		       		else
		       			return 0;
            	}
            }
		}
    }
}
