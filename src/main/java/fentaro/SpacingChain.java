/*
 * Each chain collects edges in an EdgeList, at the end or at the front, and counts out positions
 * along the side from a cursor. setOffset resets the cursor, and every getTotal or getPosition
 * returns it and moves it on by one spacing. getOffset and getThickness come from the edge count,
 * not from how many positions were handed out.
 */
package fentaro;

/**
 * The edge ends placed in a row along one node side. The edges are spread at equal spacing
 * starting at the offset; each getTotal (or getPosition) hands out the next position. getOffset
 * gives where the row ends, so a chain set to it continues the row of this one. Subclasses map a
 * position along the side to an offset from the node center (offsetX, offsetY) and to a point.
 */
abstract class SpacingChain
{
	private final EdgeList edges = new EdgeList();
	private double spacing;
	private double offset;
	private double next;

	public abstract double offsetX( double position );

	public abstract double offsetY( double position );

	public abstract Point getPoint( double position );

	// the point at the position, relative to the node center
	public final Point pointAt( double position )
	{
		return new Point( offsetX( position ), offsetY( position ) );
	}

	public final void addEdge( Edge edge )
	{
		this.edges.addLast( edge );
	}

	public final void insertEdge( Edge edge )
	{
		this.edges.addFirst( edge );
	}

	public final EdgeList edgeList()
	{
		return this.edges;
	}

	public final int size()
	{
		return this.edges.size();
	}

	public final int getLength()
	{
		return this.edges.size();
	}

	// the length of the side this row takes
	public final double getThickness()
	{
		// Example: 3 edges at spacing 10 take 30.
		return this.edges.size() * this.spacing;
	}

	public final void setSpacing( double spacing )
	{
		this.spacing = spacing;
	}

	public final void setOffset( double offset )
	{
		this.offset = offset;
		// Resetting next restarts the handout, so calling setOffset again hands out the first
		// position again.
		this.next = offset;
	}

	public final double getOffset()
	{
		// Example: offset 5, 3 edges and spacing 10 give 35, where a following chain would start.
		return this.offset + this.edges.size() * this.spacing;
	}

	// the next position of the row
	public final double getTotal()
	{
		// Example: offset 5 and spacing 10 give 5, 15, 25 on successive calls; calls beyond the
		// edge count go on past getOffset.
		double position = this.next;
		this.next += this.spacing;
		return position;
	}

	public final double getPosition()
	{
		return getTotal();
	}
}
