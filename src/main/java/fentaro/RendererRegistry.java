/*
 * Keeps one renderer per presentation object and runs passes over all of them: painting with entry
 * animations, drawing information texts, hit testing and disposal. Painting and information
 * drawing use the static currentBounds, previousBounds and informationBounds rectangles on
 * PresentationObjectRenderer as scratch space. Each renderer fills them and the values are read
 * right after, so each renderer overwrites the previous one's values. Iteration follows HashMap
 * order, which is unspecified, so painting order and the tie-breaking in hit tests are not fixed.
 * dispose sets the map to null, so it has to be the last call.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/*
 * Maps presentation objects to their renderers and plays the transitions of the rendered nodes.
 */
public final class RendererRegistry
{
    /**
     * Keyed by presentation object, so each object has at most one renderer, and putting again
     * replaces it.
     */
    public HashMap<PresentationObject, PresentationObjectRenderer> renderers = new HashMap<>();

    private void playTransitions(PaintAdapter g2d)
    {
        PaintAdapter g = g2d;
        Collection<PresentationObjectRenderer> values = renderers.values();
        for (PresentationObjectRenderer next: values)
        {
            NodeHolder gfx;
            // Tagging the holder before paint lets the nodes created during paint be found
            // afterwards by the same tag.
            if ((g instanceof NodeHolder) && next.presentationObject != null) {
            	gfx = (NodeHolder)g;
            	gfx.nodeTag = next.getNodeTag();
            }
            next.paint(g, true);
            if (g instanceof NodeHolder)
            {
                // Both calls write into the shared static rectangles, which are read immediately
                // below before the next renderer reuses them.
                next.getCurrentBounds(PresentationObjectRenderer.currentBounds);
                next.getPreviousBounds(PresentationObjectRenderer.previousBounds);
                // no previous bounds: scale the nodes in
                if (PresentationObjectRenderer.previousBounds.getHeight() <= 0
                        && PresentationObjectRenderer.previousBounds.getWidth() <= 0
                        )
                {
                    List<Node> nodes = ((NodeHolder)g).findNodes(next.getNodeTag());
                    for (Node node: nodes)
                    {
                    	// Nodes grow from a tenth of their size to full size over 500 ms.
                    	ScaleTransition tt = new ScaleTransition();
                    	tt.setNode(node);
                    	 tt.setFromX(0.1);
                         tt.setFromY(0.1);
                    	 tt.setToX(1.0);
                         tt.setToY(1.0);
                         tt.setDuration(Duration.millis(500));
                    	tt.play();
                    }
                }
                else
                {
                    // move from the previous to the current position
                    if (!ShapeUtils.EMPTY_BOUNDS.equals(PresentationObjectRenderer.currentBounds)
                        && !PresentationObjectRenderer.currentBounds.equals(PresentationObjectRenderer.previousBounds))
                    {
                        List<Node> nodes = ((NodeHolder)g).findNodes("" + next.getNodeTag());
                        for (Node node: nodes)
                        {
                        	TranslateTransition tt = new TranslateTransition();
                        	tt.setNode(node);
                        	// The node starts offset by previous minus current and slides to
                        	// offset 0. Example: previous left 100 and current left 160 give fromX
                        	// -60.
                        	tt.setFromX(PresentationObjectRenderer.previousBounds.left - PresentationObjectRenderer.currentBounds.left);
                            tt.setFromY(PresentationObjectRenderer.previousBounds.top - PresentationObjectRenderer.currentBounds.top);
                        	tt.setToX(0.0);
                            tt.setToY(0.0);
                            tt.setDuration(Duration.millis(500));
                        	tt.play();
                        }
                    }
                }
            }
        }
    }

    private void showInformation(PaintAdapter g2d)
    {
        PaintAdapter g = g2d;
        Collection<PresentationObjectRenderer> values = renderers.values();
        for (PresentationObjectRenderer next: values)
        {
        	String text;
            // Objects without information text are skipped; otherwise the text is rendered into
            // the renderer's information bounds unless those are empty.
            if ((text = next.presentationObject.getObject().getInformation()) == null || text.length() == 0) continue;
            next.getInformationBounds(PresentationObjectRenderer.informationBounds);
            if (ShapeUtils.EMPTY_BOUNDS.equals(PresentationObjectRenderer.informationBounds)) continue;
            Theme.clearLayout().render(text, g, PresentationObjectRenderer.informationBounds);
        }
    }

    private void dispose()
    {
        // The null check makes a second call do nothing.
        if (renderers != null)
        {
            for (PresentationObjectRenderer renderer: renderers.values()) renderer.dispose();
            renderers.clear();
            renderers = null;
        }
    }

    private PresentationObjectRenderer findRendererAt(FloatRect pointer, Class type, int kind, PresentationObjectRenderer avoid)
    {
        List<PresentationObjectRenderer> hits = new ArrayList<PresentationObjectRenderer>();
        Collection<PresentationObjectRenderer> values = renderers.values();
        for (PresentationObjectRenderer next: values)
        {
        	PresentationObjectRenderer next2;
            // The avoid renderer is never returned, and a null type admits every renderer.
            if ((next2 = next) != avoid)
            {
                if (type == null || type.isInstance(next2))
                {
                    if (next2.hitTest(pointer, kind)) hits.add(next2);
                }
            }
        }

        // prefer a hit whose slightly reduced bounds lie within the current best
        PresentationObjectRenderer best = null;
        for (PresentationObjectRenderer next: hits)
        {
            if (best == null) best = next;
            else
            {
            	FloatRect nextbb = next.getBounds();
                // Shrinking the candidate by 1 on each side lets it still count as inside when it
                // shares edges with the current best.
                nextbb.inset(1, 1);

                FloatRect oldbb = best.getBounds();
                // A later hit replaces the best only if the best is non-empty and contains the
                // shrunk candidate, so nested renderers win over those around them. Example: best
                // (0,0,100,100) and candidate (10,10,50,50), shrunk to (11,11,49,49), makes the
                // candidate the best.
                if (oldbb.left < oldbb.right && oldbb.top < oldbb.bottom &&
                    oldbb.left <= nextbb.left && oldbb.top <= nextbb.top && oldbb.right >= nextbb.right && oldbb.bottom >= nextbb.bottom) best = next;
            }
        }
        // Null when nothing was hit.
        return best;
    }

    private PresentationObjectRenderer getRenderer(PresentationObject presentationObject)
    {
        return renderers.get(presentationObject);
    }

    private void putRenderer(PresentationObjectRenderer renderer, PresentationObject presentationObject)
    {
        renderers.put(presentationObject, renderer);
    }

    private Collection<PresentationObjectRenderer> getRenderers()
    {
        return renderers.values();
    }

    private void removeRenderer(PresentationObjectRenderer renderer)
    {
    	// Removes by the renderer's presentation object, so it drops whatever renderer is stored
    	// under that key.
    	renderers.remove(renderer.presentationObject);
    }
}
