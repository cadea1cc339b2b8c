/*
 * Declares an editor view: showing a Presentation, adding and removing objects by rectangle,
 * reporting canvas bounds and its Layouter2 document, picking a renderer class per object type,
 * and tracking modified state and closing.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

public interface EditorView {

    public void setPresentation( Presentation presentation );

    public void refresh();

    public FloatRect addObject( FloatRect boundingBox );

    public void removeObject( FloatRect object );

    public FloatRect getCanvasBounds();

    public Layouter2 getDocument();

    public Class<? extends PresentationObjectRenderer> getRendererClass( PresentationObjectType presentationObjectType );

    public void close();

    public void setModified( boolean modified );
}
