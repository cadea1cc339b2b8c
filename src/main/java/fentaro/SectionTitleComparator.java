/*
 * Orders sections by name: a section with a null name sorts before any named one, and names
 * compare by String.compareTo.
 */
package fentaro;

import java.util.Comparator;

final class SectionTitleComparator implements Comparator
{
    final SectionedListModel owner;

	SectionTitleComparator( final SectionedListModel __owner ) {
        this.owner = __owner;
    }

    private static int compareTitles( NamedItemList a, NamedItemList b ) {
        if ( a.name == null ) return ( b.name == null ) ? 0 : -1;
        if ( b.name == null ) return 1;
        // Case-sensitive, so "Z" sorts before "a".
        return a.name.compareTo( b.name );
    }

    @Override
    public final int compare( Object a, Object b ) {
        return SectionTitleComparator.compareTitles( ( NamedItemList )( a ), ( NamedItemList )( b ) );
    }
}
