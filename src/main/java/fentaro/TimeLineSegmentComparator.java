/*
 * Orders time-line blocks by the left edge of their bounds, ascending, so the time line can walk
 * them from left to right; any argument that is not a PresentationObject2 raises
 * ClassCastException.
 */
package fentaro;

import java.util.Comparator;

final class TimeLineSegmentComparator implements Comparator<Object> {
    /* package */
    final TimeLineShape shape;

    /* package */
    TimeLineSegmentComparator(TimeLineShape timeLineShape) {
        shape = timeLineShape;
    }

    private static int compareByLeft(PresentationObject2 t1, PresentationObject2 t2) {
        return Float.compare(t1.getBounds().left, t2.getBounds().left);
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        PresentationObject2 t1 = (PresentationObject2)arg0;
        PresentationObject2 t2 = (PresentationObject2)arg1;
        return Float.compare(t1.getBounds().left, t2.getBounds().left);
    }
}
