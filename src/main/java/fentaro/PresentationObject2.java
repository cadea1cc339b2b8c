/*
 * Base for drawable objects that report their width, height and bounds and paint themselves
 * through a PaintAdapter; every object starts out visible.
 */
package fentaro;

import de.selvira.fentaro.renderer.PresentationObjectRenderer;

abstract class PresentationObject2 {
    protected PresentationObjectRenderer renderer;
    protected boolean visible = true;

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible( boolean visible ) {
        this.visible = visible;
    }

    abstract Double getWidth();

    abstract Double getHeight();

    abstract FloatRect getBounds();

    /**
     * Decided only by the two bounding rectangles, returning whatever FloatRect.intersect reports
     * for them.
     */
    final boolean overlaps( PresentationObject2 other ) {
        return this.getBounds().intersect( other.getBounds() );
    }

    abstract void accept( PaintAdapter graphics );
}
