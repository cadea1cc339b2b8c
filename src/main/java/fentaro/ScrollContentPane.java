/*
 * Wraps a node in a BorderPane with empty regions on all four sides, as content for
 * ColoredScrollPane. Whenever the node's scale or layout bounds change, or the viewport resizes,
 * updateBorderSizes resizes these regions. The top and bottom regions get the node's scaled width
 * plus both paddings, and the side regions get its scaled height.
 */
package fentaro;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

final class ScrollContentPane extends BorderPane
{
	final ColoredScrollPane scrollPane;
	private int padding;

	public ScrollContentPane(ColoredScrollPane scrollPane, Node content, int padding) {
		super();
		this.scrollPane = scrollPane;
		this.padding = padding;

		// An explicit zero minimum lets the pane shrink below the sum of its children's minimum
		// sizes.
		setMinSize(0, 0);
		setCenter(content);
		// Scale changes alter the node's bounds in parent but not its layout bounds, so they need
		// their own listeners.
		content.scaleXProperty().addListener((observable, oldVal, newVal) -> updateBorderSizes());
		content.scaleYProperty().addListener((observable, oldVal, newVal) -> updateBorderSizes());

		Region region;
		(region = new Region()).setMinHeight(padding);
		setTop(region);

		(region = new Region()).setMinSize(0, padding);
		setBottom(region);

		(region = new Region()).setMinWidth(padding);
		setLeft(region);

		(region = new Region()).setMinWidth(padding);
		setRight(region);
		
		content.layoutBoundsProperty().addListener((observable, oldVal, newVal) -> updateBorderSizes());
	}

	public final void updateBorderSizes()
	{
		Node content;
		((Region) getTop()).setMinWidth((content = getCenter()).getBoundsInParent().getWidth() + 2 * padding);
		((Region) getLeft()).setMinHeight(content.getBoundsInParent().getHeight());
		((Region) getBottom()).setMinWidth(content.getBoundsInParent().getWidth() + 2 * padding);
		((Region) getRight()).setMinHeight(content.getBoundsInParent().getHeight());
	}
}
