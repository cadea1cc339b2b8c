/*
 * Backs GraphElementHandle with mutable fields: an origin object, a kind code, index, bound, and
 * up to three related objects. Each constructor first resets all fields to defaults (index -1,
 * bound Integer.MAX_VALUE, references null) and then fills in its own kind. The kinds are
 * KIND_PAIRED with a value, KIND_PLAIN or KIND_FLAGGED with target equal to origin, KIND_FLAGGED
 * or KIND_DERIVED with an explicit target, and KIND_MULTI with an alternate. Target and value are
 * turned into nodes only on request, through the shared GraphMapping table. Private static
 * accessors read and write the fields.
 */
package fentaro;

final class GraphElementRecord implements GraphElementHandle {
   Object origin;
   byte kind;
   int index;
   Node2 node;
   Object target;
   Object alternate;
   /**
    * Integer.MAX_VALUE means no bound has been set through setBound.
    */
   int bound;
   Object extra;
   private GraphMapping table;
   Object value;

   GraphElementRecord(Node2 node, Object origin, Object value, GraphMapping table) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      this.node = node;
      this.origin = origin;
      this.value = value;
      this.kind = 3;
      this.table = table;
   }

   /**
    * The target is set to the origin itself. The flag selects KIND_FLAGGED (1) or KIND_PLAIN (0).
    */
   GraphElementRecord(Node2 node, Object origin, boolean flagged, Object extra, GraphMapping table) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      this.node = node;
      this.origin = origin;
      this.target = origin;
      this.extra = extra;
      this.table = table;
      if (flagged) {
         this.kind = 1;
      } else {
         this.kind = 0;
      }
   }

   /**
    * The char marker only distinguishes this overload from the byte one, and its value is never
    * read.
    */
   GraphElementRecord(Node2 node, Object origin, Object target, GraphMapping table, char marker) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      this.node = node;
      this.origin = origin;
      this.target = target;
      this.kind = 1;
      this.table = table;
   }

   /**
    * Copies every field except node from another record. The handle must be a GraphElementRecord,
    * or the cast throws ClassCastException.
    */
   GraphElementRecord(Node2 node, GraphElementHandle handle) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      GraphElementRecord source = (GraphElementRecord)handle;
      this.node = node;
      this.origin = source.origin;
      this.extra = source.extra;
      this.kind = source.kind;
      this.alternate = source.alternate;
      this.value = source.value;
      this.index = source.index;
      this.bound = source.bound;
      this.target = source.target;
      this.table = source.table;
   }

   /**
    * The byte marker only selects this overload, which gives kind 2 instead of kind 1.
    */
   GraphElementRecord(Node2 node, Object origin, Object target, GraphMapping table, byte marker) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      this.node = node;
      this.origin = origin;
      this.value = null;
      this.target = target;
      this.kind = 2;
      this.table = table;
   }

   GraphElementRecord(Node2 node, Object origin, Object alternate, Object target, GraphMapping table) {
      this.index = -1;
      this.target = null;
      this.alternate = null;
      this.bound = Integer.MAX_VALUE;
      this.extra = null;
      this.value = null;
      this.node = node;
      this.origin = origin;
      this.alternate = alternate;
      this.target = target;
      this.kind = 4;
      this.table = table;
   }

   @Override
   public final Node2 getTargetNode() {
      // The target is resolved with findNode, while getValueNode uses nodeOf on value.
      return this.table.findNode(this.target);
   }

   @Override
   public final int getIndex() {
      return this.index;
   }

   @Override
   public final byte getKind() {
      return this.kind;
   }

   @Override
   public final Object getSource() {
      return this.origin;
   }

   @Override
   public final Node2 getValueNode() {
      return this.table.nodeOf(this.value);
   }

   private static Object getTarget(GraphElementRecord record) {
      return record.target;
   }

   /**
    * The setters return the value they assign, so they can be used inside expressions.
    */
   private static Object setValue(GraphElementRecord record, Object value) {
      record.value = value;
      return value;
   }

   private static Node2 getNode(GraphElementRecord record) {
      return record.node;
   }

   private static int setIndex(GraphElementRecord record, int index) {
      record.index = index;
      return index;
   }

   private static Object getValue(GraphElementRecord record) {
      return record.value;
   }

   private static Object getExtra(GraphElementRecord record) {
      return record.extra;
   }

   private static int setBound(GraphElementRecord record, int bound) {
      record.bound = bound;
      return bound;
   }

   private static int getBound(GraphElementRecord record) {
      return record.bound;
   }

   private static Object getAlternate(GraphElementRecord record) {
      return record.alternate;
   }

   private static Object getOrigin(GraphElementRecord record) {
      return record.origin;
   }
}
