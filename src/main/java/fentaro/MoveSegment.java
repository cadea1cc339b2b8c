/*
 * Holds the absolute point where a subpath begins, added by VectorPath's setSize and relMoveTo. It
 * becomes one unflagged PathPoint or a JavaFX MoveTo. Because startsNewSubpath returns true,
 * VectorPath.getName begins a PathSink with it.
 */
package fentaro;

import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class MoveSegment extends PathSegment {
	private float x, y;
	public MoveSegment(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}
	/**
	 * Scratch buffer shared by every instance during transform.
	 */
	private static float[] temp = new float[] {0, 0};
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		temp[0] = x;
		temp[1] = y;
		transform.mapPoints(temp);
		x = temp[0];
		y = temp[1];
	}
	@Override
	public final void scale(float s) {
		x *= s;
		y *= s;
	}
	private MoveSegment copy2() {
		return new MoveSegment(x, y);
	}
	@Override
    public final void addTo(PathSink sink) {
	sink.addPoint(new PathPoint(x, y));
    }
	@Override
    public final void appendToPath(Path fxPath) {
	fxPath.getElements().add(new MoveTo(x, y));
    }
	@Override
	public final boolean startsNewSubpath() {
		return true;
	}
	@Override
	public final PathSegment copy() { return new MoveSegment(x, y); }

}
