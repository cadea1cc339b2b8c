/*
 * Presents consecutive points of a PointIterator as line segments. sourcePoint holds the start of
 * the current segment and the wrapped iterator sits on its end, so the constructor consumes the
 * first point and each advance shifts the end into the start. n points give n-1 segments, and
 * fewer than two give zero.
 */
package fentaro;

final class PathSegmentIterator implements EdgeIterator
{
	PathSegmentIterator(final PointIterator pointIterator)
	{
		sourcePoint = null;
		
		this.pointIterator = pointIterator;
		if (this.pointIterator.hasCurrent())
		{
			sourcePoint = this.pointIterator.currentPoint();
			this.pointIterator.advance();
		}
		
	}

	public final boolean hasMore() {return pointIterator.hasCurrent();}

	public final void advance()
	{
		sourcePoint = pointIterator.currentPoint();
		pointIterator.advance();
	}

	public final void remove() {throw new UnsupportedOperationException();}

	public final void skipSegment() 
	{
		pointIterator.moveToFirst();
		if (pointIterator.hasCurrent())
		{
			sourcePoint = pointIterator.currentPoint();
			pointIterator.advance();
		}
	}
	
	/**
	 * Jumps to the final segment: the second-to-last point becomes the source and the iterator is
	 * left on the last point.
	 */
	public final void previous()
	{
		pointIterator.moveToLast();
		pointIterator.retreat();
		if (pointIterator.hasCurrent())
		{
			sourcePoint = pointIterator.currentPoint();
			pointIterator.advance();
		}	
	}

	public final Object current() {return nextSegment();}	
	
	public final Line3 nextSegment()
	{
		Point targetPoint = pointIterator.currentPoint();
		
		// Thrown when no segment is available, for example after the last point has been passed.
		if ((sourcePoint == null) || (targetPoint == null))
		{
			throw new NullPointerException();
		}

		return new Line3(sourcePoint, targetPoint);
	}	

	public final int size()
	{
		if (pointIterator.size() < 2) return 0;
		else return pointIterator.size() - 1;
	}
	
	PointIterator pointIterator;

	Point sourcePoint;
}
