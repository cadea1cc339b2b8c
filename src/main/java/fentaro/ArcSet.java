/*
 * Keeps a list of helper nodes and a map that binds each helper to the original edge it was
 * created for.
 */
package fentaro;

public final class ArcSet {
   final NodeList nodes = new NodeList();
   final NodeMap bindings = Containers.newObjectMap();

   private void register(Node2 node, Edge edge) {
      this.nodes.add(node);
      this.bindings.set(node, edge);
   }

   private NodeList getNodes() {
      return this.nodes;
   }

   private Edge getBinding(Node2 node) {
      return (Edge)this.bindings.get(node);
   }
}
