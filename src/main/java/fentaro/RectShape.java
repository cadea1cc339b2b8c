/*
 * An axis-aligned rectangle segment that always starts a new subpath. It emits its outline either
 * as points for a PathSink or as JavaFX path elements, in both cases going from the top-left
 * corner through top-right, bottom-right and bottom-left.
 */
package fentaro;

import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class RectShape extends PathSegment {
    private final FloatRect rect;
    private final RotationDirection style;

    public RectShape(final FloatRect rect, final RotationDirection style) {
        this.rect = new FloatRect(rect);
        this.style = style;
    }

    @Override
    public final void transform(Matrix matrix) {
        // A null matrix leaves the rect as it is; otherwise transformBounds writes its result back
        // into the same rect.
        if (matrix == null) return;
        matrix.transformBounds(rect, rect);
    }

    @Override
    public final void scale(final float factor) {
        // Scaling is about the origin, so position moves too: left 1 and right 3 with factor 2
        // become 2 and 6.
        rect.top = rect.top * factor;
        rect.bottom = rect.bottom * factor;
        rect.left = rect.left * factor;
        rect.right = rect.right * factor;
    }

    private RectShape duplicate() { return new RectShape(this.rect, this.style); }

    @Override
    public final void addTo(PathSink builder) {
        // Five points, the last repeating the first, close the outline.
        builder.addPoint(new PathPoint(rect.left, rect.top));
        builder.addPoint(new PathPoint(rect.right, rect.top));
        builder.addPoint(new PathPoint(rect.right, rect.bottom));
        builder.addPoint(new PathPoint(rect.left, rect.bottom));
        builder.addPoint(new PathPoint(rect.left, rect.top));
    }

    @Override
    public final void appendToPath(Path path) {
        // Uses the same corners as addTo: one MoveTo and four LineTo, the last returning to the
        // start.
        path.getElements().add(new MoveTo(rect.left, rect.top));
        path.getElements().add(new LineTo(rect.right, rect.top));
        path.getElements().add(new LineTo(rect.right, rect.bottom));
        path.getElements().add(new LineTo(rect.left, rect.bottom));
        path.getElements().add(new LineTo(rect.left, rect.top));
    }

    @Override
    public final boolean startsNewSubpath() {
        return true;
    }

    @Override
    public final PathSegment copy() {
        return new RectShape(rect, style);
    }
}
