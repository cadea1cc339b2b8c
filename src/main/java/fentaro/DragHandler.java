/*
 * Holds drag state as public fields that the pane's event filters write. handleRelease clears all
 * of it before doing anything else, so the next press starts fresh even when the release returns
 * early. A release stores something only after an actual drag, with a selected node and a loaded
 * presentation.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import javafx.scene.input.MouseEvent;

/**
 * Drag state of the canvas of one PresentationScrollPane. The pane's event filters fill it in;
 * handleRelease stores the dragged node.
 */
public final class DragHandler {
   public final PresentationScrollPane view;
   public MutablePoint pressPoint;
   public MutablePoint currentPoint;
   public boolean dragging;
   public ConnectorRenderer2 selected;
   public FloatRect startBounds;

   public DragHandler(PresentationScrollPane view) {
      this.view = view;
   }

   /**
    * After a drag: stores the node's new frame in its presentation object and switches an
    * automatically laid out presentation to assisted layout (1), so the position stays, all in
    * one transaction. Then the guides are hidden and the view is drawn again.
    */
   public final void handleRelease(MouseEvent event) {
      // Local copies are taken because the fields are cleared right after.
      final ConnectorRenderer2 node = this.selected;
      final boolean moved = this.dragging;
      this.selected = null;
      this.pressPoint = null;
      this.currentPoint = null;
      this.startBounds = null;
      this.dragging = false;
      PresentationCanvas canvas = view.canvas;
      // Snap bounds are cleared and showGuides runs on every release, whether or not anything
      // moved.
      canvas.snapState.clearBounds();
      canvas.showGuides();
      if (!moved || node == null || canvas.presentation == null) {
         return;
      }
      // The event is consumed only when a drop is stored, so plain clicks still reach other
      // handlers.
      event.consume();
      final Presentation presentation = canvas.presentation.presentation;
      // The node's points, its saved bounds and any layout-mode change are all written inside the
      // single transaction that DatabaseSession runs.
      DatabaseSession.getInstance().runInTransaction(() -> {
         node.updatePoints();
         PresentationObject po = node.presentationObject;
         po.saveBounds();
         po.update();
         Integer mode = presentation.getLayoutMode();
         // A null mode is treated like 0. Any other mode is left alone, so such a presentation is
         // not rewritten.
         if (mode == null || mode.intValue() == 0) {
            presentation.setLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED);
            presentation.update();
         }
      });
      // With an editor, the presentation is passed back to it. Without one, the canvas is closed.
      if (view.editor != null) {
         view.editor.setPresentation(presentation);
      } else {
         canvas.close();
      }
   }
}
