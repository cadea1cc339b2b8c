/*
 * Wraps a GraphRemover to hide or restore whole partitions of a graph. Membership is decided by
 * inPartition, which compares the reader's value for a node with an id using equals, a null value
 * matching only a null id. Each bulk method copies the current node list, hidden or shown, and
 * walks the copy, because removing or restoring nodes changes the list being walked. repartition
 * hides everything outside the partition and then restores the partition's hidden nodes, leaving
 * exactly that partition visible.
 */
package fentaro;

/**
 * Hides and restores the nodes of a graph by partition. The partition of a node is the value the
 * reader gives for it (e.g. a component or block number). Hidden nodes take their edges along; a
 * restored node gets back those of its edges whose other end is in the graph. flushBuffers puts
 * everything back.
 */
public final class PartitionedGraphRemover
{
	private final Graph graph;
	private final PropertyReader partitions;
	private final GraphRemover remover;

	public PartitionedGraphRemover( Graph graph, PropertyReader partitions )
	{
		this.graph = graph;
		this.partitions = partitions;
		this.remover = new GraphRemover( graph );
	}

	private boolean inPartition( Node2 v, Object id )
	{
		Object value = this.partitions.getValue( v );
		// Example: a value Integer 3 matches the id Integer 3 but not Long 3, since equals also
		// checks the type.
		return value == null ? id == null : value.equals( id );
	}

	/** Hides every node of the graph. */
	public final void bufferAllNodes()
	{
		this.remover.removeAllNodes();
	}

	/** Puts back the hidden nodes of the partition. */
	public final void bufferGroup( Object id )
	{
		NodeList hidden = new NodeList( this.remover.nodes.cursor() );
		for (ListNode2 c = hidden.head; c != null; c = c.next)
		{
			Node2 v = (Node2) c.value;
			if (inPartition( v, id ))
				this.remover.restoreNode( v, true );
		}
	}

	/** Hides the nodes of the partition. */
	public final void flushGroup( Object id )
	{
		NodeList shown = new NodeList( this.graph.nodes.cursor() );
		for (ListNode2 c = shown.head; c != null; c = c.next)
		{
			Node2 v = (Node2) c.value;
			if (inPartition( v, id ))
				this.remover.removeNode( v );
		}
	}

	/** Leaves only the nodes of the partition in the graph. */
	public final void repartition( Object id )
	{
		NodeList shown = new NodeList( this.graph.nodes.cursor() );
		for (ListNode2 c = shown.head; c != null; c = c.next)
		{
			Node2 v = (Node2) c.value;
			if (!inPartition( v, id ))
				this.remover.removeNode( v );
		}
		// Restoring afterwards brings back partition nodes hidden by earlier calls, so the result
		// does not depend on what was hidden before.
		bufferGroup( id );
	}

	/** Puts back all hidden nodes and edges. */
	public final void flushBuffers()
	{
		this.remover.unhideAll();
	}
}
