package fentaro;

//-----------------------------------------------------------------------------------
// Wrapper is a local object used to pair labels, nodes and edge lines.
//-----------------------------------------------------------------------------------
final class Wrapper implements Shape2 {

   /**
    * A free wrapper's value is a Node2 when it is paired with a node wrapper.
    */
   static final byte KIND_FREE  = 0;
   
   /**
    * In pairing, a fixed wrapper is handled as an edge line: value is an Edge and parent a Line3.
    */
   static final byte KIND_FIXED = 1;

   //--- Wrapper holding a cell
   static final byte KIND_NODE  = 2;


   //--- The Wrapper content: allow any kind of object
   Object   value;

   //--- The current assigned cell
   Cell     node;

   //--- A parent Shape2, used for the bounds
   Shape2   parent;

   //--- Wrapper type: see the above constants
   byte     kind;


   //--- Builds a new Wrapper with the given value, parent and kind.
   //--- The node is initialized to null
   Wrapper(Object obj, Shape2 par, byte k) {
      value = obj;
      parent = par;
      kind = k;
      node = null;
   }


   //--- Builds a new Wrapper with the given value and cell.
   //--- The parent is taken from the cell, the kind is KIND_NODE.
   Wrapper(Object obj, Cell n) {
      // n must not be null, because the parent is taken from its outline.
      value = obj;
      node = n;
      parent = n.outline();
      kind = KIND_NODE;
   }


   //--- The Wrapper content
   private Object private_getValue() {
      return value;
   }

   //--- The Wrapper parent shape
   private Shape2 private_getParent() {
      return parent;
   }

   //--- The kind of Wrapper
   private byte private_getKind() {
      return kind;
   }

   //--- The attached cell
   private Cell private_getNode() {
      return node;
   }

   //--- Returns the bounds of the parent shape
   @Override
   public final Bounds3 getBounds() {
      // Requires a non-null parent; the first constructor accepts any parent passed in.
      return parent.getBounds();
   }
   
   
}
