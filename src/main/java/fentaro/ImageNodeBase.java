/*
 * Draws a node as an image plus its label: draw asks the subclass's loadImage for the image on
 * first use, paints it into the view bounds, then paints the text.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * A node drawn as an image with its label: loadImage loads the image into the field image.
 */
public abstract class ImageNodeBase extends ConnectorRenderer2
{
    /**
     * The image drawn in the node's bounds; null draws none.
     */
    public Bitmap image;

    public ImageNodeBase(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    /**
     * Loads the image of the node into image.
     */
    public abstract void loadImage();

    @Override
    public void draw(PaintAdapter g, boolean printing)
    {
        // A load that leaves image null is tried again on every draw, and the label is still
        // painted without an image.
        if (this.image == null)
        {
            loadImage();
        }
        if (this.image != null)
        {
            g.drawImage(this.image, getViewBounds());
        }
        paintText(g, printing);
    }
}
