/*
 * Snaps a moving rectangle's center onto the centers of other connectable elements and places the
 * guide lines that show the snap. collectBounds gathers those centers from every layer of a
 * Layouter2, skipping one renderer, and records their extents. snapToGuides then picks the nearest
 * center coordinate on each axis and moves the rectangle when it is close enough. snapX and snapY
 * hold the last snapped coordinates, or Float.MAX_VALUE when an axis did not snap.
 */
package fentaro;

import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.shape.Line;

public final class SnapHelper {
   List<MutablePoint> points = new ArrayList();
   float minX;
   float minY;
   float maxX;
   float maxY;
   float snapX;
   float snapY;
   Line horizontalGuide = new Line();
   Line verticalGuide = new Line();

    public final void clearBounds() {

        this.points.clear();
        // Minimums start at the largest float and maximums at its negative, so the first point
        // sets both; -Float.MAX_VALUE is the lowest float, unlike Float.MIN_VALUE, which is
        // positive.
        this.snapX = this.snapY = Float.MAX_VALUE;
        this.minX = this.minY = Float.MAX_VALUE;
        this.maxX = this.maxY = -Float.MAX_VALUE;
    }

    private void collectBounds(Layouter2 layouter2, PresentationObjectRenderer except) {

        this.clearBounds();
        Iterator layers = layouter2.layers.iterator();

        while (layers.hasNext()) {
            RendererRegistry registry = (RendererRegistry)layers.next();
            Iterator renderers = registry.renderers.values().iterator();

            while (renderers.hasNext()) {
                PresentationObjectRenderer renderer = (PresentationObjectRenderer)renderers.next();

                // Only ConnectorRenderer2 instances whose isConnectable returns true contribute,
                // and the excluded renderer is matched by reference.
                if (renderer != except) {
                    if (!(renderer instanceof ConnectorRenderer2) || !((ConnectorRenderer2)renderer).isConnectable()) {
                        continue;
                    }

                    FloatRect bounds = renderer.getBounds();
                    MutablePoint point = new MutablePoint(bounds.centerX(), bounds.centerY());
                    this.points.add(point);

                    if (point.x > this.maxX) {
                        this.maxX = point.x;
                    }
                    if (point.x < this.minX) {
                        this.minX = point.x;
                    }

                    if (point.y > this.maxY) {
                        this.maxY = point.y;
                    }
                    if (point.y < this.minY) {
                        this.minY = point.y;
                    }
                }
            }
        }
    }

    private FloatRect snapToGuides(FloatRect bounds) {

        this.snapX = this.snapY = Float.MAX_VALUE;
        MutablePoint center = new MutablePoint(bounds.centerX(), bounds.centerY());
        float nearestX = Float.MAX_VALUE;
        float nearestY = Float.MAX_VALUE;

        // X and y are chosen independently, so they may come from different points, and ties keep
        // the earlier point; with no points both stay at Float.MAX_VALUE and nothing snaps.
        for (MutablePoint point : this.points) {
            if (Math.abs(center.x - nearestX) > Math.abs(center.x - point.x)) {
                nearestX = point.x;
            }

            if (Math.abs(center.y - nearestY) > Math.abs(center.y - point.y)) {
                nearestY = point.y;
            }
        }

        // Snap the center onto the nearest guide when it is within 20 pixels
        MutablePoint nearest = new MutablePoint(nearestX, nearestY);
        // With a center x of 105 and points at x 90 and 112, the code picks 112, which is 7 px
        // away, and a 40 px wide rectangle gets left 92. Only left and top are assigned, and the
        // passed rectangle itself is changed and returned.
        if (Math.abs(nearest.x - bounds.centerX()) <= 20.0F) {
            bounds.left = nearest.x - bounds.getWidth() / 2.0F;
            this.snapX = nearest.x;
        }

        if (Math.abs(nearest.y - bounds.centerY()) <= 20.0F) {
            bounds.top = nearest.y - bounds.getHeight() / 2.0F;
            this.snapY = nearest.y;
        }

        // When an axis did not snap, its guide is moved to Float.MAX_VALUE; it must then be
        // hidden, or the canvas group grows that far (PresentationCanvas.showGuides does both).
        this.horizontalGuide.setStartY((double)this.snapY);
        this.horizontalGuide.setEndY((double)this.snapY);
        this.verticalGuide.setStartX((double)this.snapX);
        this.verticalGuide.setEndX((double)this.snapX);
        return bounds;
    }

    /**
     * Runs the same per-axis nearest search as snapToGuides for a single point, without the 20 px
     * limit or guide updates.
     */
    private MutablePoint nearestPoint(MutablePoint target) {

        float nearestX = Float.MAX_VALUE;
        float nearestY = Float.MAX_VALUE;

        for (MutablePoint point : this.points) {
            if (Math.abs(target.x - nearestX) > Math.abs(target.x - point.x)) {
                nearestX = point.x;
            }

            if (Math.abs(target.y - nearestY) > Math.abs(target.y - point.y)) {
                nearestY = point.y;
            }
        }

        return new MutablePoint(nearestX, nearestY);
    }

    private static void noOp() {
    }
}
