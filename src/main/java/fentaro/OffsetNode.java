/*
 * A LayoutNode that keeps copies of an earlier margin and width.
 */
package fentaro;

final class OffsetNode extends LayoutNode {
	double savedStart;
    double savedEnd;

    private OffsetNode( Comparable c ) {
        super( c );
    }

    OffsetNode( Comparable c, byte marker ) {
        this( c );
    }
}
