package fentaro;

/**
 * Second name of {@link NodeCursor}; the node cursors of the graph and of node lists are both.
 */
public interface NodeIterator extends NodeCursor {
}
// EOF
