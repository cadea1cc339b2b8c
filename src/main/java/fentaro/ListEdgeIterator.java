package fentaro;

import java.util.Iterator;

//
// An edge list iterator.
//
final class ListEdgeIterator implements Iterator
{
  // Link stepwise iteration.
  LinkNode next,previous;

  final Splice list;

  //
  // Construct an iterator on the given Splice.
  //
  ListEdgeIterator(final Splice theList)
  {
    super();
    // Initialize the list.
    list=theList;

    // Initialize iterator'd iteration interfaces for "before the start".
    next=list.head;
    // Before the first step, previous is null, so head.getOther(null) yields the first link.
    previous=null;
  }

  //
  // Check if further objects have to be iterated.
  //
  @Override
  public final boolean hasNext()
  {
    // if the next element refers further than to the inverted access,
    // there are more items.
    return (next.getOther(previous)!=list.tail);
  }

  //
  // Return the next object. 
  //
  @Override
  public final Object next()
  {
    // Save the current node.
    final LinkNode current=next;

    // Go to the next node as provided by current's getOther method.
    next=next.getOther(previous);

    // Also remember the previous node.
    previous=current;

    // Obtain current holder object reference and return it.
    return next.owner;
  }

  //
  // Step back one link and detach the element last returned.
  //
  @Override
  public final void remove()
  {
    // Calling remove before next leaves previous null and throws NullPointerException.
    final LinkNode current=previous;
    // This steps back one link. Next becomes the link before the returned one and previous the
    // link before that, so a later next() continues after the removed element.
    previous=previous.getOther(next);
    next=current;
    // Detach the link that was last returned.
    next.getOther(previous).detach();
  } // end of remove()
} // end of ListEdgeIterator.
