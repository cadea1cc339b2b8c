/*
 * Wraps a property reader. When the value read for an object is the key of a node in the selected
 * list, the wrapper returns that node's own value instead, lifting the answer one level.
 */
package fentaro;

import java.util.Map;

final class RemappedAccessor extends BooleanPredicate {
    final PropertyReader source;
    final Map mapping;
    final NodeList selected;
    final StackedLayoutPass owner;

    RemappedAccessor( StackedLayoutPass instance,
        PropertyReader original,
        Map indexedValues,
        NodeList collection ) {
        this.owner = instance;
        this.source = original;
        this.mapping = indexedValues;
        this.selected = collection;
    }

    @Override
    public final Object get( final Object obj ) {
        final Object query = source.getValue( obj );
        final Object groupNode;

        // Example: a node whose parent id maps to a selected group reports that group's parent id.
        if ( selected.contains( groupNode = mapping.get( query ) ) ) {
            return source.getValue( groupNode );
        } else {
            return query;
        }
    }
}
