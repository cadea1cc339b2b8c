/*
 * Layout element with type code 8 that holds a node, an edge and at most one layout entry. The
 * first getLayout call builds the entry in a fresh LinkedNodeList; a second call throws
 * UnsupportedOperationException.
 */
package fentaro;

final class PortEdgeLayoutItem extends AbstractNodeElement
        implements EdgeLayoutItem {
   ListNode2 layout;

   private Node2 node;

   private Edge edge;

   PortEdgeLayoutItem(Edge edgeRef, Node2 graph, LayoutNode record) {
      super(null, record);
      edge = edgeRef;
      node = graph;
   }

   @Override
   public final byte getType() {
      return 8;
   }

   @Override
   public final ListNode2 getFirstLayout() {
      return layout;
   }

   @Override
   public final ListNode2 getLayout(Edge pointRef) {
      // The layout field alone drives getFirstLayout and getLayoutCount, so the count can only be
      // 0 or 1.
      if (layout == null) {
         LinkedNodeList list = new LinkedNodeList();
         layout = list.addLast(pointRef);
         return layout;
      }

      throw new UnsupportedOperationException();
   }

   @Override
   public final int getLayoutCount() {
      if (layout != null) {
         return 1;
      }
      return 0;
   }

   @Override
   public final Node2 getSource() {
      return node;
   }

   @Override
   public final Edge getPort() {
      return edge;
   }
}
