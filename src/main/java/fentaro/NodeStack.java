package fentaro;

/**
 * This class is used for sweep algorithm when traversing
 * the interval tree using a stack.
 */

// A non thread safe stack class
final 
class NodeStack
{
  // The number of items and the top of the stack
  int size = 0;
  private StackNode top = null;

  /**
   *  Initializes an empty stack.
   */

  public NodeStack() { }

  /**
   *  Put the stack node on top of the stack.
   */

  public
  final
  void push(SweepNode item)
  {
    StackNode t = top;
    // The new node links to the previous top; size counts pushes minus pops.
    top = new StackNode(item);
    top.next = t;
    size++;
  }

  /**
   * Removes the top node of the stack.
   */

  public
  final
  SweepNode pop()
  {
    // Save the item of the top of stack, remove the top
    // pointer and returns the popped item.
    StackNode t = top;
    // The stack must not be empty: with no items, top is null and this throws
    // NullPointerException.
    top = t.next;
    size--;
    return t.item;
  }

  /**
   *  Returns true if the stack is empty.
   */

  private
  boolean
  isEmpty()
  {
    return size > 0 ? false : true;
  }

}
