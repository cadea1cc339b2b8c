/*
 * Contract for path steps: in-place transform and scale, copy, PathSink output, and whether the
 * step opens a subpath.
 */
package fentaro;

import javafx.scene.shape.Path;

public abstract class PathSegment {
	public abstract void transform(Matrix transform);
	public abstract void scale(float s);
	public abstract PathSegment copy();
	public abstract void addTo(PathSink sink);
	public void appendToPath(Path fxPath) {
		// Subclasses that keep this default throw NoSuchMethodError when converted to a JavaFX
		// Path.
		throw new NoSuchMethodError();
	}
	public abstract boolean startsNewSubpath();
}
