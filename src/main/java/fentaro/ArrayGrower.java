/*
 * A small helper shared by the maps of one graph. The static grow method widens both arrays of an
 * ArrayHolder by copying them into longer ones. The step fields are kept per grower for the maps
 * to read.
 */
package fentaro;

/**
 * Grows the slot arrays of an {@link ArrayHolder}. One grower is shared by all maps of a graph;
 * growth and increment say by how many cells an array grows at a time.
 */
final class ArrayGrower {

  /**
   * Both step fields get the same value from the constructor.
   */
  int growth;
  int increment;

  ArrayGrower( int step ) {
    growth = step;
    increment = step;
  }

  /**
   * Makes both arrays of h at least length + by cells long (at least one more than length).
   */
  static void grow( ArrayHolder h, int length, int by ) {
    // A step below 1 is treated as 1. For example, length 10 with by 0 gives n = 11, and with by 5
    // gives 15.
    int n = length + (by < 1 ? 1 : by);
    if (h.slots.length < n) {
      Object[] a = new Object[n];
      // Only an array shorter than n is replaced. Its old cells are copied to the front and the
      // new cells start as null, so the two arrays can grow at different times.
      System.arraycopy( h.slots, 0, a, 0, h.slots.length );
      h.slots = a;
    }
    if (h.values.length < n) {
      Object[] a = new Object[n];
      System.arraycopy( h.values, 0, a, 0, h.values.length );
      h.values = a;
    }
  }
}
// EOF
