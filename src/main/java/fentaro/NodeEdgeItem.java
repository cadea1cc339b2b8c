/*
 * Layout element that pairs a node with an edge under type code 2; getSource and getPort return
 * them, and both fields stay writable within the package.
 */
package fentaro;

final class NodeEdgeItem extends AbstractNodeElement implements EdgeLayoutItem {
   Node2 node;
   Edge edge;

   NodeEdgeItem(Node2 owner, Edge edgeRef, LayoutNode record) {
      super(null, record);
      node = owner;
      edge = edgeRef;
   }

   @Override
   public final byte getType() {
      return 2;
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
