/*
 * Sorts Junction objects for a Board, keyed on their distance from an optional origin point.
 * Distances are grouped into whole bands whose width depends on the board's cellSize. Within a
 * band, the edge count and then the order field decide.
 */
package fentaro;

import java.util.Comparator;

/** Orders junctions by distance band from the origin point, then by more edges first, then by order */
final class DistanceComparator2 implements Sortable, Comparator {
	/**
	 * Stays null when the one-argument constructor is used. Every junction then has distance 0 and
	 * falls into band 0.
	 */
	private Point origin;
	final Board document; 

	DistanceComparator2(final Board document) {
		super();
		this.document = document;
		this.origin = null;
	}

	DistanceComparator2(final Board document, final double originX, final double originY) {
		super();
		this.document = document;
		this.origin = new Point(originX, originY);
	}

	@Override
	public final int compare(final Object o1, final Object o2) {
		final Junction object1, object2;
		final double distance0, distance1;
		final double distanceFactor;
		final int index0;
		final int index1;
		int result;
		final double exactDistance;
		
		exactDistance = 50;
		// Band width is 50 / cellSize, so a larger cellSize gives narrower bands. For example,
		// cellSize 10 gives width 5: a distance of 12 lands in band 2 and a distance of 9 lands in
		// band 1.
		distanceFactor = exactDistance / this.document.cellSize;
		object1 = (Junction)o1;
		object2 = (Junction)o2;
		distance0 = origin != null ? Point.distance(this.origin.x, this.origin.y, object1.x, object1.y) : 0d;
		distance1 = origin != null ? Point.distance(this.origin.x, this.origin.y, object2.x, object2.y) : 0d;
		// floor makes junctions at distances 10.0 and 14.9 (width 5) compare as equal here, so the
		// later keys take over.
		index0 = (int)Math.floor(distance0 / distanceFactor);
		index1 = (int)Math.floor(distance1 / distanceFactor);
		if (index0 < index1) {
			result = -1;
		}
		else if (index0 > index1) {
			result = 1;
		}
		else if ((result = Comparisons.compare(((Junction)o2).edges.size(), ((Junction)o1).edges.size())) != 0) {
			;
		}
		else {
			result = Comparisons.compare(((Junction)o1).order, ((Junction)o2).order);
		}
		return result;
	}
}
