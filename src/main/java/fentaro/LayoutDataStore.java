/*
 * Stores layout data in hash maps keyed by arbitrary objects and serves it as a
 * LabelLayoutContext. Node bounds and edge bend lists are added through public put methods, labels
 * and ports through private ones. Getters return null for unknown keys and create no defaults.
 * getLabelConfig computes one bounding box over all stored node bounds and bend points.
 */
package fentaro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LayoutDataStore implements LabelLayoutContext {
    Map nodeLayouts;
    Map edgeLayouts;
    /**
     * Labels and ports share this map, so storing one under a key replaces the other, and reading
     * with the wrong getter throws ClassCastException.
     */
    Map labelsAndPorts;

    public LayoutDataStore() {
        this.nodeLayouts = new HashMap();
        this.edgeLayouts = new HashMap();
        this.labelsAndPorts = new HashMap();
    }

    public final void putNodeLayout(final Object o, final Bounds4 bounds4) {
        this.nodeLayouts.put(o, bounds4);
    }

    public final void putEdgeLayout(final Object o, final BendList list) {
        this.edgeLayouts.put(o, list);
    }

    @Override
    public final BendList getPlacement(final Object o) {
        return (BendList) this.edgeLayouts.get(o);
    }

    @Override
    public final Bounds4 getInsets(final Object o) {
        return (Bounds4) this.nodeLayouts.get(o);
    }

    private void putLabels(final Object o, final Label2[] array) {
        this.labelsAndPorts.put(o, array);
    }

    @Override
    public final Label2[] getLabels(final Object o) {
        return (Label2[]) this.labelsAndPorts.get(o);
    }

    private void putPorts(final Object o, final Arc[] array) {
        this.labelsAndPorts.put(o, array);
    }

    @Override
    public final Arc[] getPaths(final Object o) {
        return (Arc[]) this.labelsAndPorts.get(o);
    }

    // Bounding box of all node layouts and edge points, or (0, 0, -1, -1) when there are none.
    @Override
    public final Dimension getLabelConfig() {
        double min = Double.MAX_VALUE;
        double min2 = Double.MAX_VALUE;
        // This value is -Double.MAX_VALUE, so any real coordinate raises the maxima.
        double max = -1.7976931348623157E308;
        double max2 = -1.7976931348623157E308;
        final Iterator iterator = this.nodeLayouts.values().iterator();
        while (iterator.hasNext()) {
            final Bounds4 bounds4;
            final double x = (bounds4 = (Bounds4) iterator.next()).getX();
            final double y = bounds4.getY();
            final double width = bounds4.getWidth();
            final double height = bounds4.getHeight();
            min = Math.min(x, min);
            min2 = Math.min(y, min2);
            // Nodes contribute their far corner, x + width and y + height, while bend points
            // contribute only their own position; edge source and target points are not included.
            max = Math.max(x + width, max);
            max2 = Math.max(y + height, max2);
        }
        final Iterator iterator2 = this.edgeLayouts.values().iterator();
        while (iterator2.hasNext()) {
            final BendList list = (BendList) iterator2.next();
            for (int i = 0; i < list.size(); ++i) {
                final Point point;
                min = Math.min((point = list.getPoint(i)).x, min);
                min2 = Math.min(point.y, min2);
                max = Math.max(point.x, max);
                max2 = Math.max(point.y, max2);
            }
        }
        // The minima stay untouched only if no node and no bend point was seen; edge layouts with
        // no points add nothing.
        if (min == Double.MAX_VALUE && min2 == Double.MAX_VALUE) {
            return new Dimension(0, 0, -1, -1);
        }
        // Rounds outward to whole units. For example, a minimum x of 2.5 and a maximum x of 10.2
        // give x = 2 and a width of 11 - 2 = 9.
        final double floor = Math.floor(min);
        final double floor3 = Math.floor(min2);
        final double ceil = Math.ceil(max);
        final double ceil3 = Math.ceil(max2);
        return new Dimension((int) floor, (int) floor3, (int) (ceil - floor), (int) (ceil3 - floor3));
    }

}
