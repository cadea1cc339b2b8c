/*
 * Extends BaseGraphCopier so each copied node, edge, label and arc carries the owner context's
 * bookkeeping: handles, endpoints, value suppliers and keyed properties. Each new record or entry
 * is built from the original element's one. With keepMetadata, the copy's node or edge source is
 * set to the source of the original's handle or endpoint. An optional trackedNodes set gains the
 * copy of every tracked original, so membership follows into the copy. copyGraphData then wraps
 * the source's data providers so writes on the copy stay local.
 */
package fentaro;

import java.util.HashSet;

final class GraphCopier extends BaseGraphCopier {
   private boolean keepMetadata;
   /**
    * May be null, in which case no tracking is done.
    */
   private HashSet trackedNodes;
   final MultiPageLayouter owner;

   public GraphCopier(MultiPageLayouter owner, boolean keepMetadata) {
      this(owner, keepMetadata, null);
   }

   public GraphCopier(MultiPageLayouter owner, boolean keepMetadata, HashSet trackedNodes) {
      this.owner = owner;
      this.keepMetadata = keepMetadata;
      this.trackedNodes = trackedNodes;
   }

   @Override
   public final Node2 copyNode(Graph target, Node2 original) {
      Node2 copy = super.copyNode(target, original);
      if (this.trackedNodes != null && this.trackedNodes.contains(original)) {
         // The set then holds both the original and its copy.
         this.trackedNodes.add(copy);
      }

      GraphElementHandle handle = this.owner.context.nodeHandle(original);
      // The new record takes every field of the original's handle but points at the copy.
      this.owner.context.setNodeHandle(copy, new GraphElementRecord(copy, handle));
      if (this.keepMetadata) {
         this.owner.context.setNodeSource(copy, handle.getSource());
      }

      MultiPageLayouter.copyKeyedProperties(original, copy);
      return copy;
   }

   @Override
   protected final Label2 copyLabel(Label2 original) {
      Label2 copy = super.copyLabel(original);
      ValueSupplier supplier = this.owner.context.labelValue(original);
      // The label's value is read once here, so the copy keeps the value it had at copy time.
      this.owner.context.setLabelValue(copy, new FixedValueSupplier(copy, supplier));
      return copy;
   }

   @Override
   protected final Arc copyArc(Arc original) {
      Arc copy = super.copyArc(original);
      ValueProvider provider = this.owner.context.arcValue(original);
      this.owner.context.setArcValue(copy, new EdgeEntry(copy, provider));
      return copy;
   }

   @Override
   public final Edge copyEdge(Graph target, Node2 source, Node2 destination, Edge original) {
      Edge copy = super.copyEdge(target, source, destination, original);
      Endpoint endpoint = this.owner.context.edgeEndpoint(original);
      this.owner.context.setEdgeEndpoint(copy, new PathEntry(copy, endpoint));
      if (this.keepMetadata) {
         this.owner.context.setEdgeSource(copy, endpoint.getSource());
      }

      MultiPageLayouter.copyKeyedProperties(original, copy);
      return copy;
   }

   // Wraps every data provider not listed in ignoredKeys so the copy can override values.
   @Override
   public final void copyGraphData(Graph source, Graph target) {
      super.copyGraphData(source, target);
      Object[] keys = source.dataProviderKeys();

      for(int i = 0; i < keys.length; ++i) {
         if (!MultiPageLayouter.ignoredKeys.contains(keys[i])) {
            PropertyReader reader = source.getDataProvider(keys[i]);
            // Each wrapper reads through to the source graph's reader until a value is written for
            // a key.
            target.addDataProvider(keys[i], new LayeredValueMap(this.owner, reader));
         }
      }

   }
}
