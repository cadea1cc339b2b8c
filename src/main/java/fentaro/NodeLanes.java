/*
 * Divides each side of a node box among three lanes in proportion to how many entries each lane
 * holds. It also hands out growing offsets for lines that pass a side. setKey recomputes all
 * twelve lane spans and resets those offsets, so it must be called again after lanes gain entries
 * for the split to follow them.
 */
package fentaro;

/**
 * The loops of one node and twelve lanes for their ends, three per side at index 3 * side +
 * kind: kind 0 (sideLane) at the side's counter-clockwise corner, 1 (oppositeLane) in the middle
 * and 2 (pairLane) at its clockwise corner. Sides are 0 top, 1 right, 2 bottom, 3 left. Each side
 * is shared by its lanes in proportion to the ends they hold.
 */
class NodeLanes {
   final EdgeList edges = new EdgeList();
   final Lane2[] lanes = new Lane2[12];
   /**
    * The lanes get this spacing at construction; changing it later only affects laneOffset.
    */
   double spacing = 10.;
   /**
    * Per-side count of offsets already handed out, reset by setKey.
    */
   private final int[] passes = new int[4];
   Bounds4 box;

   NodeLanes(Bounds4 box) {
      for (int i = 0; i < 12; i++) {
         // i / 3 gives each lane its side: lanes 0-2 are side 0 and lanes 9-11 are side 3.
         lanes[i] = new Lane2(i / 3, spacing);
      }
      setKey(box);
   }

   final Lane2 sideLane(int side) {
      // side & 3 wraps any int into 0..3, so side 4 is the top again and -1 is the left.
      return lanes[3 * (side & 3)];
   }

   final Lane2 oppositeLane(int side) {
      return lanes[3 * (side & 3) + 1];
   }

   final Lane2 pairLane(int side) {
      return lanes[3 * (side & 3) + 2];
   }

   /**
    * The distance of the next line that runs past the side, outside all stubs of the side's
    * lanes; every call gives one further out.
    */
   final double laneOffset(int side) {
      side &= 3;
      int most = Math.max(sideLane(side).lanes.size(),
         Math.max(oppositeLane(side).lanes.size(), pairLane(side).lanes.size()));
      // Example: with spacing 10 and the fullest lane holding 2, the first call gives 10 * (1 + 2
      // + 0) = 30 and the next gives 40.
      return spacing * (1 + most + passes[side]++);
   }

   /** Takes the node box and lays the lanes out on it anew. */
   final void setKey(Bounds4 b) {
      box = b;
      double x = b.getX(), y = b.getY(), w = b.getWidth(), h = b.getHeight();
      for (int side = 0; side < 4; side++) {
         passes[side] = 0;
         // start and end of the side walked clockwise
         double s0, s1;
         switch (side) {
            case 0: s0 = x; s1 = x + w; break;
            case 1: s0 = y; s1 = y + h; break;
            case 2: s0 = x + w; s1 = x; break;
            default: s0 = y + h; s1 = y; break;
         }
         // The line point lies on the side's own edge and at the box centre on the other axis,
         // e.g. (x + w, y + h/2) for the right side.
         double lineX = side == 1 ? x + w : side == 3 ? x : x + w * .5;
         double lineY = side == 0 ? y : side == 2 ? y + h : y + h * .5;
         int n0 = sideLane(side).lanes.size(), n1 = oppositeLane(side).lanes.size(), n2 = pairLane(side).lanes.size();
         double total = n0 + n1 + n2;
         // Split fractions: with 2, 1 and 1 ends the cuts fall at 0.5 and 0.75; a side with no
         // ends is cut into thirds.
         double a = total > 0 ? n0 / total : 1. / 3, b2 = total > 0 ? (n0 + n1) / total : 2. / 3;
         // Coordinates follow the clockwise walk, so on the bottom and left sides m0 is larger
         // than m1; pairLane's span is given as (s1, m1), starting at the clockwise end.
         double m0 = s0 + (s1 - s0) * a, m1 = s0 + (s1 - s0) * b2;
         set(sideLane(side), lineX, lineY, s0, m0);
         set(oppositeLane(side), lineX, lineY, m0, m1);
         set(pairLane(side), lineX, lineY, s1, m1);
      }
   }

   private static void set(Lane2 lane, double lineX, double lineY, double lower, double upper) {
      // width and height hold the line point, not a size; lower and upper hold the span along the
      // side, which may run downward.
      lane.width = lineX;
      lane.height = lineY;
      lane.lower = lower;
      lane.upper = upper;
      lane.setLowerBound(lower);
      lane.setUpperBound(upper);
   }
}
