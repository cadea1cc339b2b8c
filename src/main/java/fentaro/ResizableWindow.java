/*
 * Lets the user move and resize its window with the mouse. A press records two offsets: the
 * window's top-left relative to the pointer on screen, used by moveWindow, and the pointer's
 * distance to the right and bottom edges, used for resizing. Moving the pointer within
 * resizeMargin pixels of an edge or corner sets resizeCursor, and that field decides whether a
 * press and drag resize the window or fall through to the move handlers on the root and toolbar.
 */
package fentaro;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class ResizableWindow extends NavigationScreen {

	/**
	 * Chosen by updateCursor; DEFAULT means the pointer is outside every resize band, which turns
	 * resizing off.
	 */
	private Cursor resizeCursor = Cursor.DEFAULT;

	/**
	 * Width in pixels of the edge band that starts a resize; twice this value is also the smallest
	 * allowed size.
	 */
	private int resizeMargin = 5;

	final DragOffset moveOffset = new DragOffset(this);

	final DragOffset resizeOffset = new DragOffset(this);

	@Override
	public void buildToolBar() {
		super.buildToolBar();
		BorderPane root = (BorderPane) getRoot();
		// The toolbar gets a one-pixel silver border on top, right and left, none at the bottom.
		toolBar.setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY,
				new BorderWidths(1, 1, 0, 1))));
		// Dragging the root or the toolbar moves the window using the offset recorded on press.
		root.setOnMouseDragged(e -> {
			moveWindow(e);
		});
		toolBar.setOnMouseDragged(e -> {
			moveWindow(e);
		});
		// Event filters run before the nodes' handlers, so offsets are recorded on every press
		// before anything else sees it.
		this.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
			recordOffsets(e);
		});
		// On a resize edge the drag filter consumes the event, which keeps the move handlers from
		// also moving the window.
		this.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
			resizeWindow(e);
		});
		this.addEventFilter(MouseEvent.MOUSE_MOVED, e -> {
			updateCursor(e);
		});
		this.addEventFilter(MouseEvent.MOUSE_EXITED, e -> {

			resetCursor(e);

		});
	}

	private void resizeWindow(MouseEvent mouseEvent) {
		// Away from an edge nothing happens here and the event is left for the move handlers.
		if (Cursor.DEFAULT.equals(resizeCursor)) {
			return;
		}
		mouseEvent.consume();
		Stage window = (Stage) getWindow();
		//vertical resizing
		if (!Cursor.W_RESIZE.equals(resizeCursor) && !Cursor.E_RESIZE.equals(resizeCursor)) {
			// Minimum height is the larger of the stage's minHeight and 2 * resizeMargin, which is
			// 10.
			double minHeight = window.getMinHeight() > resizeMargin * 2 ? window.getMinHeight() : resizeMargin * 2;
			if (Cursor.NW_RESIZE.equals(resizeCursor) || Cursor.N_RESIZE.equals(resizeCursor)
					|| Cursor.NE_RESIZE.equals(resizeCursor)) {
				// Resizing goes on while above the minimum, or when the pointer's y is negative
				// and the window would grow.
				if (window.getHeight() > minHeight || (mouseEvent.getY() < 0)) {
					// The bottom edge stays fixed: with y 100, height 300 and the pointer at
					// screen y 80, height becomes 320 and y 80.
					window.setHeight(window.getY() - mouseEvent.getScreenY() + window.getHeight());
					window.setY(mouseEvent.getScreenY());
				}
			} else {
				if (window.getHeight() > minHeight || (mouseEvent.getY() + resizeOffset.offsetY - window
						.getHeight() > 0)) {
					// Height follows the pointer plus the gap recorded on press: pressed at y 298
					// of height 300 gives offsetY 2, so a drag to y 350 yields height 352.
					window.setHeight(mouseEvent.getY() + resizeOffset.offsetY);
				}
			}
		}
		//horizontal resizing
		if (!Cursor.N_RESIZE.equals(resizeCursor) && !Cursor.S_RESIZE.equals(resizeCursor)) {
			double minWidth = window.getMinWidth() > resizeMargin * 2 ? window.getMinWidth() : resizeMargin * 2;
			if (Cursor.NW_RESIZE.equals(resizeCursor) || Cursor.W_RESIZE.equals(resizeCursor)
					|| Cursor.SW_RESIZE.equals(resizeCursor)) {
				if (window.getWidth() > minWidth || (mouseEvent.getX() < 0)) {
					// Mirrors the top edge: the right edge stays fixed while x follows the
					// pointer.
					window.setWidth(window.getX() - mouseEvent.getScreenX() + window.getWidth());
					window.setX(mouseEvent.getScreenX());
				}
			} else {
				if (window.getWidth() > minWidth || (mouseEvent.getX() + resizeOffset.offsetX - window
						.getWidth() > 0)) {
					// New width is pointer x plus the press-time gap to the right edge; at the
					// minimum only a growing width is accepted.
					window.setWidth(mouseEvent.getX() + resizeOffset.offsetX);
				}
			}
		}
	}

	private void recordOffsets(MouseEvent e) {
		// Window at screen x 100 pressed at screen x 150 gives offsetX -50, so dragging to 170
		// puts the window at 120.
		moveOffset.offsetX = getWindow().getX() - e.getScreenX();
		moveOffset.offsetY = getWindow().getY() - e.getScreenY();
		if (Cursor.DEFAULT.equals(resizeCursor)) {
			return;
		}
		// Resize offsets are recorded and the press consumed only on a resize edge, so ordinary
		// presses still reach the nodes below.
		resizeOffset.offsetX = getWindow().getWidth() - e.getX();
		resizeOffset.offsetY = getWindow().getHeight() - e.getY();
		e.consume();
	}

	private void resetCursor(MouseEvent e) {
		// While the primary button is down the cursor is kept, so a drag that leaves the area
		// keeps resizing in the same direction.
		if (e.isPrimaryButtonDown()) {
			return;
		}
		resizeCursor = Cursor.DEFAULT;
		setCursor(resizeCursor);
	}

	private void updateCursor(MouseEvent m) {
		// Corners are tested before single edges, so with width 400 a pointer at 397, 2 gives
		// NE_RESIZE rather than E_RESIZE or N_RESIZE.
		if (m.getSceneX() < resizeMargin && m.getSceneY() < resizeMargin) {
			resizeCursor = Cursor.NW_RESIZE;
		} else if (m.getSceneX() < resizeMargin && m.getSceneY() > getHeight() - resizeMargin) {
			resizeCursor = Cursor.SW_RESIZE;
		} else if (m.getSceneX() > getWidth() - resizeMargin && m.getSceneY() < resizeMargin) {
			resizeCursor = Cursor.NE_RESIZE;
		} else if (m.getSceneX() > getWidth() - resizeMargin && m.getSceneY() > getHeight() - resizeMargin) {
			resizeCursor = Cursor.SE_RESIZE;
		} else if (m.getSceneX() < resizeMargin) {
			resizeCursor = Cursor.W_RESIZE;
		} else if (m.getSceneX() > getWidth() - resizeMargin) {
			resizeCursor = Cursor.E_RESIZE;
		} else if (m.getSceneY() < resizeMargin) {
			resizeCursor = Cursor.N_RESIZE;
		} else if (m.getSceneY() > getHeight() - resizeMargin) {
			resizeCursor = Cursor.S_RESIZE;
		} else {
			resizeCursor = Cursor.DEFAULT;
		}
		setCursor(resizeCursor);
	}

	public void moveWindow(MouseEvent mouseEvent) {
		// Places the window so the grab point stays under the pointer.
		getWindow().setX(mouseEvent.getScreenX() + moveOffset.offsetX);
		getWindow().setY(mouseEvent.getScreenY() + moveOffset.offsetY);
	}

	private void hideWindow() {
		getWindow().hide();
	}
}
