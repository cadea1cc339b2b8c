/*
 * Orders edges by the owner's score for each edge's target node, with each score cast to int
 * before comparing.
 */
package fentaro;

import java.util.Comparator;

final class ScoreComparator implements Comparator {
    final OrderOwner owner;

    ScoreComparator( final OrderOwner instance ) {
        this.owner = instance;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
        return ArraySorter.compareInts( (int) owner.scores[ ((Edge)o1).target.index() ],
				  		  				(int) owner.scores[ ((Edge)o2).target.index() ] );
    }
}
