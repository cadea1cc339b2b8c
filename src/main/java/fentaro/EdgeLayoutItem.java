/*
 * Node-view contract for elements that hold layout entries and accept nodes, depths and bends.
 */
package fentaro;

interface EdgeLayoutItem extends NodeView {
   void add(Node3 node);

   void addAt(int depth);

   void addNode(Node2 node);

   void addBend(LayoutNode record);

   ListNode2 getLayout(Edge edgeRef);

   void setLayout(ListNode2 layout);
}
