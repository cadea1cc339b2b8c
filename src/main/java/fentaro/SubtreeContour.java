/*
 * Holds one subtree's horizontal offset from its parent and its two contour lists, which
 * TidyTreeLayout.buildContour merges across siblings.
 */
package fentaro;

final class SubtreeContour {
    double offset;
    LinkedNodeList leftContour;
    LinkedNodeList rightContour;
    final TidyTreeLayout owner;

    private SubtreeContour(TidyTreeLayout layout) {
        this(layout, new LinkedNodeList(), new LinkedNodeList());
    }

    /**
     * Each side gets its own point object, with offset half the node's width and width 0, so
     * buildContour can change either head on its own.
     */
    SubtreeContour(TidyTreeLayout layout, Node2 node) {
        this(layout);
        ContourPoint rightPoint = new ContourPoint(layout.graph.getWidth(node) / 2.0, 0.0);
        rightContour.addFirst(rightPoint);
        ContourPoint leftPoint = new ContourPoint(layout.graph.getWidth(node) / 2.0, 0.0);
        leftContour.addFirst(leftPoint);
    }

    SubtreeContour(TidyTreeLayout layout, LinkedNodeList rightContour, LinkedNodeList leftContour) {
        owner = layout;
        this.rightContour = rightContour;
        this.leftContour = leftContour;
        offset = 0.0;
    }

    @Override
    public final String toString() {
        return new StringBuilder("offset=").append(offset).toString();
    }
}
