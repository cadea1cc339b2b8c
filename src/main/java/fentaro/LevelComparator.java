package fentaro;

import java.util.Comparator;

final class LevelComparator implements Comparator {
    final byte[] kinds;
    final byte[] labels;
    final int[] firstIds;
    final int[] secondIds;
    final int[] orders;

    /**
     * firstIds come from the edge ends, secondIds from the edge starts and labels from the edge
     * orders.
     */
    private LevelComparator( final int[] nodeOrders,
					   		 final byte[] edgeTypes,
					   		 final int[] edgeEnds,
					   		 final byte[] edgeOrders,
					   		 final int[] edgeStarts ) {
        this.orders = nodeOrders;
		this.kinds = edgeTypes;
		this.labels = edgeOrders;
		this.firstIds = edgeEnds;
        this.secondIds = edgeStarts;
    }

/*****************************************************************************
* Orders edges by label, then by their second id, then by the order of their
* source nodes, then by kind and finally by their first id.
* Positive ids sort before non-positive ones; two non-positive ids are equal.
*/
    @Override
    public final int compare( final Object obj1, final Object obj2 ) {
        int result = 0;

    	final Edge edge1 = ( Edge )obj1;
    	final Edge edge2 = ( Edge )obj2;

		// Both indices are assigned inside the label comparison and reused by every later key.
		int index1 = 0;
		int index2 = 0;

        // do a simple comparison based on the edge labels
         if ( ( result = ArraySorter.compareInts( labels [ ( index1 = edge1.index() ) ],
         				labels [ ( index2 = edge2.index() ) ] ) ) != 0 )
         				return result;
         else {
       		// Two positive second ids decide alone; source order, kind and first id are compared
       		// only when both second ids are non-positive.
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
       		else if ( ( result = ArraySorter.compareInts( orders [ edge1.source.index() ],
									orders [ edge2.source.index() ] ) ) != 0 )
					return result;
			else {
				// then by edge type
				if ( ( result = ArraySorter.compareInts( kinds [ index1 ],
       						kinds [ index2 ] ) ) != 0 )
							return result;
				else {

					// Example: first ids 4 and -1 give -1, while -2 and 0 give 0, so such edges
					// tie.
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
       				else
       					return 0;
       			}
			}
		}
    }
}
