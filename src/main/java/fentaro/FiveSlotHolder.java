package fentaro;

/**
 * Read access to five positional values, first through fifth.
 */
public interface FiveSlotHolder {
   Object first();

   Object second();

   Object third();

   Object fourth();

   Object fifth();

   /** The hint for a node to be placed anew. */
   default Object nodeValue() {
      return first();
   }

   /** The hint for an edge to be placed anew. */
   default Object edgeValue() {
      return second();
   }

   default Object nextSlot() {
      return first();
   }
}
