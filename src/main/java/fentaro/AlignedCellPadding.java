package fentaro;

/**
 * Grows the padded bounds from the superclass to a minimum size. That size is read per node as a
 * Size under styleKey, or taken from the anchor fields. Any extra width or height is split
 * according to the alignment.
 */
public class AlignedCellPadding extends CellPadding {

    /**
     * This field hides the superclass's private styleKey. Here it names the minimum-size property,
     * while the superclass keeps its insets key.
     */
    private Object styleKey = GroupingKeys.MINIMUM_BOUNDS_KEY;

    /**
     * Horizontal alignment. Value between 0 and 1, inclusive, 0 being left
     * aligned, 1 being right aligned, and 0.5 being center aligned.
     */
    private double xAlignment = 0.5d;

    /**
     * Vertical alignment. Value between 0 and 1, inclusive, 0 being top aligned,
     * 1 being bottom aligned, and 0.5 being center aligned.
     */
    private double yAlignment = 0.5d;

    /**
     * Minimum size of the resulting bounds.
     */
    private double anchorX;
    private double anchorY;

    private AlignedCellPadding(Object styleKey) {
        this.styleKey = styleKey;
    }

    public AlignedCellPadding() {
    }

    @Override
    public Bounds2 layoutSubgraph(LayoutGraph layoutGraph, Node2 node,
                                 NodeList subgraphNodes) {
        double dx = anchorX;
        double dy = anchorY;
        PropertyReader props;

        if ((styleKey != null) && ((props = layoutGraph.getProperty(styleKey)) != null)) {
            // The property value must be a Size or null, since any other type fails the cast.
            Size size = (Size) props.getValue(node);
            if (size != null) {
                dx = size.width;
                dy = size.height;
            }
        }

        final Bounds2 bounds = super.layoutSubgraph(layoutGraph, node, subgraphNodes);

        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();

        // Example: width 80, minimum 100, xAlignment 0.5 moves x left by 10 and sets width to 100.
        // With 0 x stays put, and with 1 it moves left by 20.
        if (width < dx) {
            x -= xAlignment * (dx - width);
            width = dx;
        }

        if (height < dy) {
            y -= yAlignment * (dy - height);
            height = dy;
        }

        // The bounds object from the superclass is changed in place and returned.
        bounds.setBounds(x, y, width, height);

        return bounds;
    }

    /**
     * @return the horizontal alignment
     */
    private double getXAlignment() {
        return xAlignment;
    }

    /**
     * @param alignment
     *            The horizontal alignment to set. Value between 0 and 1,
     *            inclusive, 0 being left aligned, 1 being right aligned, and
     *            0.5 being center aligned.
     */
    private void setXAlignment(double alignment) {
        // The negated test also rejects NaN, which fails both comparisons.
        if (!(alignment >= 0.0d && alignment <= 1.0d)) {
            throw new IllegalArgumentException(
                    "xAlignment must be between 0 and 1. Given alignment is: "
                            + alignment);
        }
        this.xAlignment = alignment;
    }

    /**
     * @return the vertical alignment
     */
    private double getYAlignment() {
        return yAlignment;
    }

    /**
     * @param alignment
     *            The vertical alignment to set. Value between 0 and 1,
     *            inclusive, 0 being top aligned, 1 being bottom aligned, and
     *            0.5 being center aligned.
     */
    private void setYAlignment(double alignment) {
        if (!(alignment >= 0.0d && alignment <= 1.0d)) {
            throw new IllegalArgumentException(
                    "yAlignment must be between 0 and 1. Given alignment is: "
                            + alignment);
        }
        this.yAlignment = alignment;
    }

    private Object getStyleKey() {
        return styleKey;
    }

    private void setStyleKey(Object styleKey) {
        this.styleKey = styleKey;
    }

    private void setAnchor(Size anchor) {
        anchorX = anchor.width;
        anchorY = anchor.height;
    }

    private Size getAnchor() {
        return new Size(anchorX , anchorY);
    }

}
