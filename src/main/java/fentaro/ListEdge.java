package fentaro;

import java.util.Iterator;

/**
 * Base class for edges.
 *
 */
abstract class ListEdge
{
  // Neighbour list
  Splice list=new Splice();

  // Returns a label for this element.
  abstract String describe();

  // Returns a string representation of the list.
  private String listString()
  {
    return list.toString();
  }

  // Get the list.
  private Splice getList()
  {
    return list;
  }

  /**
   * Only the two ends are compared. If both ends hold other, the head branch matches first and
   * other itself is returned.
   */
  final Arc getOpposite(final Arc other)
  {
    // An empty list has no opposite element.
    if (list.isEmpty())
    {
      throw new RuntimeException(
        "Cannot search for the opposite element if list is empty!");
    }
    else if (list.head.getOther(null).owner==other)
    {
      return list.tail.getOther(null).owner;
    }
    else if (list.tail.getOther(null).owner==other)
    {
      return list.head.getOther(null).owner;
    }
    else
    {
      throw new RuntimeException("Element "+other.toString()
        +" is not at one of the ends of the list "
        +list.toString()
        +"!");
    }
  }

  // Get first element of list representation.
  private Arc getFirstEnd()
  {
    return list.firstArc();
  }

  // Get second element of list representation.
  private Arc getSecondEnd()
  {
    return list.secondArc();
  }

  // Get end vertex given by index.
  final Arc getEnd(final int index)
  {
    // Any index other than 0, including negative values, selects the second end.
    if (index==0)
      return list.firstArc();
    else
      return list.secondArc();
  }

  // Return the end's index that corresponds to the given
  // node.
  final int getEndIndex(final Arc end, final int whatever_it_is)
  {
    // An unlinked list cannot be matched, so the caller's fallback index is returned unchanged.
    if (!list.isLinked())
    {
      // Return the given index.
      return whatever_it_is;
    }
    else if (list.firstArc()==end)
    {
      // The first end matches.
      return 0;
    }
    else if (list.secondArc()==end)
    {
      // The second end matches.
      return 1;
    }
    // Element is no end of the edge.
    throw new RuntimeException("Edge "+end.toString()
      +" not adjacent to the node"+this.toString()+"!");
  }

  // ////////////////////////////////////////////////////////////////////////
  //   shortcut removal interface
  // ////////////////////////////////////////////////////////////////////////

  // Detach the first end that is a shortcut and return its owner.
  private Arc findShortcutNode()
  {
    // Try shortcut removal to first end etc. until it succeeds.
    if (list.firstArc().isShortcut())
    {
      // Detaching changes the list. The first end wins when both ends are shortcuts.
      return list.firstLink().detach().owner;
    }
    else if (list.secondArc().isShortcut())
    {
      return list.secondLink().detach().owner;
    }
    else
    {
      return null;
    }
  }

  // Return if the edge is currently linked into a list.
  private boolean isLinked()
  {
    return list.isLinked();
  }

  // Find the given arc and return it.
  final LinkNode findLink(final Arc linkTo)
  {
    // Find the edge's container tag...
    return list.find(linkTo);
  }

  // Add this edge to the given edge as new list element.
  final LinkNode addLink(final Arc linkTo)
  {
    // Insert a new tag.
    final LinkNode n;
    // The node is kept so that the caller gets the link itself, not only the arc.
    list.head.insertBeside(null,(n=new LinkNode(linkTo,null)));
    return n;
  }

  // Put the arc at the first end of the list.
  final void addFirstArc(final Arc arc)
  {
    addLink(arc);
  }

  // Put the arc at the second end of the list.
  final void addLastArc(final Arc arc)
  {
    list.add(arc);
  }

  // The arc at the other end of the list than the given one.
  final Arc nextArc(final Arc arc)
  {
    return getOpposite(arc);
  }

  // Shortcut the n'th end (without check).
  private void shortcut(final int k)
  {
    final Arc n1;
    final ListEdge e;

    // Detach the requested end and find the edge it shortcuts to.
    if (k==0&&list.firstArc().hasShortcutEdge())
    {
      // The shortcut edge is looked up before detaching, because after the detach this end refers
      // to a different arc.
      e = list.firstArc().shortcutEdge(this);
      n1 = list.firstLink().detach(). owner ;
    }
    else if (k==1&&list.secondArc().hasShortcutEdge())
    {
      e = list.secondArc().shortcutEdge(this);
      
      n1 = list.secondLink().detach().owner;
    }
    else
    {
      // This is also thrown for any k other than 0 or 1.
      throw new RuntimeException("Couldn't find any Shortcut-Edge!");
    }

    // Get according second part of the content edge
    // and delete it.
    if (e.list.firstArc()==n1)
    {
      e.list.firstLink().detach();
    }
    else if (e.list.secondArc()==n1)
    {
      e.list.secondLink().detach();
    }
  }

  // Modify the reference of a given vertex.
  private void relink(final Arc toAdd, final Arc toDelete, final int whatend)
  {
    if (list.firstArc()==toDelete)
    {
      // If the edge is not linked, the given end decides
      // whether the vertex is added or looked up.
      if (!list.isLinked())
      {
        // For an unlinked edge, only end 0 adds a link. Any other value only looks the arc up.
        if (whatend==0)
          addLink(toAdd);
        else
          findLink(toAdd);
      }
      else
      {
        addLink(toAdd);
      }
    }
    // Second end matched.
    else if (list.secondArc()==toDelete)
    {
      findLink(toAdd);
    }
    else
    {
      // This is thrown when toDelete is at neither end of the list.
      throw new RuntimeException("Edge was not found!");
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  //   virtual methods to be implemented by subclasses
  // ////////////////////////////////////////////////////////////////////////

  // Remove the given neighbour node from the list.
  private void removeNode(final Arc toRemove)
  {
    // Try to remove and execute it.
    if (list.firstArc()==toRemove)
    {
      // The ends are checked first, so removing an end needs no iteration.
      list.firstLink().detach();
    }
    else if (list.secondArc()==toRemove)
    {
      list.secondLink().detach();
    }
    else
    {
      // Search the list for the element, then remove it.
      final Iterator i;
      // The condition advances the iterator and stops right after toRemove is returned, which
      // leaves it as the element that remove() detaches.
      for (
          i=list.iterator();
          i.hasNext()&&i.next()!=toRemove;
      )
      {
      }
      i.remove();
    }
  }

  // Returns the HalfEdge's / vertex's degree.
  abstract int getDegree();

  // Default implementation for undirectedness is false.
  boolean isDirected()
  {
    // Subclasses override this to report directed edges.
    return false;
  }

  // Creates a new EndVertex for the edge.
  abstract Vertex3 createEnd();

} // end of abstract class ListEdge
