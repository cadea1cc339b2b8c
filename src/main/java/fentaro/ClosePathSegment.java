/*
 * Marks the end of a subpath and has no coordinates of its own. Writing to a PathSink only sets
 * the sink's closed flag, the JavaFX form is a ClosePath, and transform and scale do nothing.
 */
package fentaro;

import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Path;

public final class ClosePathSegment extends PathSegment {
	@Override
	public final void transform(Matrix transform) {
	}
	@Override
	public final void scale(float s) {
	}
	@Override
	public final PathSegment copy() { return new ClosePathSegment(); }
	@Override
	public final void addTo(PathSink sink) {
        sink.closed = true;
    }
	@Override
    public final void appendToPath(Path fxPath) {
        fxPath.getElements().add(new ClosePath());
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}

}
