/*
 * Array min-heap ordered by a comparator, with the smallest item at index 0. It starts empty or
 * heapifies a supplied array in place. insert sifts up and grows the array when full; removeMin
 * refills the root from the last slot and sifts down.
 */
package fentaro;

import java.util.Comparator;

final class BinaryHeap {

  Object[] items;
  int count;
  Comparator comparator;
  int capacity;

  BinaryHeap(int size, Comparator c) {
    count = 0;
    items = new Object[size];
    comparator = c;
    capacity = size;
  }

  BinaryHeap(Object[] ids, Comparator c) {
    items = ids;
    comparator = c;
    count = ids.length;
    capacity = ids.length;
    // Uses the given array itself and heapifies bottom-up from the middle, so the caller's array
    // is reordered.
    for(int i = ids.length / 2; i >= 0; i--) siftDown(i);
  }

  private void siftDown(int index) {
    Object object = items[index];
    int hole = index;
    int child = 2 * index + 1;
    int limit = count - 1;
    // Runs while both children exist; child equal to limit means there is only a left child, which
    // is handled after the loop.
    while(child < limit) {
      if (comparator.compare(items[child], items[child + 1]) > 0) ++child;
      if (comparator.compare(object, items[child]) > 0) {
        items[hole] = items[child];
        hole = child;
        child = 2 * child + 1;
      } else break;
    }
    if (child == limit && comparator.compare(object, items[child]) > 0) {
      items[hole] = items[child];
      hole = child;
    }
    items[hole] = object;
  }

  final void insert(Object obj) {
    if (count == capacity) {
      // Grows by twice the capacity, capped at 1024 extra slots: 10 becomes 30, and 600 becomes
      // 1624.
      capacity += Math.min(2 * capacity, 1024);
      Object[] ids = new Object[capacity];
      System.arraycopy(items, 0, ids, 0, items.length);
      items = ids;
    }
    int k = count;
    if (k > 0) {
      int parent = (k - 1) / 2;
      while (comparator.compare(items[parent], obj) > 0) {
        items[k] = items[parent];
        k = parent;
        if (k <= 0) {
          break;
        }
        parent = (k - 1) / 2;
      }
    }
    items[k] = obj;
    ++count;
  }

  final Object removeMin() {
    Object temp = items[0];
    items[0] = items[--count];
    siftDown(0);
    return temp;
  }

  private boolean isEmpty() { if (count == 0) { return true; } return false; }

  private int size() { return count; }

  private Object itemAt(int index) { return items[index]; }
}
