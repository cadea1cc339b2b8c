/*
 * Interval store: the sweep queries, then inserts on start, removes on end.
 */
package fentaro;

interface
IntervalIndex
{

  void insert(Interval2 rhs);
  void remove(Interval2 rhs);
  void query(Interval2 rhs, PairCallback callback);

}
