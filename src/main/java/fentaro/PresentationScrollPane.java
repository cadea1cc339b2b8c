/*
 * Shows a presentation canvas inside a white, padded scroll pane and turns mouse input on it into
 * node dragging with snapping, and into a selection overlay. Three mouse event filters on the pane
 * share one DragHandler. A press picks the draggable connector under the pointer and gathers the
 * centres of the other connectable nodes into the canvas's snap helper. A drag then moves that
 * node, and any listed children, snapping its centre per axis to the nearest gathered coordinate,
 * while a release hands off to the drag handler before it may toggle the overlay. While an overlay
 * is among the content's children, presses and drags are ignored; zoom steps and snapshot
 * rendering act on the same canvas.
 */
package fentaro;

import javafx.stage.Window;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.event.EventTarget;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ScrollBar;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;

public final class PresentationScrollPane extends ColoredScrollPane {
    /**
     * Editor whose focus decides on release whether the overlay opens or focus is requested; it is
     * also handed to the canvas and to each new overlay.
     */
    PresentationEditor editor;

    /**
     * Closes the selection overlay
     * @return whether this operation closed an open overlay
     */
    public final boolean closeOverlay() {
        // Iterates a copy of the children, so changes made to the children list while hide runs
        // don't disturb the loop; only the first SelectionOverlay found is hidden.
        Pane content = (Pane)this.getContent();
        Iterator iterator = (new ArrayList(content.getChildren())).iterator();

        while(iterator.hasNext()) {
            Node node = (Node)iterator.next();
            if (node instanceof SelectionOverlay) {
                ((SelectionOverlay) node).hide();
                return true;
            }
        }

        return false;
    }

    /**
     * Closes the selection overlay before the view changes.
     */
    public final void rebuild() {
        // Delegates entirely to closeOverlay and ignores whether an overlay was open.
        closeOverlay();
    }

    /**
     * Same value as the padding the constructor passes to setPaddedContent as a literal.
     */
    public static final int MARGIN = 30;
    /**
     * Padded content of this pane; its scale, snap helper and presentation are read by the drag
     * filters and by renderImage.
     */
    PresentationCanvas canvas;

    public PresentationScrollPane(PresentationEditor editor) {
        super(Color.WHITE);
        this.editor = editor;
        this.canvas = new PresentationCanvas();
        this.canvas.editor = editor;
        super.setPaddedContent(this.canvas, 30);
        // One handler per pane holds the selected node, press point, start bounds and dragging
        // flag across the press, drag and release filters below.
        DragHandler dragHandler = new DragHandler(this);
        // Filters run before the children's own handlers, so a press anywhere on the pane is seen
        // here first.
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> {
            if (!this.hasOverlay()) {
                if (event.getSource() == this && !(event.getTarget() instanceof WobbleButton)) {
                    PresentationCanvas canvas = dragHandler.view.canvas;
                    Point2D contentPoint;
                    try {
                        // Maps the scene position back into the content's local space, then
                        // toLocalPoint maps it into canvas coordinates for the hit test.
                        contentPoint = dragHandler.view.getContent().getLocalToSceneTransform().inverseTransform(event.getSceneX(), event.getSceneY());
                    } catch (NonInvertibleTransformException e) {
                        Log.reportWarning("error inverting transform", e);
                        return;
                    }

                    MutablePoint p = canvas.toLocalPoint(contentPoint.getX(), contentPoint.getY());
                    // The hit test yields null when no ConnectorRenderer2 lies under the point;
                    // the drag filter then does nothing because selected is null.
                    dragHandler.selected = (ConnectorRenderer2)canvas.presentation.findRenderer(p, ConnectorRenderer2.class, LayoutKind.DRAG);
                    if (dragHandler.selected != null && dragHandler.selected.isDraggable()) {
                        SnapHelper snapHelper = canvas.snapState;
                        Layouter2 presentation = canvas.presentation;
                        ConnectorRenderer2 selected = dragHandler.selected;
                        // Snap targets are rebuilt on every press of a draggable node, so targets
                        // from an earlier press never persist.
                        snapHelper.clearBounds();
                        // collect the centers of all other connectable nodes as snap targets
                        Iterator layers = presentation.layers.iterator();

                        while(layers.hasNext()) {
                            RendererRegistry layer = (RendererRegistry)layers.next();
                            for (PresentationObjectRenderer renderer : layer.renderers.values()) {
                                // The selected node is left out so it never snaps to its own
                                // center, and only connectable nodes become targets. The
                                // centre is that of the node's frame, as the dragged one's.
                                if (renderer != selected && renderer instanceof ConnectorRenderer2 && ((ConnectorRenderer2)renderer).isConnectable()) {
                                    FloatRect bounds = ((ConnectorRenderer2)renderer).getViewBounds();
                                    MutablePoint pt = new MutablePoint(bounds.centerX(), bounds.centerY());
                                    snapHelper.points.add(pt);
                                    // The minimum and maximum of all target centres are kept next
                                    // to the point list in the shared snap helper.
                                    if (pt.x > snapHelper.maxX) {
                                        snapHelper.maxX = pt.x;
                                    }
                                    if (pt.x < snapHelper.minX) {
                                        snapHelper.minX = pt.x;
                                    }

                                    if (pt.y > snapHelper.maxY) {
                                        snapHelper.maxY = pt.y;
                                    }
                                    if (pt.y < snapHelper.minY) {
                                        snapHelper.minY = pt.y;
                                    }
                                }
                            }
                        }

                        // Every press resets the drag state and records the press point and start
                        // bounds of this node, whether or not an axis can snap.
                        dragHandler.dragging = false;
                        // Event coordinates are relative to this pane, so later drags are measured
                        // in the same space as this press point.
                        dragHandler.pressPoint = new MutablePoint((float)event.getX(), (float)event.getY());
                        dragHandler.startBounds = dragHandler.selected.getViewBounds();
                    }
                }
            }
        });
        // Dragging only proceeds after a press stored both a selected node and a press point; the
        // node's draggable flag is checked again here.
        this.addEventFilter(MouseEvent.MOUSE_DRAGGED, (event) -> {
            if (!this.hasOverlay()) {
                if (event.getSource() == this && !(event.getTarget() instanceof WobbleButton)) {
                    if (dragHandler.selected != null && dragHandler.pressPoint != null) {
                        if (dragHandler.selected.isDraggable()) {
                            PresentationCanvas canvas = dragHandler.view.canvas;
                            dragHandler.currentPoint = new MutablePoint((float)event.getX(), (float)event.getY());
                            // Pointer motion is divided by the canvas scale to get canvas units;
                            // both axes use the X scale. At scale 2, a 10 pixel move gives W = 5.
                            float W = (dragHandler.currentPoint.x - dragHandler.pressPoint.x) / (float)canvas.getScaleX();
                            float H = (dragHandler.currentPoint.y - dragHandler.pressPoint.y) / (float)canvas.getScaleX();
                            // start dragging only after the mouse moved more than 2 units
                            if (!dragHandler.dragging && (Math.abs(W) > 2.0F || Math.abs(H) > 2.0F)) {
                                dragHandler.dragging = true;
                            }

                            if (dragHandler.dragging) {
                                FloatRect origBounds = dragHandler.selected.getViewBounds();
                                // The new frame is always start bounds plus total motion, not the
                                // previous frame plus the last step, so snapping doesn't
                                // accumulate error across events.
                                FloatRect bounds = new FloatRect(dragHandler.startBounds.left + W, dragHandler.startBounds.top + H, dragHandler.startBounds.right + W, dragHandler.startBounds.bottom + H);
                                SnapHelper snapHelper = canvas.snapState;
                                // 3.4028235E38F is Float.MAX_VALUE and means no snap on that axis;
                                // the guide of that axis is then hidden.
                                snapHelper.snapX = 3.4028235E38F;
                                snapHelper.snapY = 3.4028235E38F;
                                MutablePoint center = new MutablePoint(bounds.centerX(), bounds.centerY());
                                // Starting from Float.MAX_VALUE makes the first point always win;
                                // with no points the value stays MAX_VALUE and the 20 unit test
                                // below fails, so nothing snaps.
                                float closestX = 3.4028235E38F;
                                float closestY = 3.4028235E38F;
                                Iterator points = snapHelper.points.iterator();

                                while(points.hasNext()) {
                                    MutablePoint point = (MutablePoint)points.next();
                                    // X and Y are searched independently, so closestX and closestY
                                    // can come from different target nodes.
                                    if (Math.abs(center.x - closestX) > Math.abs(center.x - point.x)) {
                                        closestX = point.x;
                                    }

                                    if (Math.abs(center.y - closestY) > Math.abs(center.y - point.y)) {
                                        closestY = point.y;
                                    }
                                }

                                MutablePoint closest = new MutablePoint(closestX, closestY);
                                // Snaps when the centre is within 20 units. Example: frame 112 to
                                // 152 has centre 132; a target at x 140 is 8 away, so the frame
                                // becomes 120 to 160 and snapX is 140.
                                if (Math.abs(closest.x - bounds.centerX()) <= 20.0F) {
                                    // the whole frame moves, so the node keeps its width
                                    bounds.setBounds(closest.x - bounds.getWidth() / 2.0F, bounds.top, closest.x + bounds.getWidth() / 2.0F, bounds.bottom);
                                    snapHelper.snapX = closest.x;
                                }

                                if (Math.abs(closest.y - bounds.centerY()) <= 20.0F) {
                                    bounds.setBounds(bounds.left, closest.y - bounds.getHeight() / 2.0F, bounds.right, closest.y + bounds.getHeight() / 2.0F);
                                    snapHelper.snapY = closest.y;
                                }

                                dragHandler.selected.setBounds(bounds);
                                // The delta is taken against the bounds before this event, because
                                // moveRenderer shifts by increments rather than to an absolute
                                // place.
                                MutablePoint delta = new MutablePoint(bounds.left - origBounds.left, bounds.top - origBounds.top);
                                canvas.moveRenderer(dragHandler.selected, delta.x, delta.y);
                                if (dragHandler.selected instanceof ChildListNode) {
                                    ChildListNode cln = (ChildListNode)dragHandler.selected;
                                    // Children of a ChildListNode move by the same delta as the
                                    // node, keeping their offsets to it.
                                    for (ConnectorRenderer2 child : cln.listChildren(canvas.presentation)) {
                                        FloatRect viewBounds = child.getViewBounds();
                                        child.setBounds(new FloatRect(viewBounds.left + bounds.left - origBounds.left, viewBounds.top + bounds.top - origBounds.top, viewBounds.right + bounds.left - origBounds.left, viewBounds.bottom + bounds.top - origBounds.top));
                                        canvas.moveRenderer(child, delta.x, delta.y);
                                    }
                                }

                                // Guides read snapX and snapY, so an axis left at MAX_VALUE shows
                                // no guide.
                                canvas.showGuides();
                                // Consuming a real drag keeps it from reaching nodes below, such
                                // as a scroll by panning.
                                event.consume();
                            }

                        }
                    }
                }
            }
        });
        // The release path runs the drag handler first, then may toggle or open the overlay if no
        // one consumed the event.
        this.addEventFilter(MouseEvent.MOUSE_RELEASED, (event) -> {
            try {
                // Releases on a scroll bar or anything inside it neither end a drag nor touch the
                // overlay.
                if (isOverScrollBar(event)) {
                    return;
                }

                if (event.getSource() == this) {
                    if (event.getTarget() instanceof WobbleButton) return;
                    // handleRelease may consume the event, which then skips all overlay handling
                    // below.
                    dragHandler.handleRelease(event);
                }

                if (!event.isConsumed()) {
                    if (this.getScene().getFocusOwner() == this.editor) {
                        // While any open window is a PersistentStage, the release is swallowed and
                        // no overlay opens.
                        Iterator stages = Window.getWindows().iterator();

                        while(stages.hasNext()) {
                            Window stage = (Window)stages.next();
                            if (stage instanceof PersistentStage) {
                                event.consume();
                                return;
                            }
                        }

                        if (!(this.getContent() instanceof Pane)) {
                            event.consume();
                            return;
                        }

                        Pane content = (Pane)this.getContent();
                        // A release while an overlay is present closes it instead of opening a new
                        // one, so clicks toggle the overlay.
                        if (this.closeOverlay()) {
                            event.consume();
                            return;
                        }

                        // The overlay covers the whole content pane, from 0,0 to its floored width
                        // and height, and is then placed for the canvas point under the pointer.
                        SelectionOverlay overlay = new SelectionOverlay();
                        double width = content.getWidth();
                        double height = content.getHeight();
                        double minX = 0.0D;
                        double minY = 0.0D;
                        overlay.boundsRect.setX(Math.ceil(minX));
                        overlay.boundsRect.setY(Math.ceil(minY));
                        overlay.boundsRect.setWidth(Math.floor(width));
                        overlay.boundsRect.setHeight(Math.floor(height));
                        content.getChildren().add(overlay);
                        Point2D contentPoint = content.getLocalToSceneTransform().inverseTransform(event.getSceneX(), event.getSceneY());
                        MutablePoint p = this.canvas.toLocalPoint(contentPoint.getX(), contentPoint.getY());
                        overlay.showFor(this.canvas, this.editor, p);
                    } else {
                        // The first release when the editor lacks focus only gives it focus; a
                        // second release is needed to open the overlay.
                        this.editor.requestFocus();
                        event.consume();
                    }

                    return;
                }

                return;
            } catch (Throwable e) {
                // Any failure in this filter, including a non-invertible transform, is logged
                // rather than passed on to the event system.
                Log.reportError("error transforming mouse coordinates", e);
            }
        });
    }

    /**
     * Used to prevent the overlay from opening when the mouse is over the scroll bar
     */
    private static boolean isOverScrollBar(MouseEvent event) {
        // Walks from the target up through parents; the walk stops at the first target that is not
        // a Node, such as a Scene.
        for (EventTarget target = event.getTarget(); target != null; ) {
            if (target instanceof ScrollBar) {
                return true;
            } else if (target instanceof Node) {
                target = ((Node) target).getParent();
            } else {
                break;
            }
        }

        return false;
    }

    private boolean hasOverlay() {
        // Presence alone counts: an overlay still among the children makes this true whether or
        // not it was hidden.
        Pane content = (Pane)this.getContent();
        Iterator iterator = (new ArrayList(content.getChildren())).iterator();

        Node node;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            node = (Node)iterator.next();
        } while(!(node instanceof SelectionOverlay));

        return true;
    }

    private void setPresentation(Presentation presentation) {
        this.canvas.setPresentation(presentation);
    }

    private void resetZoom() {
        // Delegates to the canvas's close method and does not touch the scale itself.
        this.canvas.close();
    }

    public final void zoomOut() {
        // Steps by a factor of 1.25: from 1.0, zoomIn gives 1.25 and then 1.5625, and zoomOut
        // divides by the same factor.
        this.canvas.setScale(this.canvas.getScale() / 1.25D);
    }

    public final void zoomIn() {
        this.canvas.setScale(this.canvas.getScale() * 1.25D);
    }

    private PresentationCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Renders the presentation into a fresh Group using the canvas's scale, so the snapshot never
     * includes the canvas, its guides or the overlay.
     */
    public final Image renderImage(Size2 size) {
        PresentationCanvas canvas = this.canvas;
        Group dest = new Group();
        dest.setScaleX(canvas.getScaleX());
        dest.setScaleY(canvas.getScaleY());
        NodeHolder holder = new NodeHolder(dest);
        canvas.presentation.render(holder);
        // In preview mode the snapshot also shows what drawInformation adds.
        if (canvas.previewMode) {
            canvas.presentation.drawInformation(holder);
        }

        Bounds bounds = dest.getBoundsInLocal();
        SnapshotParameters params;
        Rectangle selRect;
        // Without a size, a transparent rectangle widens the bounds by 10 units on each side, so
        // the snapshot gets a transparent margin.
        if (size == null) {
            selRect = new Rectangle(
                    bounds.getMinX() - (double)10, bounds.getMinY() - (double)10,
                    bounds.getWidth() + (double)10 * 2,
                    bounds.getHeight() + (double)10 * 2);
            selRect.setFill(Color.TRANSPARENT);
            dest.getChildren().add(selRect);
            params = new SnapshotParameters();
            params.setFill(Color.TRANSPARENT);
            return dest.snapshot(params, null);
        } else {
            // The scale that fits the content into the size less 10 pixels per side. Example: size
            // 200 by 100 and bounds 380 by 80 give min(180/380, 80/80), about 0.474.
            float targetS = Math.min((size.width - 10.0F * 2.0F) / (float)bounds.getWidth(), (size.height - 10.0F * 2.0F) / (float)bounds.getHeight());
            float margin = 10.0F / targetS;
            // A square, centred on the content, with side equal to the larger dimension plus a
            // margin in content units. In the example, the margin is about 21.1 and the side about
            // 422.2, which is about 200 pixels after scaling.
            double maxDims = Math.max(bounds.getWidth(), bounds.getHeight()) + margin * 2.0F;
            double top = bounds.getMinY() - (maxDims - bounds.getHeight()) / 2.0D;
            double left = bounds.getMinX() - (maxDims - bounds.getWidth()) / 2.0D;
            selRect = new Rectangle(left, top, maxDims, maxDims);
            selRect.setFill(Color.TRANSPARENT);
            dest.getChildren().add(selRect);
            params = new SnapshotParameters();
            params.setTransform(new Scale(targetS, targetS));
            params.setFill(Color.TRANSPARENT);
            return dest.snapshot(params, null);
        }
    }

    private boolean isEditing() {
        // True only when a presentation is loaded and its dirty flag is set.
        return this.canvas.presentation != null && this.canvas.presentation.dirty;
    }

    private boolean isGridShown() {
        // Reads and writes previewMode, the same flag that makes renderImage add the information
        // layer.
        return this.canvas != null && this.canvas.previewMode;
    }

    private void setGridShown(boolean gridShown) {
        if (this.canvas == null) return;
        this.canvas.previewMode = gridShown;
    }

    private PresentationEditor getEditor() {
        return this.editor;
    }
}
