/*
 * Base tile context with two flags. forced is set by setEnabled and reported by isClosed and
 * isReady; reversed is set by reverse and reported by isActive. Apart from getMode, each
 * object-returning accessor returns null and getKind returns 0, so subclasses supply the data.
 */
package fentaro;

import java.util.Collection;

class ReversibleEdgeBase implements PortSwitchable {
   boolean forced;
   boolean reversed;

   final LayoutOptions context;

   @Override
   public final void setEnabled(boolean flag) {
      forced = flag;
   }

   @Override
   public final boolean isClosed() {
      return forced;
   }

   ReversibleEdgeBase(LayoutOptions opts) {
      context = opts;
   }

   @Override
   public final LayoutOptions getMode() {
      return context;
   }

   @Override
   public Edge getFirstLink() {
      return null;
   }

   @Override
   public final Node2 getSource() {
      return null;
   }

   @Override
   public final Object getState() {
      return null;
   }

   @Override
   public Object getPayload() {
      return null;
   }

   @Override
   public Object getOwner() {
      return null;
   }

   @Override
   public final byte getKind() {
      return 0;
   }

   @Override
   public final boolean isActive() {
      return reversed;
   }

   @Override
   public void reverse(boolean reversed) {
      this.reversed = reversed;
   }

   @Override
   public Constraint getProfile() {
      return null;
   }

   @Override
   public Collection getCandidates() {
      return null;
   }

   @Override
   public Constraint getAltProfile() {
      return null;
   }

   @Override
   public Collection getNeighbors() {
      return null;
   }

   @Override
   public boolean isReady() {
      return forced;
   }

   @Override
   public TileContext setPort(boolean isSource, Constraint constraint) {
      // setPort leaves this object unchanged and returns a new holder, so callers must use the
      // result. When reversed, the sides are passed swapped and the holder is then reversed too,
      // so its swapping getters show the same view: for a source constraint, holder.getProfile()
      // returns it.
      SwitchableEdgeHolder holder;
      if (reversed) {
         holder = new SwitchableEdgeHolder(getFirstLink(), context,
                (isSource ? null : constraint), getNeighbors(),
                (isSource ? constraint : null), getCandidates());

         holder.reverse(true);
         return holder;
      }

      holder = new SwitchableEdgeHolder(getFirstLink(), context,
             (isSource ? constraint : null), getCandidates(),
             (isSource ? null : constraint), getNeighbors());

      return holder;
   }
}
