/*
 * Builds a path as an ordered list of PathSegment objects and tracks a current point that relative
 * commands offset from. Every mutating call clears cachedTransformed. applyFill maps the segments
 * in place and folds the matrix into pendingTransform, which transformedCopy compares when
 * deciding whether to reuse its cached copy. Output goes three ways: getName splits the segments
 * into one PathSink per subpath, toFxPath builds a JavaFX Path, and applyBounds measures that
 * JavaFX Path.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.shape.Path;

/**
 * Class for directly creating paths.
 */
public final class VectorPath extends BaseElement {
	public String id;
	public ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
	/**
	 * Product of the matrices given to applyFill, or the one used by the transforming constructor;
	 * transformedCopy compares a cached copy's value with the requested matrix.
	 */
	private Matrix pendingTransform = new Matrix();
	private VectorPath cachedTransformed = null;
	/**
	 * Current point: absolute commands set it to their end point, and relative ones add their
	 * offsets to it.
	 */
	private float currentX = 0, currentY = 0;
	public VectorPath() {
		super((byte) 0);
		id = toString(); 
	}
	public VectorPath(BaseElement path) {
		super((byte) 0);
		// Deep copy: each segment is copied and the current point comes from the source; a source
		// that is not a VectorPath makes appendSegments throw IllegalArgumentException.
		appendSegments(path);
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			id = dpath.id;
			
		} else
			id = this.toString();  
	}
	/**
	 * Builds a copy whose segments are each copied and then mapped through transform, leaving the
	 * source untouched, and records transform in pendingTransform for transformedCopy.
	 */
	private VectorPath(BaseElement path, Matrix transform) {
		super((byte) 0);
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			for (PathSegment segment : dpath.segments) {
				segment = segment.copy();
				segment.transform(transform);
				segments.add(segment);
			}
			currentX = dpath.currentX;
			currentY = dpath.currentY;
			pendingTransform.concat(transform);
		} else {
			throw new IllegalArgumentException("path should be de.selvira.fentaro.graphics.Path");
		}
	}
	private void assignSegments(BaseElement path) {
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			// Only the list is new; the segment objects are shared with the source, so
			// transforming them here also changes that path. The current point is left as it was.
			segments = new ArrayList<PathSegment>(dpath.segments);
			cachedTransformed = null;
		} else {
			throw new IllegalArgumentException("path should be de.selvira.fentaro.graphics.Path");
		}
	}
	/**
	 * Empties the segments and puts the current point at the origin; pendingTransform is kept.
	 */
	private void clear() {
		cachedTransformed = null;
		segments = new ArrayList<PathSegment>();
		currentX = 0;
		currentY = 0;
	}
	private void reset2() {
		cachedTransformed = null;
		segments = new ArrayList<PathSegment>();
		currentX = 0;
		currentY = 0;
	}
	@Override
	public final void setSize(float x, float y) {
		cachedTransformed = null;
		segments.add(new MoveSegment(x, y));
		currentX = x;
		currentY = y;
	}
	private void relMoveTo(float x, float y) {
		cachedTransformed = null;
		// Relative move: from current (10,5), a call with (3,-2) moves to (13,3) and adds a
		// MoveSegment there.
		currentX += x;
		currentY += y;
		segments.add(new MoveSegment(currentX, currentY));
	}
	@Override
	public final void setOffset(float x, float y) {
		cachedTransformed = null;
		segments.add(new LineSegment(x, y));
		currentX = x;
		currentY = y;
	}
	private void relLineTo(float x, float y) {
		cachedTransformed = null;
		currentX += x;
		currentY += y;
		segments.add(new LineSegment(currentX, currentY));
	}
	public final void quadTo(float x, float y, float x2, float y2) {
		cachedTransformed = null;
		// The quadratic request is stored as a cubic whose first control point is the current
		// point, with (x,y) as the second control point and (x2,y2) as the end.
		segments.add(new BufferedCubicSegment(currentX, currentY, x, y, x2, y2));
		currentX = x2;
		currentY = y2;
	}
	private void relQuadTo(float x, float y, float x2, float y2) {
		cachedTransformed = null;
		// All offsets are taken from the current point before the call: from (1,1) with (2,0,4,4),
		// the controls are (1,1) and (3,1) and the end is (5,5).
		segments.add(new BufferedCubicSegment(currentX, currentY, currentX + x, currentY + y, currentX + x2, currentY + y2));
		currentX += x2;
		currentY += y2;
	}
	@Override
	public final void setTransform(float x, float y, float x2, float y2, float x3, float y3) {
		cachedTransformed = null;
		// Absolute cubic; the current point is not updated here.
		segments.add(new CubicSegment(x, y, x2, y2, x3, y3));
	}
	private void relCubicTo(float x, float y, float x2, float y2, float x3, float y3) {
		cachedTransformed = null;
		segments.add(new CubicSegment(currentX + x, currentY + y, currentX + x2, currentY + y2, currentX + x3, currentY + y3));
		currentX += x3;
		currentY += y3;
	}
	private void arcTo(FloatRect rect, float startAngle, float sweepAngle, boolean largeArc) {
		cachedTransformed = null;
		// Adds a NoOpArcSegment, which keeps the arc data but adds no points to a PathSink; the
		// current point is unchanged.
		segments.add(new NoOpArcSegment(rect, startAngle, sweepAngle, largeArc));
	}
	private void arcTo(FloatRect rect, float startAngle, float sweepAngle) {
		cachedTransformed = null;
		segments.add(new NoOpArcSegment(rect, startAngle, sweepAngle, false));
	}
	@Override
	public final void reset() {
		cachedTransformed = null;
		segments.add(new ClosePathSegment());
	}
	public final void addRect(FloatRect rect, RotationDirection style) {
		cachedTransformed = null;
		segments.add(new RectShape(rect, style));
	}
	public final void addRect(float x, float y, float x2, float y2, RotationDirection rotationDirection) {
		addRect(new FloatRect(x, y, x2, y2), rotationDirection);
	}
	private void addEllipse(FloatRect rect, RotationDirection style) {
		cachedTransformed = null;
		segments.add(new EllipseSegment(rect, style));
	}
	public final void addCircle(float x, float y, float radius, RotationDirection style) {
		cachedTransformed = null;
		segments.add(new CircleSegment(x, y, radius, style));
	}
	private void addArc(FloatRect rect, float startAngle, float sweepAngle) {
		cachedTransformed = null;
		segments.add(new ArcSegment(rect, startAngle, sweepAngle));
	}
	private void addRoundRect(FloatRect rect, float radiusX, float radiusY, RotationDirection style) {
		cachedTransformed = null;
		segments.add(new RoundRectShape(rect, radiusX, radiusY, style));
	}
	private void addRoundRect(FloatRect rect, float[] radius, RotationDirection style) {
		cachedTransformed = null;
		// radius must hold at least two values, with [0] used for x and [1] for y; any further
		// entries are ignored.
		segments.add(new RoundRectShape(rect, radius[0], radius[1], style));
	}
	private void appendTranslated(BaseElement path, float x, float y) {
		cachedTransformed = null;
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			// Each source segment is copied before shifting, so the source path is unchanged; the
			// current point becomes the source's plus (x,y).
			Matrix transform = new Matrix();
			transform.translate(x, y);
			for (PathSegment segment : dpath.segments) {
				segment = segment.copy();
				segment.transform(transform);
				segments.add(segment);
			}
			currentX = dpath.currentX + x;
			currentY = dpath.currentY + y;
		} else {
			throw new IllegalArgumentException("path should be de.selvira.fentaro.graphics.Path");
		}
	}
	private void appendSegments(BaseElement path) {
		cachedTransformed = null;
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			for (PathSegment segment : dpath.segments)
				segments.add(segment.copy());
			currentX = dpath.currentX;
			currentY = dpath.currentY;
		} else {
			throw new IllegalArgumentException("path should be de.selvira.fentaro.graphics.Path");
		}
	}
	/**
	 * Appends mapped copies after the existing segments and maps the source's current point as
	 * well: current (2,3) under a translation by (5,0) becomes (7,3).
	 */
	public final void appendTransformed(BaseElement path, Matrix transform) {
		cachedTransformed = null;
		if (path instanceof VectorPath) {
			VectorPath dpath = (VectorPath)path;
			for (PathSegment segment : dpath.segments) {
				segment = segment.copy();
				segment.transform(transform);
				segments.add(segment);
			}
			float[] point = new float[2];
			point[0] = dpath.currentX;
			point[1] = dpath.currentY;
			transform.mapPoints(point);
			currentX = point[0];
			currentY = point[1];
		} else {
			throw new IllegalArgumentException("path should be de.selvira.fentaro.graphics.Path");
		}
	}
	private void appendAt(float x, float y, BaseElement outline) {
		Matrix transform = new Matrix();
		transform.translate(x, y);
		// Nothing is appended: this path, or the outline when one is given, is translated in place
		// through applyFill.
		if (outline == null)
			applyFill(transform);
		else
			outline.applyFill(transform);
	}
	private void translate(float x, float y) {
		Matrix transform = new Matrix();
		transform.translate(x, y);
		applyFill(transform);
	}
	private void startSubpath(float x, float y) {
		cachedTransformed = null;
		segments.add(new ImplicitMoveSegment(x, y));
		currentX = x;
		currentY = y;
	}
	private void transformWith(Matrix xform, BaseElement outline) {
		if (outline == null)
			applyFill(xform);
		else
			outline.applyFill(xform);
	}
	@Override
	public final void applyFill(Matrix transform) {
		cachedTransformed = null;
		super.applyFill(transform);
		// Each segment is mapped in place, then the matrix is concatenated into pendingTransform,
		// so repeated calls accumulate.
		for (PathSegment segment : segments)
			segment.transform(transform);
		pendingTransform.concat(transform);
	}
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}
	private VectorPath scaledCopy(float scale) {
		Matrix transform = new Matrix();
		transform.scale(scale, scale);
		return transformedCopy(transform);
	}
	/**
	 * Returns one cached instance while the requested matrix equals its recorded one and this path
	 * is unchanged, so changes made to it show up in later results. An identity matrix gives a
	 * plain copy.
	 */
	public final VectorPath transformedCopy(Matrix transform) {
		// Every mutator sets cachedTransformed to null, so any change to this path forces a
		// rebuild here.
		if (cachedTransformed == null) {
			if (transform.isIdentity())
				cachedTransformed = new VectorPath(this);
			else
				cachedTransformed = new VectorPath(this, transform);
		} else if (!cachedTransformed.pendingTransform.equals(transform)) {
			cachedTransformed = new VectorPath(this, transform);
		}
		return cachedTransformed;
	}
	public final List<PathSink> getName() {
		List<PathSink> pathSinks = new ArrayList<PathSink>();
		
		// index points at the sink receiving output; spawned turns true after the first segment,
		// so a leading subpath start fills the initial sink.
		int index = 0;
		boolean spawned = false;
		
		pathSinks.add(new PathSink());
		
		// Example: Move, Line, Close, Move, Line yields two sinks, the first closed with two
		// points and the second with two points; with no segments, a single empty sink is
		// returned.
		for (PathSegment segment : segments) {
			if (segment.startsNewSubpath()) {
				if (spawned) {
					pathSinks.add(new PathSink());
					index = pathSinks.size() - 1;
				}
			}
			spawned = true;
			segment.addTo(pathSinks.get(index));
		}
		return pathSinks;
	}
	public final javafx.scene.shape.Path toFxPath() {
		Path rPath = new Path();
		
		for (PathSegment item : segments) {
			// Each segment class present must override appendToPath, since the base version throws
			// NoSuchMethodError.
			item.appendToPath(rPath);
		}
		rPath.setId(id);
		return rPath;
	}
	@Override
	public final void applyBounds(FloatRect boundsRect) {
		// Bounds come from building a fresh JavaFX Path and reading its layout bounds, which are
		// then written as min x, min y, max x, max y.
		Bounds rBounds = toFxPath().getLayoutBounds();
		
		boundsRect.setBounds((float)rBounds.getMinX(), (float)rBounds.getMinY(), (float)rBounds.getMaxX(), (float)rBounds.getMaxY());
	}
	private List<PathSegment> getSegments() {
		return segments;
	}
}
