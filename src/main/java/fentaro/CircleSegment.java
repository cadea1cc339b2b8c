/*
 * Holds a circle as a centre and radius, and emits it as a closed run of four cubic Béziers. The
 * output is either PathPoints for a PathSink or a MoveTo plus four CubicCurveTo elements for a
 * JavaFX Path. Both start at the leftmost point, pass through the points at centreY − radius, the
 * rightmost point and centreY + radius, and return to the start. Because startsNewSubpath is true,
 * VectorPath.getName begins a PathSink with it.
 */
package fentaro;

import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class CircleSegment extends PathSegment {
	private float centerX, centerY, radius;
	private final RotationDirection style;
	/**
	 * Scratch buffer shared by all instances; during transform it holds the centre and a point one
	 * radius to its right.
	 */
	private static float[] temp = new float[] {0, 0, 0, 0};
	public CircleSegment(float centerX, float centerY, float radius, RotationDirection style) {
		super();
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.style = style;
	}
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		temp[0] = centerX;
		temp[1] = centerY;
		temp[2] = centerX + radius;
		temp[3] = centerY;
		transform.mapPoints(temp);
		centerX = temp[0];
		centerY = temp[1];
		// The radius is re-measured as the mapped x distance between the two points. A uniform
		// scale by 2 about the origin turns centre (1,1), radius 3 into points (2,2) and (8,2), so
		// the radius becomes 6.
		radius = temp[2] - centerX;
	}
	@Override
	public final void scale(float s) {
		centerX *= s;
		centerY *= s;
		radius *= s;
	}
	private CircleSegment copy2() {
		return new CircleSegment(centerX, centerY, radius, style);
	}
	// the circle is approximated by four cubic Bezier curves
	@Override
    public final void addTo(PathSink sink) {
	float width = radius;
	float height = radius;
	float centerX = this.centerX;
	float centerY = this.centerY;
	// 0.5522848 is the common factor for placing quarter-circle cubic control points; a radius of
	// 10 puts each control point about 5.52 from its endpoint along the tangent.
	float xFactor = width * 0.5522848F;
	float yFactor = height * 0.5522848F;
	// Thirteen points are added: the start, then for each quarter two flagged control points
	// followed by that quarter's endpoint.
	sink.addPoint(new PathPoint(centerX - width, centerY));
	sink.addPoint(new PathPoint(centerX - width, centerY - yFactor, true));
	sink.addPoint(new PathPoint(centerX - xFactor, centerY - height, true));
	sink.addPoint(new PathPoint(centerX, centerY - height));
	sink.addPoint(new PathPoint(centerX + xFactor, centerY - height, true));
	sink.addPoint(new PathPoint(centerX + width, centerY - yFactor, true));
	sink.addPoint(new PathPoint(centerX + width, centerY));
	sink.addPoint(new PathPoint(centerX + width, centerY + yFactor, true));
	sink.addPoint(new PathPoint(centerX + xFactor, centerY + height, true));
	sink.addPoint(new PathPoint(centerX, centerY + height));
	sink.addPoint(new PathPoint(centerX - xFactor, centerY + height, true));
	sink.addPoint(new PathPoint(centerX - width, centerY + yFactor, true));
	sink.addPoint(new PathPoint(centerX - width, centerY));
    }
	@Override
    public final void appendToPath(Path fxPath) {
	float width = radius;
	float height = radius;
	float centerX = this.centerX;
	float centerY = this.centerY;
	float xFactor = width * 0.5522848F;
	float yFactor = height * 0.5522848F;
	fxPath.getElements().add(new MoveTo((centerX - width), (centerY)));
	fxPath.getElements().add(new CubicCurveTo((centerX - width), (centerY - yFactor), (centerX - xFactor), (centerY - height), (centerX), (centerY - height)));
	fxPath.getElements().add(new CubicCurveTo((centerX + xFactor), (centerY - height), (centerX + width), (centerY - yFactor), (centerX + width), (centerY)));
	fxPath.getElements().add(new CubicCurveTo((centerX + width), (centerY + yFactor), (centerX + xFactor), (centerY + height), (centerX), (centerY + height)));
	fxPath.getElements().add(new CubicCurveTo((centerX - xFactor), (centerY + height), (centerX - width), (centerY + yFactor), (centerX - width), (centerY)));
    }
	@Override
	public final boolean startsNewSubpath() {
		return true;
	}
	@Override
	public final PathSegment copy() { return new CircleSegment(centerX, centerY, radius, style); }

}
