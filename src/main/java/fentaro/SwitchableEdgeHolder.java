/*
 * Tile context that stores an edge with per-end port constraints, label collections and labels in
 * fixed source and target slots. Each getter picks its slot through the inherited reversed flag,
 * so reversing swaps what callers see without moving any data. setPort writes into this object and
 * returns it.
 */
package fentaro;

import java.util.Collection;

class SwitchableEdgeHolder extends ReversibleEdgeBase {
   Constraint sourcePort;
   Constraint targetPort;
   Collection sourceLabels;
   Collection targetLabels;
   Object sourceLabel;
   Object targetLabel;
   Edge edge;

   /**
    * Short form in which both labels start null.
    */
   SwitchableEdgeHolder(Edge edgeRef, LayoutOptions opts, Constraint source,
        Collection list, Constraint constraint, Collection list2) {
      this(edgeRef, opts, source, list, constraint, list2, null,
             null);
   }

   SwitchableEdgeHolder(Edge edgeRef, LayoutOptions opts, Constraint source, Collection list,
        Constraint constraint, Collection list2, Object obj,
        Object obj2) {
      super(opts);
      edge = edgeRef;
      targetLabels = list2;
      sourceLabels = list;
      sourcePort = source;
      targetPort = constraint;
      sourceLabel = obj;
      targetLabel = obj2;
   }

   @Override
   public Object getPayload() {
      return reversed ? targetLabel : sourceLabel;
   }

   @Override
   public Object getOwner() {
      return reversed ? sourceLabel : targetLabel;
   }

   @Override
   public final Edge getFirstLink() {
      return edge;
   }

   @Override
   public final Constraint getProfile() {
      return reversed ? targetPort : sourcePort;
   }

   @Override
   public final Collection getCandidates() {
      return reversed ? targetLabels : sourceLabels;
   }

   @Override
   public final Constraint getAltProfile() {
      return reversed ? sourcePort : targetPort;
   }

   @Override
   public final Collection getNeighbors() {
      return reversed ? sourceLabels : targetLabels;
   }

   @Override
   public final boolean isReady() {
      // The current source-side profile decides first, then the other end's profile, and forced
      // only when neither is allowed or denied. Example: a profile with no verdict and an alt
      // profile that is denied give false.
      Constraint port = getProfile();
      Constraint altPort = getAltProfile();

      if (port != null) {
         if (port.isAllowed()) {
             return true;
         }

         if (port.isDenied()) {
             return false;
         }
      }

      if (altPort != null) {
         if (altPort.isAllowed()) {
             return true;
         }

         if (altPort.isDenied()) {
             return false;
         }
      }

      return forced;
   }

   @Override
   public TileContext setPort(boolean isSource, Constraint constraint) {
      // isSource names the end as it is seen now, so when reversed the source end lives in
      // targetPort. Example: reversed with isSource true writes targetPort, which getProfile then
      // returns.
      if (isSource) {
         if (reversed) {
            targetPort = constraint;
            return this;
         }
         sourcePort = constraint;
         return this;
      }
      if (reversed) {
         sourcePort = constraint;
         return this;
      }
      targetPort = constraint;
      return this;
   }
}
