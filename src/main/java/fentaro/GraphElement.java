package fentaro;

/**
 * GraphElement
 * <p>
 * This abstract class is prototype for Graph-Elements.
 * It belongs to a source graph and declares the methods
 * that give iterators over its connectivity.
 *
 */
abstract class GraphElement
{
  // The source graph of this element.
  Graph source;

  // Resets the element.
  protected abstract void clear();

  // Default constructor leaves source field empty.
  GraphElement()
  {
    super();
    // Null marks an element that belongs to no graph yet.
    source=null;
  }

  // Construct an empty element of the given source graph.
  GraphElement(final Graph theSource)
  {
    super();
    source=theSource;
  }

  // There was no reason to make this setter public.
  private void setSource(final Graph theSource)
  {
    // Make this Object belong to theSource.
    source=theSource;
  }

  //
  // Abstract methods to be implemented by extending objects :
  //
  // iterate      creates an Iterator for the given node
  // iterator2    creates an Iterator over the element
  //
  abstract java.util.Iterator iterate(Node2 who);

  /**
   * Both iterators are raw types, so callers must cast each element they receive.
   */
  abstract java.util.Iterator regionIterator();

}
