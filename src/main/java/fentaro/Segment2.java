/*
 * Terminal arc with a settable depth that starts at 1. isInternal is false, so
 * Vertex3.connectSides never lifts one off a chain end.
 */
package fentaro;

public final class Segment2 extends Arc
{
   int depth = 1;

   public Segment2(ListEdge a, ListEdge b)
   {
      super(a, b);
   }
   @Override
   final int getDepth()
   {
      return this.depth;
   }
   private void setDepth(int n)
   {
      this.depth = n;
   }
   @Override
   final boolean isTerminal()
   {return true;}
   @Override
   final boolean isInternal()
   {return false;}
}
