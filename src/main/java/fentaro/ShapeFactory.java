/*
 * Builds VectorPath outlines for a set of preset shapes, each fitted to the left, top, width and
 * height of a FloatRect. Every method creates and returns a new VectorPath, so no state is shared
 * between calls. Most shapes pass their first point to setSize, the following points to setOffset,
 * setTransform or quadTo in drawing order, and end with reset. roundedRect, circle, arc and rect
 * instead add one ready-made clockwise segment, and transformPath rescales an IconPainter's
 * geometry into the bounds. Some shapes use fixed offsets of 5 or 10 units that do not scale with
 * the bounds.
 */
package fentaro;

/**
 * A factory class to provide some preconfigured shapes.
 */
public final class ShapeFactory {
    /**
     * Returns a single clockwise rounded rectangle whose corner radius is first limited so that
     * opposite corners cannot overlap.
     */
    public static VectorPath roundedRect(FloatRect dimensions, float cornerRadius) {
        VectorPath out = new VectorPath();
        // The radius is capped by half the width and then by half the height, so the smaller half
        // wins: for 40 by 20 bounds a requested radius of 15 becomes 15, then 10.
        if (cornerRadius > dimensions.getWidth()/2)
            cornerRadius = dimensions.getWidth()/2;
        if (cornerRadius > dimensions.getHeight()/2)
            cornerRadius = dimensions.getHeight()/2;
        // The same capped value is passed twice, so corners are circular rather than elliptical.
        out.segments.add(new RoundRectShape(dimensions, cornerRadius, cornerRadius, RotationDirection.CW));
        return out;
    }

    /**
     * The radius comes from the width alone, so only square bounds give a circle that touches all
     * four edges; the height sets only the center.
     */
    public static VectorPath circle(FloatRect dimensions) {
        VectorPath out = new VectorPath();
        out.addCircle(dimensions.centerX(), dimensions.centerY(), dimensions.getWidth()/2, RotationDirection.CW);
        return out;
    }

    /**
     * The whole bounds are handed to one clockwise EllipseSegment, with no start or sweep given
     * here.
     */
    public static VectorPath arc(FloatRect dimensions) {
        VectorPath out = new VectorPath();
        out.segments.add(new EllipseSegment(dimensions, RotationDirection.CW));
        return out;
    }

    /**
     * Ten points trace three square notches along the top edge and then run down the right side
     * and across the bottom.
     */
    public static VectorPath stairs(FloatRect dimensions) {
        // The notch size comes from the width for both axes. For bounds at 0,0 sized 80 by 60 it
        // is 20, giving points (0,20), (20,0), (20,20), (40,0) … (80,0), (80,60), (0,60).
        float step_width = dimensions.getWidth()/4;
        VectorPath out = new VectorPath();
        out.setSize(dimensions.left, dimensions.top + step_width);
        out.setOffset(dimensions.left + step_width, dimensions.top);
        out.setOffset(dimensions.left + step_width, dimensions.top + step_width);
        out.setOffset(dimensions.left + 2 * step_width, dimensions.top);
        out.setOffset(dimensions.left + 2 * step_width, dimensions.top + step_width);
        out.setOffset(dimensions.left + 3 * step_width, dimensions.top);
        out.setOffset(dimensions.left + 3 * step_width, dimensions.top + step_width);
        out.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top);
        out.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight());
        out.setOffset(dimensions.left, dimensions.top + dimensions.getHeight());
        out.reset();

        return out;
    }

    /**
     * Points are the midpoints of the top, right, bottom and left edges, in that order.
     */
    public static VectorPath diamond(FloatRect dimensions) {
        VectorPath out = new VectorPath();
        out.setSize(dimensions.left + dimensions.getWidth()/2, dimensions.top);
        out.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight()/2);
        out.setOffset(dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight());
        out.setOffset(dimensions.left, dimensions.top + dimensions.getHeight()/2);
        out.reset();

        return out;
    }


    /**
     * Five points: the top center, then the right edge at half height, both bottom corners, and
     * the left edge at half height, which forms a roof on a rectangle.
     */
    public static VectorPath pentagonUp(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        star.setSize(dimensions.left + dimensions.getWidth()/2, dimensions.top);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight()/2);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight());
        star.setOffset(dimensions.left, dimensions.top + dimensions.getHeight());
        star.setOffset(dimensions.left, dimensions.top + dimensions.getHeight()/2);
        star.reset();
        return star;
    }

    /**
     * The mirror of pentagonUp: both top corners, both side midpoints, and the bottom center as
     * the tip.
     */
    public static VectorPath pentagonDown(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        star.setSize(dimensions.left, dimensions.top);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight()/2);
        star.setOffset(dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight());
        star.setOffset(dimensions.left, dimensions.top + dimensions.getHeight()/2);
        star.reset();
        return star;
    }

    /**
     * A parallelogram whose top edge is shifted 10 units to the right of the bottom edge, whatever
     * the bounds size.
     */
    public static VectorPath slant(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        star.setSize(dimensions.left, dimensions.top + dimensions.getHeight());
        // This offset is a fixed 10 units and is not scaled. With a width under 20 the top-left
        // point lies to the right of the bottom-right point.
        star.setOffset(dimensions.left + 10f, dimensions.top);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top);
        star.setOffset(dimensions.left + (dimensions.getWidth() - 10), dimensions.top + dimensions.getHeight());
        star.reset();
        return star;
    }

    /**
     * Each setTransform call passes three points, the middle one being a corner of the bounds. The
     * top and bottom edges thus bow through the corners between points 5 units off the corners and
     * the edge midpoints.
     */
    public static VectorPath curvedRect(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        star.setSize(dimensions.left, dimensions.top + 5f);
        // The first call runs from the point 5 units below the top-left corner, through that
        // corner, to the top center.
        star.setTransform(dimensions.left, dimensions.top + 5f, dimensions.left, dimensions.top, dimensions.left + dimensions.getWidth()/2, dimensions.top);
        star.setTransform(dimensions.left + dimensions.getWidth()/2, dimensions.top, dimensions.left + dimensions.getWidth(), dimensions.top, dimensions.left + dimensions.getWidth(), dimensions.top + 5f);
        star.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight() - 5f);
        star.setTransform(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight() - 5f, dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight(), dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight());
        star.setTransform(dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight(), dimensions.left, dimensions.top + dimensions.getHeight(), dimensions.left, dimensions.top + dimensions.getHeight() - 5f);
        star.reset();
        return star;
    }

    /**
     * A rectangle whose bottom 10 units are left to one setTransform call. That call passes the
     * bottom center at the rectangle's lower edge, the bottom center at the bounds' bottom, and
     * the bottom-left corner.
     */
    public static VectorPath speechBubble(FloatRect dimensions) {
        VectorPath pentagon = new VectorPath();
        pentagon.setSize(dimensions.left, dimensions.top);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + (dimensions.getHeight() - 10f));
        // The fixed 10-unit tail zone does not scale, so the body height is always height minus
        // 10.
        pentagon.setTransform(dimensions.left + dimensions.getWidth()/2, dimensions.top + (dimensions.getHeight() - 10f),
                dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight(),
                dimensions.left, dimensions.top + dimensions.getHeight());
        pentagon.reset();

        return pentagon;
    }


    /**
     * A rectangle whose right side is replaced by one quadTo call between two points a quarter of
     * the height in from the right edge.
     */
    public static VectorPath pennant(FloatRect dimensions) {
        VectorPath pentagon = new VectorPath();
        pentagon.setSize(dimensions.left, dimensions.top);
        pentagon.setOffset(dimensions.right - dimensions.getHeight()/4, dimensions.top);
        // The first quadTo pair lies a quarter-height beyond the right edge at mid-height. For a
        // height of 40 the call spans x from right minus 10 to right plus 10.
        pentagon.quadTo(dimensions.right + dimensions.getHeight()/4, dimensions.centerY(),
                        dimensions.right - dimensions.getHeight()/4, dimensions.bottom);
        pentagon.setOffset(dimensions.left, dimensions.top + dimensions.getHeight());
        pentagon.reset();

        return pentagon;
    }

    /**
     * Like pennant, but the left side ends in a notch instead of a straight edge.
     */
    public static VectorPath arrowTail(FloatRect dimensions) {
        // Half the height is used as a horizontal inset, so the notch depth follows the height: a
        // height of 40 puts the top and bottom left points 20 units in from the left.
        float arrowWidth = dimensions.getHeight()/2;
        VectorPath pentagon = new VectorPath();
        pentagon.setSize(dimensions.left + arrowWidth, dimensions.top);

        pentagon.setOffset(dimensions.right - dimensions.getHeight()/4, dimensions.top);
        pentagon.quadTo(dimensions.right + dimensions.getHeight()/4, dimensions.centerY(),
                dimensions.right - dimensions.getHeight()/4, dimensions.bottom);
        pentagon.setOffset(dimensions.left + arrowWidth, dimensions.top + dimensions.getHeight());
        // Because arrowWidth equals half the height, this point sits at the left edge at
        // mid-height.
        pentagon.setOffset(dimensions.left, dimensions.top + arrowWidth);
        pentagon.reset();

        return pentagon;
    }

    /**
     * Four points: bottom-left, a point 15 percent of the height below the top-left corner,
     * top-right, and bottom-right.
     */
    private static VectorPath ramp(FloatRect dimensions) {
        VectorPath pentagon = new VectorPath();
        pentagon.setSize(dimensions.left, dimensions.top + dimensions.getHeight());

        pentagon.setOffset(dimensions.left, dimensions.top + dimensions.getHeight()*0.15f);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight());

        pentagon.reset();

        return pentagon;
    }

    /**
     * Six points with a 10-unit inset on both sides. The right side comes to a point at mid-height
     * and the left side is cut in by 10 units at mid-height.
     */
    public static VectorPath hexagon(FloatRect dimensions) {
        VectorPath hexagon = new VectorPath();
        hexagon.setSize(dimensions.left, dimensions.top);
        hexagon.setOffset(dimensions.left + (dimensions.getWidth() - 10f), dimensions.top);
        hexagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight()/2);
        hexagon.setOffset(dimensions.left + (dimensions.getWidth() - 10f), dimensions.top + dimensions.getHeight());
        hexagon.setOffset(dimensions.left, dimensions.top + dimensions.getHeight());
        hexagon.setOffset(dimensions.left + 10f, dimensions.top + dimensions.getHeight()/2);
        hexagon.reset();

        return hexagon;
    }

    /**
     * Starts at the top-right corner, runs down the right side to 10 units above the bottom, to
     * the bottom center, back up the left side, and ends at the top center 10 units down.
     */
    public static VectorPath shield(FloatRect dimensions) {
        VectorPath pentagon = new VectorPath();

        pentagon.setSize(dimensions.left + dimensions.getWidth(), dimensions.top);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + (dimensions.getHeight() - 10f));
        pentagon.setOffset(dimensions.left + dimensions.getWidth()/2, dimensions.top + dimensions.getHeight());
        pentagon.setOffset(dimensions.left, dimensions.top + (dimensions.getHeight() - 10f));
        pentagon.setOffset(dimensions.left, dimensions.top);

        // This last point makes a shallow V in the top edge before reset.
        pentagon.setOffset(dimensions.left + dimensions.getWidth()/2, dimensions.top + 10f);
        pentagon.reset();
        return pentagon;
    }

    /**
     * Top center, the right side 10 units down, both bottom corners with a point 10 units up at
     * the bottom center between them, and the left side 10 units down.
     */
    public static VectorPath badge(FloatRect dimensions) {
        VectorPath pentagon = new VectorPath();

        pentagon.setSize(dimensions.left + dimensions.getWidth()/2, dimensions.top);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + 10f);
        pentagon.setOffset(dimensions.left + dimensions.getWidth(), dimensions.top + dimensions.getHeight());
        pentagon.setOffset(dimensions.left + dimensions.getWidth()/2, dimensions.top + (dimensions.getHeight() - 10f));
        pentagon.setOffset(dimensions.left, dimensions.top + dimensions.getHeight());
        pentagon.setOffset(dimensions.left, dimensions.top + 10f);
        pentagon.reset();
        return pentagon;
    }

    /**
     * Places six points on a circle around the bounds center.
     */
    public static VectorPath regularHexagon(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        // Half the width is used as the radius for both axes, so the height only sets the center.
        float radius = dimensions.getWidth()/2;
        MutablePoint center = new MutablePoint(dimensions.left + dimensions.getWidth() / 2, dimensions.top + dimensions.getHeight() / 2);

        // odd multiples of 30 degrees give the six corners
        for (int i = 1; i < 12; i = i + 2) {
            // The angle is i times 30 degrees. For a radius of 50 and i = 1 the offsets are (-25,
            // -43.3); for i = 3 they are (-50, 0).
            float x = (float) (-radius * Math.sin(i * 2.0f * Math.PI / 12));
            float y = (float) (-radius * Math.cos(i * 2.0f * Math.PI / 12));
            // The first corner goes to setSize and the other five to setOffset.
            if (i == 1)
                star.setSize(center.x + x, center.y + y);
            else
                star.setOffset(center.x + x, center.y + y);
        }
        star.reset();

        return star;
    }

    /**
     * The top and bottom edges are shortened by a tenth of the width at each end, and the sides
     * come to points at mid-height. A width of 100 gives 10-unit insets.
     */
    public static VectorPath hexagonFlat(FloatRect dimensions) {
        VectorPath star = new VectorPath();
        star.setSize(dimensions.left, dimensions.centerY());
        star.setOffset(dimensions.left + dimensions.getWidth()/10, dimensions.top);
        star.setOffset(dimensions.right - dimensions.getWidth()/10, dimensions.top);
        star.setOffset(dimensions.right, dimensions.centerY());
        star.setOffset(dimensions.right - dimensions.getWidth()/10, dimensions.bottom);
        star.setOffset(dimensions.left + dimensions.getWidth()/10, dimensions.bottom);
        star.reset();

        return star;
    }

    /**
     * Delegates the whole outline to addRect in clockwise order.
     */
    public static VectorPath rect(FloatRect dimensions) {
        VectorPath rect = new VectorPath();
        rect.addRect(dimensions, RotationDirection.CW);
        return rect;
    }

    /**
     * Fits the icon's geometry to the bounds by scaling each axis separately and then adding the
     * bounds' top-left offset.
     */
    private static VectorPath transformPath(IconPainter i, FloatRect dimensions) {
        // Scale factors come from each axis on its own. A 24 by 24 default size drawn into 48 by
        // 72 gives 2 and 3. A default dimension of zero makes the float division give infinity or
        // NaN.
        float scaleX = dimensions.getWidth()/i.defaultSize().width;
        float scaleY = dimensions.getHeight()/i.defaultSize().height;
        Matrix scale = new Matrix();
        scale.scale(scaleX, scaleY);
        // The translation is applied after the scale, so left and top are not multiplied by the
        // scale factors.
        scale.postTranslate(dimensions.left, dimensions.top);
        VectorPath restored = new VectorPath();
        restored.appendTransformed(i.getGeometry(), scale);
        return restored;
    }

    /**
     * The points retrace the right edge back and forth, so one path covers three stacked bands
     * split at each third of the height. A height of 90 gives lines at 30 and 60.
     */
    private static VectorPath grid(FloatRect dimensions) {
        VectorPath orientation = new VectorPath();
        float thirdOfHeight = dimensions.getHeight()/3;
        orientation.setSize(dimensions.left, dimensions.top);
        orientation.setOffset(dimensions.right, dimensions.top);
        orientation.setOffset(dimensions.right, dimensions.top + thirdOfHeight);
        orientation.setOffset(dimensions.left, dimensions.top + thirdOfHeight);
        // Returning to the right edge before going down keeps each horizontal line a separate
        // stroke along the same x.
        orientation.setOffset(dimensions.right, dimensions.top + thirdOfHeight);
        orientation.setOffset(dimensions.right, dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.left, dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.right, dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.right, dimensions.bottom);
        orientation.setOffset(dimensions.left, dimensions.bottom);
        orientation.setOffset(dimensions.right, dimensions.bottom);
        orientation.setOffset(dimensions.right, dimensions.top);
        orientation.reset();

        return orientation;
    }

    /**
     * The first, closed part is the bowl. It runs from the top corners down to two points at two
     * thirds of the height, one third in from each side.
     */
    private static VectorPath funnel(FloatRect dimensions) {
        VectorPath orientation = new VectorPath();
        float thirdOfHeight = dimensions.getHeight()/3;
        float thirdOfWidth = dimensions.getWidth()/3;
        orientation.setSize(dimensions.left, dimensions.top);
        orientation.setOffset(dimensions.left + thirdOfWidth, dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.right - thirdOfWidth, dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.right, dimensions.top);
        // The rim points sit a tenth of a third-width in and a fifth of a third-height down. For
        // 90 by 90 bounds these are (87,6) and (3,6).
        orientation.setOffset(dimensions.right - thirdOfWidth*0.1f, dimensions.top + thirdOfHeight*0.2f);
        orientation.setOffset(dimensions.left + thirdOfWidth*0.1f, dimensions.top + thirdOfHeight*0.2f);
        orientation.reset();

        // stem and base, left open
        orientation.setSize(dimensions.centerX(), dimensions.top + 2 * thirdOfHeight);
        orientation.setOffset(dimensions.centerX(), dimensions.bottom);
        orientation.setSize(dimensions.left + thirdOfWidth, dimensions.bottom);
        orientation.setOffset(dimensions.right - thirdOfWidth, dimensions.bottom);

        return orientation;
    }

    /**
     * Twenty-eight points alternate between outer tips and inner dips to form an irregular star
     * that reset finishes.
     */
    private static VectorPath star(FloatRect dimensions) {
        // points are given in percent of the bounds
        float scaleX = dimensions.getWidth()/100f;
        float scaleY = dimensions.getHeight()/100f;

        VectorPath star = new VectorPath();
        // Each coordinate is a percentage of the bounds. With 200 by 100 bounds at 0,0 this first
        // point is (40, 7).
        star.setSize(dimensions.left + scaleX * 20, dimensions.top + scaleY * 7);
        star.setOffset(dimensions.left + scaleX * 40, dimensions.top + scaleY * 25);
        star.setOffset(dimensions.left + scaleX * 46, dimensions.top + scaleY * 2);
        star.setOffset(dimensions.left + scaleX * 55, dimensions.top + scaleY * 24);
        star.setOffset(dimensions.left + scaleX * 72, dimensions.top + scaleY * 3);
        star.setOffset(dimensions.left + scaleX * 67, dimensions.top + scaleY * 24);
        star.setOffset(dimensions.left + scaleX * 82, dimensions.top + scaleY * 15);
        star.setOffset(dimensions.left + scaleX * 75, dimensions.top + scaleY * 32);
        star.setOffset(dimensions.left + scaleX * 94, dimensions.top + scaleY * 29);
        star.setOffset(dimensions.left + scaleX * 85, dimensions.top + scaleY * 48);
        star.setOffset(dimensions.left + scaleX * 98, dimensions.top + scaleY * 54);
        star.setOffset(dimensions.left + scaleX * 85, dimensions.top + scaleY * 64);
        star.setOffset(dimensions.left + scaleX * 92, dimensions.top + scaleY * 79);
        star.setOffset(dimensions.left + scaleX * 74, dimensions.top + scaleY * 77);
        star.setOffset(dimensions.left + scaleX * 75, dimensions.top + scaleY * 98);
        star.setOffset(dimensions.left + scaleX * 59, dimensions.top + scaleY * 83);
        star.setOffset(dimensions.left + scaleX * 55, dimensions.top + scaleY * 98);
        star.setOffset(dimensions.left + scaleX * 51, dimensions.top + scaleY * 79);
        star.setOffset(dimensions.left + scaleX * 40, dimensions.top + scaleY * 91);
        star.setOffset(dimensions.left + scaleX * 37, dimensions.top + scaleY * 75);
        star.setOffset(dimensions.left + scaleX * 21, dimensions.top + scaleY * 86);
        star.setOffset(dimensions.left + scaleX * 26, dimensions.top + scaleY * 69);
        star.setOffset(dimensions.left + scaleX * 6, dimensions.top + scaleY * 70);
        star.setOffset(dimensions.left + scaleX * 23, dimensions.top + scaleY * 56);
        star.setOffset(dimensions.left + scaleX * 2, dimensions.top + scaleY * 49);
        star.setOffset(dimensions.left + scaleX * 23, dimensions.top + scaleY * 44);
        star.setOffset(dimensions.left + scaleX * 14, dimensions.top + scaleY * 34);
        star.setOffset(dimensions.left + scaleX * 27, dimensions.top + scaleY * 31);
        star.reset();

        return star;
    }
}
