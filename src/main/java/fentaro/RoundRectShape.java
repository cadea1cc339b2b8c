/*
 * A rounded-rectangle segment that keeps its rect and corner sizes in fields and updates them in
 * place under a matrix or a scale. It emits the outline as four straight edges joined by cubic
 * corners, either as PathSink points or as JavaFX path elements, and always starts a new subpath.
 * Corner sizes are measured in from each edge, so values above half the width or height make the
 * straight edges run backwards.
 */
package fentaro;

import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class RoundRectShape extends PathSegment {
     private FloatRect rect;
    /**
     * Horizontal and vertical corner sizes, in the same units as rect.
     */
    float arcWidth;
    float arcHeight;
     private RotationDirection style;
    /**
     * One two-element buffer for the whole class, reused by every transform call.
     */
    private static float[] scratch;

    public RoundRectShape(final FloatRect rect, final float arcWidth, final float arcHeight, final RotationDirection style) {
        this.rect = new FloatRect(rect);
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.style = style;
    }

    @Override
    public final void transform(Matrix matrix) {
        if (matrix == null) return;
        // The corner is turned into the point arcWidth, arcHeight in from the old top-left, moved
        // with the matrix, then measured against the new top-left. These two lines must run before
        // transformBounds changes rect. With a scale by 2, left 1 and arcWidth 3 give the point 4,
        // which maps to 8; the new left is 2, so arcWidth becomes 6.
        scratch[0] = this.arcWidth + this.rect.left;
        scratch[1] = this.arcHeight + this.rect.top;
        matrix.transformPoints(scratch);
        matrix.transformBounds(this.rect, this.rect);
        this.arcWidth = scratch[0] - this.rect.left;
        this.arcHeight = scratch[1] - this.rect.top;
    }

    @Override
    public final void scale(final float factor) {
        // Scaling is about the origin and scales the corner sizes too, so the shape stays similar.
        this.rect.top = this.rect.top * factor;
        this.rect.bottom = this.rect.bottom * factor;
        this.rect.left = this.rect.left * factor;
        this.rect.right = this.rect.right * factor;
        this.arcWidth *= factor;
        this.arcHeight *= factor;
    }

    private RoundRectShape duplicate() { return new RoundRectShape(this.rect, this.arcWidth, this.arcHeight, this.style); }

    @Override
    public final void addTo(PathSink builder) {
        // Emits seventeen points. First comes the start just left of the top-right corner. Each
        // corner then adds two control points flagged true and its end point, and a point closes
        // each following straight edge. The start repeats at the end to close the outline. With x
        // 0, width 10 and arcWidth 2, the first two x values are 8 and about 9.10.
        final float x = this.rect.left;
        final float y = this.rect.top;
        final float width = this.rect.getWidth();
        final float height = this.rect.getHeight();
        final float arcWidth = this.arcWidth;
        final float arcHeight = this.arcHeight;
        // 0.551784 places the cubic control points so each corner approximates a quarter ellipse
        builder.addPoint(new PathPoint(x + width - arcWidth, y));
        builder.addPoint(new PathPoint(x + width - arcWidth + 0.551784f * arcWidth, y, true));
        builder.addPoint(new PathPoint(x + width, y + arcHeight - 0.551784f * arcHeight, true));
        builder.addPoint(new PathPoint(x + width, y + arcHeight));
        builder.addPoint(new PathPoint(x + width, y + height - arcHeight));
        builder.addPoint(new PathPoint(x + width, y + height - arcHeight + 0.551784f * arcHeight, true));
        builder.addPoint(new PathPoint(x + width - 0.551784f * arcWidth, y + height, true));
        builder.addPoint(new PathPoint(x + width - arcWidth, y + height));
        builder.addPoint(new PathPoint(x + arcWidth, y + height));
        builder.addPoint(new PathPoint(x + arcWidth - 0.551784f * arcWidth, y + height, true));
        builder.addPoint(new PathPoint(x, y + height - 0.551784f * arcHeight, true));
        builder.addPoint(new PathPoint(x, y + height - arcHeight));
        builder.addPoint(new PathPoint(x, y + arcHeight));
        builder.addPoint(new PathPoint(x, y + arcHeight - 0.551784f * arcHeight, true));
        builder.addPoint(new PathPoint(x + 0.551784f * arcWidth, y, true));
        builder.addPoint(new PathPoint(x + arcWidth, y));
        builder.addPoint(new PathPoint(x + width - arcWidth, y));
    }

    @Override
    public final void appendToPath(Path path) {
        // Builds the same outline as addTo with one MoveTo, four CubicCurveTo corners and four
        // LineTo edges; the last LineTo closes the top edge back to the start.
        final float x = this.rect.left;
        final float y = this.rect.top;
        final float width = this.rect.getWidth();
        final float height = this.rect.getHeight();
        final float arcWidth = this.arcWidth;
        final float arcHeight = this.arcHeight;
        path.getElements().add(new MoveTo(x + width - arcWidth, y));
        path.getElements().add(new CubicCurveTo(x + width - arcWidth + 0.551784f * arcWidth, y, x + width, y + arcHeight - 0.551784f * arcHeight, x + width, y + arcHeight));
        path.getElements().add(new LineTo(x + width, y + height - arcHeight));
        path.getElements().add(new CubicCurveTo(x + width, y + height - arcHeight + 0.551784f * arcHeight, x + width - 0.551784f * arcWidth, y + height, x + width - arcWidth, y + height));
        path.getElements().add(new LineTo(x + arcWidth, y + height));
        path.getElements().add(new CubicCurveTo(x + arcWidth - 0.551784f * arcWidth, y + height, x, y + height - 0.551784f * arcHeight, x, y + height - arcHeight));
        path.getElements().add(new LineTo(x, y + arcHeight));
        path.getElements().add(new CubicCurveTo(x, y + arcHeight - 0.551784f * arcHeight, x + 0.551784f * arcWidth, y, x + arcWidth, y));
        path.getElements().add(new LineTo(x + width - arcWidth, y));
    }

    @Override
    public final boolean startsNewSubpath() {
        return true;
    }

    @Override
    public final PathSegment copy() {
        return new RoundRectShape(this.rect, this.arcWidth, this.arcHeight, this.style);
    }

    static {
        // Allocated once when the class loads, so transform never has to create it.
        RoundRectShape.scratch = new float[] { 0.0f, 0.0f };
    }
}
