/*
 * Extends the mapped reader with writes: each put overload resolves the adapter element to its
 * source object and stores the value through the source's writer. A put on an element that
 * resolves to null does nothing.
 */
package fentaro;

final class MappedValueSetter extends MappedValueAccessor implements PropertyWriter {
    PropertyWriter setter;
    final GraphAdapter graphAdapter2;

    MappedValueSetter(final GraphAdapter graphAdapter, final PropertyReader propertyReader) {
        super(graphAdapter, propertyReader);
        this.graphAdapter2 = graphAdapter;
        // The cast holds because GraphAdapter creates this class only for readers that pass an
        // instanceof PropertyWriter check.
        this.setter = (PropertyWriter) propertyReader;
    }

    @Override
    public final void put(final Object o, final Object o2) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            this.setter.put(resolve, o2);
        }
    }

    @Override
    public final void put(final Object o, final int n) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            this.setter.put(resolve, n);
        }
    }

    @Override
    public final void put(final Object o, final double n) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            this.setter.put(resolve, n);
        }
    }

    @Override
    public final void put(final Object o, final boolean b) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            this.setter.put(resolve, b);
        }
    }

}
