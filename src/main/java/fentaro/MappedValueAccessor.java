/*
 * Answers property queries about adapter elements with the source graph's reader. Each typed
 * getter first resolves its argument to the source object and forwards the call to the delegate.
 * When resolution yields null, it returns null, 0, 0.0 or false without calling the delegate.
 * MappedValueSetter applies the same resolution to writes.
 */
package fentaro;

class MappedValueAccessor implements PropertyReader {
    PropertyReader delegate;
    final GraphAdapter graphAdapter;

    MappedValueAccessor(final GraphAdapter graphAdapter, final PropertyReader delegate) {
        super();
        this.graphAdapter = graphAdapter;
        this.delegate = delegate;
    }

    @Override
    public final Object getValue(final Object o) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            return this.delegate.getValue(resolve);
        }
        return null;
    }

    @Override
    public final int getInt(final Object o) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            return this.delegate.getInt(resolve);
        }
        return 0;
    }

    @Override
    public final double getDouble(final Object o) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            return this.delegate.getDouble(resolve);
        }
        return 0.0;
    }

    @Override
    public final boolean getBoolean(final Object o) {
        final Object resolve;
        if ((resolve = this.resolve(o)) != null) {
            return this.delegate.getBoolean(resolve);
        }
        return false;
    }

    // Maps a node, edge or label of the adapter graph to its source counterpart; other objects pass through.
    final Object resolve(final Object o) {
        // The checks run in order, node, edge, label, port, so an object of several kinds resolves
        // as the first that matches. An adapter element with no entry resolves to null, and a null
        // argument falls through to itself, null, so both give the defaults above.
        if (o instanceof Node2) {
            return this.graphAdapter.nodeData.get(o);
        }
        if (o instanceof Edge) {
            return this.graphAdapter.edgeData.get(o);
        }
        if (o instanceof Label2) {
            return this.graphAdapter.labelData.get(o);
        }
        if (o instanceof Arc) {
            return this.graphAdapter.portData.get(o);
        }
        return o;
    }

}
