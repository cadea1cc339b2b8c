package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * A node drawn as an image with its label: getLabel loads the image into a.
 */
public abstract class ImageNodeBase extends ConnectorRenderer2
{
    /**
     * The presentation object, under the name the subclasses use.
     */
    public PresentationObject k;

    /**
     * The image drawn in the node's bounds; null draws none.
     */
    public Bitmap a;

    public ImageNodeBase(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
        this.k = presentationObject;
    }

    /**
     * Loads the image of the node into a.
     */
    public abstract void getLabel();

    @Override
    public void draw(PaintAdapter g, boolean printing)
    {
        if (this.a == null)
        {
            getLabel();
        }
        if (this.a != null)
        {
            g.drawImage(this.a, getViewBounds());
        }
        paintText(g, printing);
    }
}
