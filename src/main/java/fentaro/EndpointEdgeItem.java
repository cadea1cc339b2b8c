/*
 * Layout element that pairs a node with an edge under type code 3; getSource and getPort return
 * them, and both fields stay writable within the package.
 */
package fentaro;

final class EndpointEdgeItem extends AbstractNodeElement
        implements EdgeLayoutItem {
   Node2 node;
   Edge edge;

   EndpointEdgeItem(Node2 owner, Edge edgeRef, LayoutNode node2) {
      super(null, node2);
      node = owner;
      edge = edgeRef;
   }

   @Override
   public final byte getType() {
      return 3;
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
