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
}
