/*
 * Keeps the state for placing loop end points along one side: the bounds from and to, the edges in
 * lanes, an index counter for the next point and a counter for stub lengths. side indexes DIR_X
 * and DIR_Y as the outward direction: 0 toward smaller y, 1 toward larger x, 2 toward larger y, 3
 * toward smaller x.
 */
package fentaro;

/**
 * One stretch of a node side that hands out end points for loops (see NodeLanes). width is the x
 * of the side's line and height its y; lower and upper are the stretch's two ends along the side,
 * lower at the end the points start from. Each spread hands out the next stub length, one spacing
 * further out than the one before.
 */
final class Lane2 {
   private static final double[] DIR_X = { 0., 1., 0., -1. };
   private static final double[] DIR_Y = { -1., 0., 1., 0. };

   final int side;
   final EdgeList lanes = new EdgeList();
   double spacing;
   double width;
   double height;
   double lower;
   double upper;
   double spreadWidth;
   private double from;
   private double to;
   private int next;
   private int tracks;

   Lane2(int side, double spacing) {
      this.side = side;
      this.spacing = spacing;
   }

   /** Starts the points over at v. */
   final void setLowerBound(double v) {
      from = v;
      next = 0;
   }

   /** Ends the points at v and starts the stub lengths over. */
   final void setUpperBound(double v) {
      to = v;
      tracks = 0;
   }

   final int nextIndex() {
      return next++;
   }

   /** The i-th of the lane's points, spread evenly between the bounds, on the side's line. */
   final Point pointAt(int i) {
      // Divides the stretch into lanes.size() + 1 equal parts. With from 0, to 30 and two edges,
      // the points are at 10 and 20; with no edges, index 0 gives the middle.
      double t = from + (to - from) * (i + 1) / (lanes.size() + 1);
      // Even sides run along x at y = height; odd sides run along y at x = width.
      if ((side & 1) == 0) {
         return new Point(t, height);
      }
      return new Point(width, t);
   }

   final double spread() {
      // With spacing 5, successive calls give 5, 10, 15, until setUpperBound resets the count.
      return spacing * ++tracks;
   }

   /** The y of the line d outside this (top or bottom) side. */
   final double topEdge(double d) {
      return height + DIR_Y[side] * d;
   }

   /** The x of the line d outside this (left or right) side. */
   final double leftEdge(double d) {
      return width + DIR_X[side] * d;
   }
}
