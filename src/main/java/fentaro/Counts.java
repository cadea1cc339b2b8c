/*
 * Plain mutable holder for a table's size, capacity, version and int array.
 */
package fentaro;

final class Counts {
  int size;
  int capacity;
  int version;
  int[] table;
}
