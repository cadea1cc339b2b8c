/*
 * Holds a mutable edge path: an ordered list of bend points plus a source point and a target
 * point, which both start at Point.ORIGIN. The copy constructor takes over the bend points and end
 * points of any BendList through its public getters. Changing a bend builds a new Point rather
 * than changing the old one.
 */
package fentaro;

import java.util.ArrayList;

public final class EdgeLayoutImpl implements BendList {
    private ArrayList points;
    private Point source;
    private Point target;

    public EdgeLayoutImpl() {
        super();
        this.source = Point.ORIGIN;
        this.target = Point.ORIGIN;
        // The capacity of 5 is only a sizing hint, and the list grows as needed.
        this.points = new ArrayList(5);
    }

    public EdgeLayoutImpl(final BendList list) {
        this();
        // Copies through size and getPoint so that any BendList implementation can be read,
        // keeping the order of its points; it stores whatever Point objects the source returns.
        for (int i = 0; i < list.size(); ++i) {
            this.points.add(list.getPoint(i));
        }
        this.source = list.getSource();
        this.target = list.getTarget();
    }

    @Override
    public final int size() {
        return this.points.size();
    }

    @Override
    public final Point getPoint(final int index) {
        return (Point) this.points.get(index);
    }

    /**
     * Replaces the point at index, which must be below size(); otherwise the ArrayList throws
     * IndexOutOfBoundsException.
     */
    @Override
    public final void setPoint(final int index, final double x, final double y) {
        this.points.set(index, new Point(x, y));
    }

    @Override
    public final void addPoint(final double x, final double y) {
        // Appends after all existing bends, so the points stay in the order they were added.
        this.points.add(new Point(x, y));
    }

    @Override
    public final void clear() {
        this.points.clear();
    }

    @Override
    public final Point getSource() {
        return this.source;
    }

    @Override
    public final Point getTarget() {
        return this.target;
    }

    @Override
    public final void setSource(final Point source) {
        this.source = source;
    }

    @Override
    public final void setTarget(final Point target) {
        this.target = target;
    }

}
