package fentaro;

/**
 * Kind constants match the kind byte stored by GraphElementRecord constructors.
 */
public interface GraphElementHandle {
   byte KIND_PLAIN = 0;
   byte KIND_FLAGGED = 1;
   byte KIND_DERIVED = 2;
   byte KIND_PAIRED = 3;
   byte KIND_MULTI = 4;

   Node2 getTargetNode();

   int getIndex();

   byte getKind();

   Object getSource();

   Node2 getValueNode();
   /** The id of the node, the same as getSource. */
   default Object getId() {
      return getSource();
   }
}
