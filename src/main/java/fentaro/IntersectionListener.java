/*
 * A pair callback that takes two SourceBounds and skips the pair when both sources map to the same
 * owner in the sweepline's patchOwners. Otherwise it intersects their rectangles and, when the
 * overlap is big enough, records each source in the other's adjacency list and counts one
 * intersection.
 */
package fentaro;

final class IntersectionListener implements PairCallback {

	IntersectionListener(OrthogonalSweepline sweepline, Rectangle3 r1, Rectangle3 r2, Rectangle3 r3) {
		this.sweepline = sweepline;
		first = r1;
		second = r2;
		overlap = r3;
	}
	
	@Override
	public final void visit(Object o1, Object o2) {
		SourceBounds n1 = (SourceBounds) o1;
		SourceBounds n2 = (SourceBounds) o2;
		
		// The owners are compared with ==, so the two objects must be identical for the pair to be
		// rejected.
		if(sweepline.patchOwners.get(n1.source) == sweepline.patchOwners.get(n2.source)) // reject self intersection
			return;
			
		first.set(n1.originX, n1.originY, n1.width, n1.height);
		second.set(n2.originX, n2.originY, n2.width, n2.height);
		Bounds2.intersect(first, second, overlap);
		
		// Both sides must exceed 0.01, so an overlap 5 wide but 0.005 high is ignored.
		if(overlap.width > 0.01 && overlap.height > 0.01) {		
			((LinkedNodeList) sweepline.adjacency.get(n1.source)).add(n2.source);
			((LinkedNodeList) sweepline.adjacency.get(n2.source)).add(n1.source);
			++sweepline.patchIntersections;
		}
	}

	final OrthogonalSweepline sweepline;
	final Rectangle3 first, second, overlap;

}
