/*
 * Serves GraphCopier as a reader and writer for copied graph data. Writes go into an overlay map
 * that is created on the first put. For any key the overlay does not hold, a Node2 or Edge key is
 * translated through owner.context: the node source or edge endpoint source is taken, replaced by
 * its original when the context records one, and then mapped to the primary holder or else the
 * fallback holder. The base reader is queried with that holder. Wrapping another LayeredValueMap
 * takes over its base reader, so layers never nest.
 */
package fentaro;

// Keeps written values in a local overlay; unset keys are read from the wrapped reader
// using the element the key was copied from.
final class LayeredValueMap implements PropertyWriter, PropertyReader {
   PropertyMap overlay;
   private final PropertyReader base;
   final MultiPageLayouter owner;

   LayeredValueMap(MultiPageLayouter owner, PropertyReader base) {
      this.owner = owner;
      if (base instanceof LayeredValueMap) {
         LayeredValueMap layered = (LayeredValueMap)base;
         // Reads therefore go straight to the first non-layered reader.
         this.base = layered.base;
      } else {
         this.base = base;
         this.overlay = null;
      }
   }

   private Object lookupOverlay(Object key) {
      return this.overlay == null ? null : this.overlay.getValue(key);
   }

   @Override
   public final void put(Object key, boolean value) {
      // Until the first write, overlay stays null and every read goes to the base reader.
      if (this.overlay == null) {
         this.overlay = Containers.newEdgeMap();
      }

      this.overlay.put(key, value);
   }

   @Override
   public final void put(Object key, int value) {
      if (this.overlay == null) {
         this.overlay = Containers.newEdgeMap();
      }

      this.overlay.put(key, value);
   }

   @Override
   public final void put(Object key, double value) {
      if (this.overlay == null) {
         this.overlay = Containers.newEdgeMap();
      }

      this.overlay.put(key, value);
   }

   @Override
   public final void put(Object key, Object value) {
      if (this.overlay == null) {
         this.overlay = Containers.newEdgeMap();
      }

      this.overlay.put(key, value);
   }

   @Override
   public final Object getValue(Object key) {
      return this.hasOverlayValue(key) ? this.overlay.getValue(key) : this.base.getValue(this.resolveTarget(key));
   }

   private boolean hasOverlayValue(Object key) {
      // A key stored with a null value counts as unset, and reads for it go to the base reader.
      if (this.overlay != null && this.overlay.getValue(key) != null) {
         return true;
      }

      return false;
   }

   private Object lookupMarker(Object key) {
      ArrayHolder holder;
      if ((holder = this.owner.context.primaryHolder(key)) == null) {
         holder = this.owner.context.fallbackHolder(key);
      }

      return holder;
   }

   private Object resolveKey(Object key) {
      if (key instanceof Node2) {
         return this.owner.context.nodeSource((Node2)key);
      } else {
         return key instanceof Edge ? this.owner.context.edgeEndpoint((Edge)key).getSource() : null;
      }
   }

   @Override
   public final int getInt(Object key) {
      return this.hasOverlayValue(key) ? this.overlay.getInt(key) : this.base.getInt(this.resolveTarget(key));
   }

   @Override
   public final double getDouble(Object key) {
      return this.hasOverlayValue(key) ? this.overlay.getDouble(key) : this.base.getDouble(this.resolveTarget(key));
   }

   @Override
   public final boolean getBoolean(Object key) {
      return this.hasOverlayValue(key) ? this.overlay.getBoolean(key) : this.base.getBoolean(this.resolveTarget(key));
   }

   private Object resolveTarget(Object key) {
      // Keys that are neither Node2 nor Edge resolve to a null source.
      Object source = key instanceof Node2 ? this.owner.context.nodeSource((Node2)key) : key instanceof Edge ? this.owner.context.edgeEndpoint((Edge)key).getSource() : null;
      // If the context records an original for the source, that original's holder is used instead.
      if (this.owner.context.originalOf(source) != null) {
         source = this.owner.context.originalOf(source);
      }

      ArrayHolder holder;
      // fallbackHolder is consulted only when primaryHolder returns null.
      if ((holder = this.owner.context.primaryHolder(source)) == null) {
         holder = this.owner.context.fallbackHolder(source);
      }

      return holder;
   }
}
