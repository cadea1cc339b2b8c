/*
 * A keyed segment whose start has the smaller x, with the rank given to it during ranking, and a
 * classification by which endpoints lie below a given y.
 */
package fentaro;

final class Segment3 {
   static final byte KIND_BOTH_LOW = 0;
   static final byte KIND_START_LOW = 1;
   static final byte KIND_END_LOW = 2;
   static final byte KIND_BOTH_HIGH = 3;
   Object key;
   Point start;
   Point end;
   /**
    * Set by SegmentRanker's sweep. It stays 0 for segments that are skipped as too short.
    */
   int rank;

   Segment3(Object key, Point start, Point end) {
      this.key = key;
      this.start = start;
      this.end = end;
   }

   /**
    * Returns 0 if both ends have y < mid, 1 if only start does, 2 if only end does, and 3 if
    * neither does. Example: start.y 1, end.y 9, mid 5 gives 1.
    */
   final byte classify(double mid) {
      if (this.start.y < mid) {
         return this.end.y < mid?(byte)0:1;
      } else {
         return this.end.y < mid?(byte)2:(byte)3;
      }
   }
}
