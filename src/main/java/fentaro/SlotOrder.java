/*
 * Orders loop edges by the turn from their start side to their end side, as the owner's
 * resolveStart and resolveEnd give them, and then by start side.
 */
package fentaro;

import java.util.Comparator;

final class SlotOrder implements Comparator {
   int[] laneOrder;
   final SpacingRouter owner;

   SlotOrder(SpacingRouter s) {
      owner = s;
      laneOrder = new int[] { 0, 0, 1, 0 };
   }

   @Override
   public final int compare(Object a, Object b) {
      Constraint c1, c2;
      Constraint c3, c4;
      c1 = owner.resolveStart((Edge)a);
      c2 = owner.resolveStart((Edge)b);
      c3 = owner.resolveEnd((Edge)a);
      c4 = owner.resolveEnd((Edge)b);

      final int src1 = LayeredEdgeRouter.portToSide(c1.side, 2);
      final int tgt1 = LayeredEdgeRouter.portToSide(c2.side, 2);
      final int tgt2 = LayeredEdgeRouter.portToSide(c3.side, 0);
      final int tgt3 = LayeredEdgeRouter.portToSide(c4.side, 0);
      // + binds before &, so each turn is 0 to 3. Two turn-2 edges compare b's smaller side index
      // against a's. Otherwise laneOrder ranks turn 2 above the other turns, and ties fall back to
      // the start sides.
      int d1 = 4 + tgt2 - src1 & 3;
      int d2 = 4 + tgt3 - tgt1 & 3;

      if (d1 == 2 && d2 == 2) {
         return Comparisons.compare(Math.min(tgt1, tgt3), Math.min(src1, tgt2));
      } else {
         d1 = laneOrder[d1];
         d2 = laneOrder[d2];
         if (d1 == d2) {
            return Comparisons.compare(src1, tgt1);
         } else {
            return Comparisons.compare(d1, d2);
         }
      }
   }
}
