package fentaro;

/**
 * This implementation of the box detected for
 * placing edge labels maintains an extra value for
 * the position of the box center.
 */

public final class LabelBox2 extends Bounds3 {
  /**
   * Label positioning parameter
   */
  Point center;


	/**
	 * Creates a new Label box with supplied values.
	 */
	public LabelBox2(double x, double y, double width, double height,
			Point center) {
		super(x, y, width, height);
		this.center = center;
	}

	private Point getCenter() {
		 return this.center;
	}

	private void setCenter(Point center) {
		  this.center = center;
	}
	  
	  /**
	   * Creates a new text box that is the intersection between two boxes.
	   */
	private LabelBox2 intersect(Bounds3 box) {
		final Bounds2 intersect = new Rectangle3(this.originX,
				this.originY, this.width, this.height)
				.intersection(new Rectangle3(box.originX, box.originY, box.width,
						box.height));
		return new LabelBox2(intersect.getX(), intersect.getY(),
				intersect.getWidth(), intersect.getHeight(), this.center);
	}
}
