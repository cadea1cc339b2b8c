/*
 * A ScrollPane paints its viewport in a given colour once its skin is installed, and it ignores
 * focus requests. When its content is a ScrollContentPane, each viewport size change makes that
 * pane resize its padding regions. scrollToBounds widens a rectangle by a 10 pixel margin and
 * animates the scroll position so the rectangle comes into view.
 */
package fentaro;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class ColoredScrollPane extends ScrollPane
{
	/**
	 * Empty on purpose in effect: calls to requestFocus do nothing, so the pane never takes focus
	 * this way.
	 */
	@Override
	public void requestFocus() {
	}

	public ColoredScrollPane(Color backgroundColor) {
		// The viewport node exists only as a skin child, so the colour is set from a skin
		// listener, and only on Panes with style class viewport.
		this.skinProperty().addListener((value, oldVal, newVal) -> {
			if (!(newVal instanceof SkinBase)) {
				return;
			}

			for (Node node : ((SkinBase<?>) newVal).getChildren()) {
				if (!(node instanceof Pane)) {
					continue;
				}

				if (!((Pane) node).getStyleClass().contains("viewport")) {
					continue;
				}

				((Pane) node).setBackground(new Background(
						new BackgroundFill[] { new BackgroundFill(backgroundColor, CornerRadii.EMPTY, Insets.EMPTY) }));
			}
		});

		// Content set through setPaddedContent is a ScrollContentPane; any other content is left
		// alone.
		this.viewportBoundsProperty().addListener((value, oldVal, newVal) -> {
			Node content;
			if (!((content = getContent()) instanceof ScrollContentPane)) {
				return;
			}
			((ScrollContentPane) content).updateBorderSizes();
		});
	}

	@SuppressWarnings("unused")
	public final void scrollToBounds(Bounds bounds)
	{
		// Adds a 10 pixel margin on every side: x and y shift by minus 10, and width and height
		// grow by 20.
		Bounds specialBounds = new BoundingBox(bounds.getMinX() - 10, bounds.getMinY() - 10, bounds.getWidth() + 20,
				bounds.getHeight() + 20);
		double contentWidth = getContent().getBoundsInLocal().getWidth();
		double contentHeight = getContent().getBoundsInLocal().getHeight();

		Bounds viewport = getViewportBounds();
		// The viewport bounds' minX and minY are the negated scroll offsets, so negating them
		// gives the visible left and top edges in content coordinates.
		double viewportMinX = -viewport.getMinX();
		double viewportMinY = -viewport.getMinY();
		double viewportWidth = viewport.getWidth();
		double viewportHeight = viewport.getHeight();

		double vValue = getVvalue();
		double hValue = getHvalue();

		if (specialBounds.getMaxX() > viewportMinX + viewportWidth) { // Too much to the right?
			// hvalue maps linearly from 0, showing the left edge, to 1, showing the right edge.
			// Content 1000 wide, viewport 400 and target maxX 900 give (900 - 400) / 600 = 0.83,
			// so the visible range becomes 500 to 900.
			hValue = (specialBounds.getMaxX() - viewportWidth) / (contentWidth - viewportWidth);
		} else if (specialBounds.getMinX() < viewportMinX) { // Too much to the left?
			// Puts the target's left edge, margin included, at the left of the viewport.
			hValue = specialBounds.getMinX() / (contentWidth - viewportWidth);
		}

		if (specialBounds.getMaxY() > viewportMinY + viewportHeight) {// Too much to the bottom?
			vValue = (specialBounds.getMaxY() - viewportHeight) / (contentHeight - viewportHeight);
		} else if (specialBounds.getMinY() < viewportMinY) {// Too much to the top?
			vValue = specialBounds.getMinY() / (contentHeight - viewportHeight);
		}

		// Clamping keeps values in 0 to 1 when the margin pushes the target past the content
		// edges.
		if (hValue < 0) {
			hValue = 0.0;
		} else if (hValue > 1) {
			hValue = 1.0;
		}

		if (vValue < 0.0) {
			vValue = 0.0;
		} else if (vValue > 1.0) {
			vValue = 1.0;
		}

		Timeline t;
		(t = new Timeline()).getKeyFrames().add(new KeyFrame(Duration.millis(500),
				new KeyValue(vvalueProperty(), vValue), new KeyValue(hvalueProperty(), hValue)));
		t.play();
	}

	public final void setPaddedContent(Node node, int winBorderSize)
	{
		// winBorderSize becomes the empty padding on each side of the node.
		setContent(new ScrollContentPane(this, node, winBorderSize));
	}
}
