/*
 * Holds the renderers of one presentation in ten layer registries and drives their layout,
 * painting, hit testing and placement. setPresentation must run before the other methods. It
 * disposes the old renderers, creates a fresh CachedGraph with a margin-offset Matrix, and fills
 * the ten registries that the loops here iterate. createNode, createEdge and
 * createInformationLabels build renderers through RendererFactory and file each under its own
 * layer number. relayout recomputes the matrix from the graph bounds and lays every renderer out.
 * animateMovements paints through that matrix and, on node-aware adapters, adds JavaFX scale or
 * translate transitions based on each renderer's previous and current bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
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

public class Layouter2 {
    /**
     * Gap added on both axes to the layout translation by createDiagram and relayout.
     */
    public static final int MARGIN = 30;

    public AttributeHolder context;
    public Presentation presentation;
    public LayoutGraph diagram;
    /**
     * Transform applied to the adapter before painting or drawing information; rebuilt by
     * createDiagram and relayout.
     */
    public Matrix layout;
    public boolean locked;
    public boolean dirty;

    /**
     * Reset to null by relayout and clearLayers; getBounds returns it whenever it is non-null.
     */
    private FloatRect cachedBounds;
    public boolean initialized;
    public boolean active;
    /**
     * setPresentation fills this with ten registries. findRenderer walks indexes 9 down to 0 and
     * registerRenderer indexes it by renderer.getLayer(), so layer numbers must stay within 0..9.
     */
    public List<RendererRegistry> layers; // all renderers, indexed by layer
    /**
     * The information renderer that createInformationLabels made last; placeInformationLabel
     * positions it and skips when it is null.
     */
    private InformationRenderer informationRenderer;

    /**
     * Starts active, clean, unlocked and uninitialized; presentation, graph, matrix and layers
     * stay null until setPresentation.
     */
    public Layouter2(AttributeHolder context) {
        this.context = context;
        this.dirty = false;
        this.locked = false;
        this.initialized = false;
        this.active = true;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private boolean isActive() {
        return this.active;
    }

    /**
     * Paints each renderer's information text into its information bounds, layer by layer, under
     * the layout matrix. A renderer is skipped when its object's information is null or empty, or
     * when its bounds come back equal to ShapeUtils.EMPTY_BOUNDS.
     */
    public final void drawInformation(PaintAdapter g) {
        // save and restore bracket the matrix change, so the caller's transform is back in place
        // afterwards.
        g.save();
        g.transform(layout);

        for (RendererRegistry layer : layers) {
            for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                String information = renderer.presentationObject.getObject().getInformation();
                if (information == null || information.length() == 0) {
                    continue;
                }

                // Fills a shared static rectangle in place; it is read at once, before the next
                // renderer overwrites it.
                renderer.getInformationBounds(PresentationObjectRenderer.informationBounds);
                if (ShapeUtils.EMPTY_BOUNDS.equals(PresentationObjectRenderer.informationBounds)) {
                    continue;
                }
                Theme.clearLayout().render(information, g, PresentationObjectRenderer.informationBounds);
            }
        }
        g.restore();
    }

    /**
     * Paints every renderer and, for a NodeHolder adapter, animates its nodes by comparing
     * previous and current bounds. A current box with neither positive width nor positive height
     * counts as new, and its nodes scale from 0.1 to 1 over 500 ms. A box that differs from a
     * non-empty previous box slides from the old spot to the new one over 500 ms. An unchanged box
     * gets no transition.
     */
    public final void animateMovements(PaintAdapter g) {
        g.save();
        g.transform(layout);

        for (RendererRegistry layer : layers) {
            for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                // The tag is set before paint, so the adapter holds this renderer's tag while the
                // renderer paints.
                if (g instanceof NodeHolder && renderer.presentationObject != null) {
                    ((NodeHolder) g).nodeTag = renderer.getNodeTag();
                }
                // The object's stored colours go over the ones the renderer set itself.
                renderer.applyObjectStyle();
                renderer.paint(g, true);

                if (g instanceof NodeHolder) {
                    // Both boxes land in shared static rectangles that the next renderer
                    // overwrites.
                    renderer.getPreviousBounds(PresentationObjectRenderer.previousBounds);
                    renderer.getCurrentBounds(PresentationObjectRenderer.currentBounds);

		    // Width and height must both be zero or less to count as new; a 0 by 20 box takes the
		    // translate branch instead.
		    if (PresentationObjectRenderer.currentBounds.getHeight() <= 0 && PresentationObjectRenderer.currentBounds.getWidth() <= 0) {
			// new nodes appeared, we scale them in
                        final List<Node> newNodes = ((NodeHolder) g).findNodes(renderer.getIdentity().id);
                        for (Node nodeRef : newNodes) {
                            final ScaleTransition scaleTransition = new ScaleTransition();
                            scaleTransition.setNode(nodeRef);
                            scaleTransition.setFromX(0.1);
                            scaleTransition.setFromY(0.1);
                            scaleTransition.setToX(1.0);
                            scaleTransition.setToY(1.0);
                            scaleTransition.setDuration(Duration.millis(500));
                            scaleTransition.play();
                        }
		    } else {
			// A previous box equal to EMPTY_BOUNDS means there is no earlier position to slide
			// from, so no transition is made.
			if (!ShapeUtils.EMPTY_BOUNDS.equals(PresentationObjectRenderer.previousBounds)
                                    && !PresentationObjectRenderer.previousBounds.equals(PresentationObjectRenderer.currentBounds)) {
                            // we have an animation
                            final List<Node> nodes =
                                    ((NodeHolder) g).findNodes(renderer.getIdentity().id + "");
                            for (Node nodeRef : nodes) {
                                final TranslateTransition translateTransition =
                                        new TranslateTransition();
                                translateTransition.setNode(nodeRef);
                                // The start offset is previous minus current. For example, left
                                // 100 before and 140 now gives fromX -40, which eases to 0.
                                translateTransition.setFromX(PresentationObjectRenderer.previousBounds.left -
                                        PresentationObjectRenderer.currentBounds.left);
                                translateTransition.setFromY(PresentationObjectRenderer.previousBounds.top -
                                        PresentationObjectRenderer.currentBounds.top);
                                translateTransition.setToX(0.0);
                                translateTransition.setToY(0.0);
                                translateTransition.setDuration(Duration.millis(500));
                                translateTransition.play();
                            }
			}
		    }
		}
	    }
	}
        g.restore();
    }

    /**
     * Painting always goes through animateMovements, so every render also starts transitions for
     * nodes that are new or have moved.
     */
    public void render(PaintAdapter g) {
        animateMovements(g);
    }

    /**
     * Hook that relayout calls before it rebuilds the matrix; it is empty here and can be
     * overridden.
     */
    public void beforeLayout() {
        // nothing to do
    }

    /**
     * Returns at once while there is no graph. Otherwise it rebuilds the matrix so that the
     * graph's top-left corner lands at (MARGIN, MARGIN). For example, left 120 and top -50 give a
     * translation of (-90, 80). Every renderer then lays out, and each presentation object saves
     * its bounds and then updates.
     */
    public final void relayout() {
        if (diagram == null) {
            return;
        }

        beforeLayout();

        // Cleared first, so getBounds below reads the current graph rather than an old rectangle.
        cachedBounds = null;
        layout = new Matrix();
        layout.translate(-getBounds().left + MARGIN, -getBounds().top + MARGIN);

        for (final RendererRegistry layer : layers) {
            layer.renderers.values().forEach(PresentationObjectRenderer::layout);
        }

        presentation.getPresentationObjects().forEach(oo -> {
            oo.saveBounds();
            oo.update();
        });
    }

    /**
     * Returns the cached rectangle when it is set, a 0,0 to 1,1 box when there is no graph, and
     * otherwise the label-inclusive bounds of all nodes and edges. Bounds2 gives x, y, width and
     * height, while FloatRect takes left, top, right and bottom, so x 10 with width 50 becomes
     * left 10, right 60.
     */
    public final FloatRect getBounds() {
        if (this.cachedBounds != null) {
            return this.cachedBounds;
        }

        if (this.diagram == null) {
            return new FloatRect(0.0f, 0.0f, 1.0f, 1.0f);
        }

        Bounds2 bounds = GraphLayoutUtils.boundsWithLabels(diagram, diagram.nodes(), diagram.edges(), true);
        return new FloatRect((float)bounds.getX(), (float)bounds.getY(), (float)(bounds.getX() + bounds.getWidth()), (float)(bounds.getY() + bounds.getHeight()));
    }

    /**
     * Disposes every renderer, empties each registry and sets its map to null, then clears and
     * drops the graph. The registries stay in the list with null maps, so the methods that loop
     * over layer.renderers need setPresentation to run again first.
     */
    public void clearLayers() {
        if (this.layers != null) {
            for (RendererRegistry layer : this.layers) {
                if (layer.renderers != null) {
                    for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                        renderer.dispose();
                    }
                    layer.renderers.clear();
                    layer.renderers = null;
                }
            }
        }

        if (this.diagram != null) {
            this.diagram.clear();
            this.diagram = null;
        }

        this.cachedBounds = null;
    }

    /**
     * The matrix starts at the plain margin offset because the new graph is empty and has no
     * bounds to shift by.
     */
    public void createDiagram() {
        this.diagram = new CachedGraph();
        layout = new Matrix();
        layout.translate(MARGIN, MARGIN);
    }

    /**
     * Order matters here. clearLayers disposes the old renderers while the old list is still in
     * place, and only afterwards is the list replaced by ten new empty registries. The count of
     * ten must match the 9-to-0 loop in findRenderer and the layer numbers that renderers report.
     */
    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
        clearLayers();
        createDiagram();
        layers = new ArrayList<RendererRegistry>(10);
        for (int i = 0; i < 10; i++) {
            layers.add(new RendererRegistry());
        }
    }

    /**
     * findRenderer under the names the canvas handles and the renderers use.
     */
    public final PresentationObjectRenderer rendererAt(MutablePoint point,
            Class<? extends PresentationObjectRenderer> rendererClass, int flags)
    {
        // Passes a copy of the point, so the caller's object is kept apart from the search.
        return findRenderer(new MutablePoint(point.x, point.y), rendererClass, flags, null);
    }

    public final PresentationObjectRenderer findRendererAt(MutablePoint point,
            Class<? extends PresentationObjectRenderer> rendererClass, int flags, PresentationObjectRenderer exclude)
    {
        return findRenderer(new MutablePoint(point.x, point.y), rendererClass, flags, exclude);
    }

    public final PresentationObjectRenderer findRenderer(MutablePoint point,
            Class<? extends PresentationObjectRenderer> rendererClass, int flags)
    {
        // Unlike rendererAt and findRendererAt, this passes the caller's point itself rather than
        // a copy.
        return findRenderer(point, rendererClass, flags, null);
    }

    public final PresentationObjectRenderer findRenderer(MutablePoint point, Class<? extends PresentationObjectRenderer> rendererClass,
        int flags, PresentationObjectRenderer exclude)
    {
        // Hits are tested against a 15 by 15 box built around the point, not against the point
        // alone.
        FloatRect bounds = ShapeUtils.rectAround(point, new Size2(15.0f, 15.0f));

        // descend layers, starting from highest
        for (int i = 9; i >= 0; i--) {
            // Any layer that yields a hit ends the search, so a hit on a higher layer hides every
            // hit below it.
            RendererRegistry layer = layers.get(i);

            // find all matching renderers in layer
            List<PresentationObjectRenderer> matching = new ArrayList<PresentationObjectRenderer>();
            for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                if (renderer == exclude) {
                    continue;
                }

                // a null rendererClass matches every renderer
                if (rendererClass != null && !rendererClass.isInstance(renderer)) {
                    continue;
                }

                // call renderer's hit test method
                if (renderer.hitTest(bounds, flags)) {
                    matching.add(renderer);
                }
            }

            // within those matching, find best (i.e. smallest) one
            PresentationObjectRenderer best = null;
            // Picks the innermost hit. A later match replaces best when its box, after inset by 1,
            // lies within best's box. For example, with best at 0,0-100,100, a match at
            // 10,10-50,50 replaces it and a match at 80,80-150,150 does not. A best box without
            // positive width and height is never replaced.
            for (PresentationObjectRenderer renderer : matching) {
                if (best == null) {
                    best = renderer;
                } else {
                    FloatRect rr1 = renderer.getBounds();
                    rr1.inset(1, 1);
                    FloatRect br1 = best.getBounds();
                    // a renderer lying within the current best one wins
                    if (br1.left < br1.right && br1.top < br1.bottom
                            && br1.left <= rr1.left && br1.top <= rr1.top
                            && br1.right >= rr1.right && br1.bottom >= rr1.bottom) {
                        best = renderer;
                    }
                }
            }

            // return first match, starting from the highest layer
            if (best != null) {
                // ...and return best match
                if (rendererClass == null || rendererClass.isAssignableFrom(rendererClass)) {
                    return best;
                }
            }
        }

        return null;
    }

    /**
     * Searches from layer 0 upward and returns the first renderer registered for the object, or
     * null. The layer is not known in advance, because registerRenderer files each renderer under
     * its own layer.
     */
    public final PresentationObjectRenderer getRenderer(final PresentationObject objectHolder) {
        for (final RendererRegistry layer : layers) {
            final PresentationObjectRenderer renderer = layer.renderers.get(objectHolder);
            if (renderer != null) {
                return renderer;
            }
        }

        return null;
    }

    public final PresentationObjectRenderer rendererFor(final PresentationObject object) {
        return getRenderer(object);
    }

    public final void registerRenderer(PresentationObjectRenderer renderer, PresentationObject object) {
        // put replaces an earlier renderer for the same object in the same layer. A renderer for
        // that object in a different layer stays registered, and getRenderer returns the one in
        // the lowest layer.
        layers.get(renderer.getLayer()).renderers.put(object, renderer);
    }

    // From here on edit methods

    public final ConnectorRenderer createEdge(final PresentationObject e3Object, final Class<? extends ConnectorRenderer> rendererClass) {
        // A renderer with no edge or object is built only to ask it for the source and target
        // objects. createEdgeRenderer gives null when the class lacks an (Edge,
        // PresentationObject) constructor or when construction throws.
        ConnectorRenderer renderer =
                RendererFactory.createEdgeRenderer(rendererClass, null, null);

        final PresentationObject seOH = renderer.getSourceObject(e3Object);
        final PresentationObject teOH = renderer.getTargetObject(e3Object);
        final PresentationObjectRenderer sourceRenderer =
                this.getRenderer(seOH);
        final PresentationObjectRenderer targetRenderer =
                this.getRenderer(teOH);

        if (sourceRenderer == null || targetRenderer == null) {
            System.out.println("incomplete connections in E3-Model");
        }

        // getNode is called with each end first in turn, giving the source node and then the
        // target node. The base version throws, so createEdge works only in a subclass that
        // overrides it.
        Node2 snode = this.getNode(sourceRenderer, targetRenderer);
        Node2 tnode = this.getNode(targetRenderer, sourceRenderer);
        if (tnode == null || snode == null) {
            System.out.println("could not create edge for incomplete connections in renderers");
        }

        // The graph edge is created before its renderer, so the renderer receives the edge through
        // its constructor.
        final Edge edge = this.diagram.newEdge(snode, tnode);

        final ConnectorRenderer eRenderer =
                RendererFactory.createEdgeRenderer(rendererClass, edge, e3Object);
        // initialize runs before registration, so the renderer is set up before lookups can find
        // it.
        eRenderer.initialize();

        this.registerRenderer(eRenderer, e3Object);

        return eRenderer;
    }

    public Node2 getNode(PresentationObjectRenderer renderer,
            PresentationObjectRenderer renderer2) {
        // Throwing here rather than declaring the method abstract keeps Layouter2 constructible;
        // any subclass that calls createEdge must override this.
        throw new AbstractMethodError("getNodeFromRenderer should be overwritten in sub classes");
    }

    /**
     * Adds a node to the graph, then builds, initializes and registers a renderer for it. Any
     * throwable in those steps is logged and null is returned, and the node added first stays in
     * the graph.
     */
    public ConnectorRenderer2 createNode(PresentationObject e3Object,
            Class<? extends PresentationObjectRenderer> rendererClass) {
        ConnectorRenderer2 renderer = null;

        // create node and renderer
        Node2 node = this.diagram.newNode();

        try {
            // The raw cast lets any renderer class through. If createNodeRenderer returns null,
            // the initialize call on that null lands in the catch below.
            renderer = RendererFactory.createNodeRenderer((Class) rendererClass, node, e3Object);
            renderer.initialize();
            this.registerRenderer(renderer, e3Object);
        } catch (Throwable e) {
            Log.reportError("error creating renderer", e);
            renderer = null;
        }

        return renderer;
    }

    /**
     * The base version has no renderer class table and returns null.
     */
    public HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
        return null;
    }

    public HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
        return null;
    }

    private boolean getDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private Matrix getLayout() {
        return layout;
    }

    private Presentation getPresentation() {
        return presentation;
    }

    private LayoutGraph getDiagram() {
        return diagram;
    }

    private AttributeHolder getContext() {
        return context;
    }

    private List<RendererRegistry> getLayers() {
        return layers;
    }

    private RendererRegistry getSelectionLayer() {
        return layers.get(5);
    }

    private boolean getLocked() {
        return locked;
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
    }

    private boolean getInitialized() {
        return initialized;
    }

    private void markInitialized() {
        initialized = true;
    }

    /**
     * Adds the information renderer class under its key only when the presentation has no objects
     * of that type. The map is raw, so entries of any type go in.
     */
    public final void registerInformationType(HashMap renderers) {
        if (presentation.getPresentationObjects("META_OT_INFORMATION", "key").size() <= 0) {
            renderers.put("META_OT_INFORMATION", InformationRenderer.class);
        }
    }

    /**
     * Gives the information renderer a new graph node sized to its content and sets its top 40
     * units below the graph bounds. When the graph is wider than the label, the label is centred:
     * graph left 0, width 300 and label width 100 give x 100. Otherwise the label aligns with the
     * graph's left edge. Each call adds another node.
     */
    public final void placeInformationLabel() {
        if (active && informationRenderer != null) {
            final Node2 node = diagram.newNode();
            informationRenderer.node = node;
            final FloatRect informationRendererBounds = informationRenderer.getContentBounds();

            final FloatRect graphBounds = getBounds();
            final Bounds4 nodeBounds = diagram.getNodeLayout(node);
            nodeBounds.setSize(informationRendererBounds.getWidth(), informationRendererBounds.getHeight());
            if (graphBounds.getWidth() > informationRendererBounds.getWidth()) {
                nodeBounds.setPosition(graphBounds.left + (graphBounds.getWidth() - informationRendererBounds.getWidth()) / 2.0F, graphBounds.top + graphBounds.getHeight() + 40.0F);
            } else {
                nodeBounds.setPosition(graphBounds.left, graphBounds.top + graphBounds.getHeight() + 40.0F);
	    }
        }
    }

    /**
     * The field is cleared first, so an inactive layouter ends up with no information renderer.
     * Each information object gets a renderer, registered in its layer, but the field keeps only
     * the last one, and placeInformationLabel places only that one.
     */
    public final void createInformationLabels(final Collection<PresentationObject> presentationObjects) {
        this.informationRenderer = null;

        if (!this.active) {
            return;
        }

        for (final PresentationObject e3Object : presentationObjects) {
            if (InformationRenderer.isInformationObject(e3Object)) {
                // Built with no node; placeInformationLabel assigns a node later.
                this.informationRenderer = new InformationRenderer(null, e3Object);
                this.informationRenderer.initialize();
                this.registerRenderer(this.informationRenderer, e3Object);
            }
        }
    }

    // The names MapRenderer and UmlLayouter use for createInformationLabels.
    public final void addPresentationObjects(final Collection<PresentationObject> presentationObjects) {
        createInformationLabels(presentationObjects);
    }

    /**
     * Only creates information labels, exactly as addPresentationObjects does.
     */
    public final void createAnnotationEdgesFor(final Collection<PresentationObject> presentationObjects) {
        createInformationLabels(presentationObjects);
    }

    // The name MapRenderer uses for registerRenderer.
    public final void createEdge(PresentationObjectRenderer renderer, PresentationObject object) {
        registerRenderer(renderer, object);
    }

    /**
     * Searches rings of candidate boxes, each the size of bounds, until it finds one that overlaps
     * no node renderer's view bounds, and returns that box. In ring n, for each row i from -n to
     * n, it tries the left column and then the right column n steps out. It then does the same for
     * the upper and lower rows. Both step sizes equal the width, and candidates start at the box's
     * centre x, so left 0 and width 40 give ring-1 left edges of -20 and 60. If no spot is free,
     * the loop never ends.
     */
    public final FloatRect findFreeSpace(FloatRect bounds) {
        int loop = 1;
        float xplus = bounds.getWidth();
        float yplus = bounds.getWidth();
        while (true) {
            for (int i = -loop; i < loop+1; i++) {
                // check left
                FloatRect testRect = new FloatRect(
                    bounds.centerX() + -loop * xplus,
                    bounds.top + i * yplus,
                    bounds.centerX() + -loop * xplus + bounds.getWidth(),
                    bounds.top + i * yplus + bounds.getHeight());
                if (isFree(testRect)) {
                    return testRect;
                }
                // check right
                testRect = new FloatRect(
                    bounds.centerX() +  loop * xplus,
                    bounds.top + i * yplus,
                    bounds.centerX() + loop * xplus + bounds.getWidth(),
                    bounds.top + i * yplus + bounds.getHeight());
                if (isFree(testRect)) {
                    return testRect;
                }
            }
            for (int i = -loop; i < loop+1; i++) {
                // check up
                FloatRect testRect = new FloatRect(
                    bounds.centerX() + i * xplus,
                    bounds.top + -loop * yplus,
                    bounds.centerX() + i * xplus + bounds.getWidth(),
                    bounds.top + -loop * yplus + bounds.getHeight());
                if (isFree(testRect)) {
                    return testRect;
                }
                // check down
                testRect = new FloatRect(
                    bounds.centerX() + i * xplus,
                    bounds.top +  loop * yplus,
                    bounds.centerX() + i * xplus + bounds.getWidth(),
                    bounds.top + loop * yplus + bounds.getHeight());
                if (isFree(testRect)) {
                    return testRect;
                }
            }
            loop++;
        }
    }

    /**
     * Only ConnectorRenderer2 renderers count as obstacles; edges and other renderers are ignored.
     * A box counts as free when it intersects none of their view bounds.
     */
    private boolean isFree(FloatRect testRect) {
        // check all renderers of all layers
        for (RendererRegistry layer : layers) {
            for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                if (renderer instanceof ConnectorRenderer2) {
                    FloatRect rendererBounds = ((ConnectorRenderer2)renderer).getViewBounds();
                    if (testRect.intersect(rendererBounds)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
