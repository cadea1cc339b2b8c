/*
 * Presents a GraphAdapter as a LabelLayoutContext keyed by source elements. Each lookup turns the
 * source object into its adapter element through elementMap and returns the adapter's own layout
 * object for that element. Writes to the returned objects therefore change the adapter's copies,
 * and an unknown object passes null to the adapter's getter.
 */
package fentaro;

final class LayoutDataProvider implements LabelLayoutContext {
    final GraphAdapter adapter;

    LayoutDataProvider(final GraphAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final Bounds4 getInsets(final Object o) {
        return this.adapter.getNodeLayout((Node2) this.adapter.elementMap.get(o));
    }

    @Override
    public final BendList getPlacement(final Object o) {
        return this.adapter.getEdgeLayout((Edge) this.adapter.elementMap.get(o));
    }

    @Override
    public final Label2[] getLabels(final Object o) {
        return this.adapter.getNodeLabels((Node2) this.adapter.elementMap.get(o));
    }

    @Override
    public final Arc[] getPaths(final Object o) {
        return this.adapter.getEdgePorts((Edge) this.adapter.elementMap.get(o));
    }

    @Override
    public final Dimension getLabelConfig() {
        // Uses the label configuration the adapter inherits from its layout-graph base.
        return this.adapter.getLabelConfig();
    }

}
