/*
 * Draws a text box for an event, titled by the name entry of its property map. The box is filled
 * only when an initiator entry is present, with rounded corners on the side where it meets the
 * owning node's top or bottom edge. A line is then drawn across its top or bottom edge, and a
 * triple-bar icon is added when a multiple entry is present.
 */
package fentaro;

import java.util.Map;

public final class EventNodeRenderer extends TextBox2 {
	
	private ChoreographyNode owner;
	/**
	 * Only the presence of initiator and multiple is checked; a null value counts as absent.
	 */
	private Map properties;

	int fillColor;
	int strokeColor;

	public EventNodeRenderer(ChoreographyNode owner, Map<String, String> properties) {
		super();
		setTextWithSize(properties.get("name"), new Size2(100, 25));
		this.owner = owner;
		this.properties = properties;

		fillColor = ColorUtil.rgb(225, 235, 247);
		strokeColor = ColorUtil.rgb(55, 96, 146);
	}

	public void placeAt(MutablePoint location) {
		// Keeps the current width and height and moves the top-left corner. A 100 by 25 box placed
		// at (10, 20) spans (10, 20) to (110, 45).
		setBounds(new FloatRect(location.x, location.y, location.x + getBounds().getWidth(), location.y + getBounds().getHeight()));
	}

	private boolean isTopAligned() {
		FloatRect bounds = owner.getViewBounds();
		// Uses exact float equality with the owner's top edge, so a box off by any fraction counts
		// as unaligned.
		return getBounds().top == bounds.top;
	}

	private boolean isBottomAligned() {
		FloatRect bounds = owner.getViewBounds();
		return getBounds().bottom == bounds.bottom;
	}

	/**
	 * For top, the path starts 5 below the top-left corner, runs down, across the bottom and up
	 * the right side, and uses quadratic curves to round both top corners with radius 5. bottom
	 * mirrors this, and any other value gives a plain rectangle.
	 */
	private VectorPath createOutline(String aligned) {
		VectorPath path = new VectorPath();
		float x = getBounds().left;
		float y = getBounds().top;
		if ("top".equals(aligned)) {
			path.setSize(x + 0, y + 5);
			path.setOffset(x + 0, y + getBounds().getHeight());
			path.setOffset(x + getBounds().getWidth(), y + getBounds().getHeight());
			path.setOffset(x + getBounds().getWidth(), y + 5);
			path.quadTo(x + getBounds().getWidth(), y + 0, x + getBounds().getWidth() - 5, y + 0);
			path.setOffset(x + 5, y + 0);
			path.quadTo(x + 0, y + 0, x + 0, y + 5);
		} else if ("bottom".equals(aligned)) {
			path.setSize(x + 0, y + getBounds().getHeight() - 5);
			path.setOffset(x + 0, y + 0);
			path.setOffset(x + getBounds().getWidth(), y + 0);
			path.setOffset(x + getBounds().getWidth(), y + getBounds().getHeight() - 5);
			path.quadTo(x + getBounds().getWidth(), y + getBounds().getHeight(), x + getBounds().getWidth() - 5, y + getBounds().getHeight());
			path.setOffset(x + 5, y + getBounds().getHeight());
			path.quadTo(x + 0, y + getBounds().getHeight(), x + 0, y + getBounds().getHeight() - 5);
		} else {
			path.addRect(getBounds(), RotationDirection.CW);
		}
		return path;
	}

	public void paint(PaintAdapter renderContext, boolean hole) {
		Brush brush = new Brush();

		if (properties.get("initiator") != null) {
			VectorPath fillOutline;
			if (isTopAligned()) {
				fillOutline = createOutline("top");
			} else if (isBottomAligned()) {
				fillOutline = createOutline("bottom");
			} else {
				fillOutline = createOutline(null);
			}
			brush.setPaint(FillMode.FILL);
			brush.setRotation(fillColor);
			renderContext.drawPath(fillOutline, brush);
		}
		VectorPath strokeOutline = new VectorPath();
		// hole picks the top edge, otherwise the bottom edge, for the single horizontal stroke
		// across the box.
		float y1 = hole ? getBounds().top : getBounds().bottom;
		strokeOutline.setSize(getBounds().left, y1);
		strokeOutline.setOffset(getBounds().right, y1);
		brush.setPaint(FillMode.STROKE);
		brush.setIndex(strokeColor);
		renderContext.drawPath(strokeOutline, brush);

		if (properties.get("multiple") != null) {
			MutablePoint location = new MutablePoint(getBounds().centerX() - 5, getBounds().bottom - 10);
			Size2 size = new Size2(10, 10);
			TripleBarShape.getInstance().drawIcon(renderContext, location, size, false, new Matrix(), brush);
		}
		draw(renderContext, false);
	}
}
