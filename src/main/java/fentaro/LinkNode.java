/*
 * Two-sided link cell used to build chains of arcs; side 0 is left and any other side index is
 * right. Neighbours point back at this cell, so every rewiring also calls replaceNeighbor on the
 * cells around it to keep both directions consistent. Methods that take a neighbour argument act
 * on the side away from that neighbour and throw when it is not adjacent.
 */
package fentaro;

// Node of a circular chain of arcs; each node links a left and a right
// neighbour and carries the arc it belongs to.
final class LinkNode
{
   LinkNode left;
   @Nullable LinkNode right;
   Arc owner;

   LinkNode(Arc assign, LinkNode reference)
   {
      this.owner = assign;
      this.left = null;
      // Only this cell's right link is set; the referenced cell does not point back here.
      this.right = reference;
   }
   private Arc getOwner()
   {
      return this.owner;
   }
   final LinkNode getOther(LinkNode e)
   {
      if(e == this.left)
         return this.right;
      else if(e == this.right)
         return this.left;
      else
         throw new RuntimeException("Link not known!");
   }
   private LinkNode getSide(int index)
   {
      if(index == 0)
         return this.left;
      else
         return this.right;
   }
   final void setSide(int index, LinkNode node)
   {
      if(index == 0)
         this.left = node;
      else this.right = node;
   }
   final void replaceNeighbor(LinkNode oldnode, LinkNode newnode)
   {
      if(oldnode == this.left)
         this.left = newnode;
      else if(oldnode == this.right)
         this.right = newnode;
      else
         throw new RuntimeException("Link not known!");
   }
   private int sideOf(LinkNode node)
   {
      if(node == this.left)
         return 0;
      else if(node == this.right)
         return 1;
      else
         throw new RuntimeException("Element not adjacent to this " +
            "element!");
   }
   final LinkNode detach()
   {
      // The null checks let an end cell of an open chain detach. Its neighbours end up linked to
      // each other, or to null.
      if(this.left != null)
         this.left.replaceNeighbor(this, this.right);
      if(this.right != null)
         this.right.replaceNeighbor(this, this.left);
      this.left = null;
      this.right = null;
      return this;
   }
   final void insertBeside(LinkNode neighbor, LinkNode insert)
   {
      // The new cell goes on the side opposite neighbor, between this cell and its old cell on
      // that side, which must not be null.
      if(neighbor == this.left)
      {
         this.right.replaceNeighbor(this, insert);
         insert.setSide(1, this.right);
         this.right = insert;
         insert.setSide(0, this);
      }
      else if(neighbor == this.right)
      {
         this.left.replaceNeighbor(this, insert);
         insert.setSide(0, this.left);
         this.left = insert;
         insert.setSide(1, this);
      }
      else
         throw new RuntimeException("Link not known!");
   }
   final void splice(LinkNode neighbor, Splice spl)
   {
      // Nothing happens for an empty splice. Otherwise the outer cell's link to this cell is
      // pointed at spl's first end, and this cell links to spl's second end. spl learns its new
      // outer cells through setFirst and setSecond before finish runs.
      if(!spl.isEmpty())
      {
         if(neighbor == this.left)
         {
            this.right.replaceNeighbor(this, spl.firstEnd());
            spl.setFirst(right);
            this.right = spl.secondEnd();
            spl.setSecond(this);
         }
         else if(neighbor == this.right)
         {
            this.left.replaceNeighbor(this, spl.firstEnd());
            spl.setFirst(this.left);
            this.left = spl.secondEnd();
            spl.setSecond(this);
         }
         else
            throw new RuntimeException("Link not known!");      
         spl.finish();
      }
   }
   private LinkNode insertOnSide(int index, LinkNode address)
   {
      LinkNode circle;
      if(index == 0)
         circle = this.left;
      else circle = this.right;
      address.setSide(index, circle);
      // index ^ 1 turns 0 into 1 and 1 into 0, so the new cell faces this cell on the other side;
      // e.g. index 0 gives address.left = old left and address.right = this.
      address.setSide(index ^ 1, this);
      circle.replaceNeighbor(this, address);
      this.setSide(index, address);
      return address;
   }
   private LinkNode addOnSide(int index, Arc content)
   {
      LinkNode link = new LinkNode(content, null);
      LinkNode target;
      if(index == 0)
         target = this.left;
      else target = this.right;
      link.setSide(index, target);
      link.setSide(index ^ 1, this);
      target.replaceNeighbor(this, link);
      this.setSide(index, link);
      return link;
   }
}
