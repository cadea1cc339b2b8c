/*
 * Layout element for one edge that keeps any number of layout entries in its own LinkedNodeList;
 * getFirstLayout returns the head of that list.
 */
package fentaro;

final class EdgeListItem extends AbstractNodeElement implements EdgeLayoutItem {
   private LinkedNodeList list = new LinkedNodeList();

   private Edge edge;

   EdgeListItem(Edge edgeRef, LayoutNode nr) {
      super(null, nr);
      edge = edgeRef;
   }

   @Override
   public final byte getType() {
      return 10;
   }

   @Override
   public final ListNode2 getFirstLayout() {
      return list.head;
   }

   @Override
   public final ListNode2 getLayout(Edge reference) {
      // Each call appends another entry, so repeated calls never throw here, unlike the
      // single-entry items.
      return list.addLast(reference);
   }

   @Override
   public final int getLayoutCount() {
      return list.size();
   }

   @Override
   public final Edge getPort() {
      return edge;
   }
}
