/*
 * Base for the markers: holds size, stroke and fill colors, and lazily builds and caches its path
 * and two brushes. Subclasses override createPath and getAnchorPoint; the base path is empty and
 * the anchor is (0, 0). Each color setter drops its matching cached brush, so the next getter
 * rebuilds it with the new color.
 */
package fentaro;

public class Marker {
    public int strokeColor;
    public int fillColor;
    public float height;
    public float width;
    public VectorPath cachedPath;
    public Brush fillPaint;
    public Brush strokePaint;

    private int getStrokeColor() {
        return this.strokeColor;
    }

    public final void setStrokeColor(int color) {
        this.strokeColor = color;
        this.strokePaint = null;
    }

    public final void setOutlineColor(int color) {
        setStrokeColor(color);
    }

    private int getFillColor() {
        return this.fillColor;
    }

    public final void setFillColor(int color) {
        this.fillColor = color;
        this.fillPaint = null;
    }

    /**
     * Built once on first request; setWidth and setHeight do not clear it, so size changes made
     * after the first call do not reach the cached path.
     */
    private VectorPath getCachedPath() {
        if (this.cachedPath == null) {
            this.cachedPath = this.createPath();
        }
        return this.cachedPath;
    }

    public VectorPath createPath() {
        return new VectorPath();
    }

    private float getHeight() {
        return this.height;
    }

    public final void setHeight(float value) {
        this.height = value;
    }

    private float getWidth() {
        return this.width;
    }

    public final void setWidth(float value) {
        this.width = value;
    }

    public MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, 0.0f);
    }

    private Brush getFillPaint() {
        if (this.fillPaint == null) {
            this.fillPaint = new Brush();
            this.fillPaint.setPaint(FillMode.FILL);
            this.fillPaint.setRotation(this.fillColor);
            this.fillPaint.stroke = JoinStyle.MITER;
        }
        return this.fillPaint;
    }

    /**
     * The cached brush keeps its color until setStrokeColor clears it, but its scale is rewritten
     * on every call, so one brush serves any stroke width.
     */
    private Brush getStrokePaint(float strokeWidth) {
        if (this.strokePaint == null) {
            this.strokePaint = new Brush();
            this.strokePaint.setPaint(FillMode.STROKE);
            this.strokePaint.setIndex(this.strokeColor);
            this.strokePaint.stroke = JoinStyle.MITER;
        }
        this.strokePaint.scale = strokeWidth;
        return this.strokePaint;
    }
}
