/*
 * Gives one node's box a set of placement chains per side and records that node's loop edges.
 * NodeSequencer adds loop ends to these chains through the get...At accessors and later reads
 * their points back.
 */
package fentaro;

final class NodeSides implements NodeView2
{
	/**
	 * Creates a <code>NodeSides</code> instance for the specified node.
	 * @param nodeBox The bounds of the node.
	 */
	public NodeSides( Bounds4 nodeBox )
	{
		this.nodeBox = nodeBox;
		// three chains per side: source, target and bend (inverted)
		this.sides = new SpacingChain[ 12 ];
		this.sides[ 0 ] = new SidePlacement( nodeBox, 0, false );
		this.sides[ 1 ] = new SidePlacement( nodeBox, 0, false );
		this.sides[ 2 ] = new SidePlacement( nodeBox, 0, true );
		this.sides[ 3 ] = new SidePlacement( nodeBox, 1, false );
		this.sides[ 4 ] = new SidePlacement( nodeBox, 1, false );
		this.sides[ 5 ] = new SidePlacement( nodeBox, 1, true );
		this.sides[ 6 ] = new SidePlacement( nodeBox, 2, false );
		this.sides[ 7 ] = new SidePlacement( nodeBox, 2, false );
		this.sides[ 8 ] = new SidePlacement( nodeBox, 2, true );
		this.sides[ 9 ] = new SidePlacement( nodeBox, 3, false );
		this.sides[ 10] = new SidePlacement( nodeBox, 3, false );
		this.sides[ 11] = new SidePlacement( nodeBox, 3, true );
	}
	
	private Bounds4 nodeBox;
	private SpacingChain[] sides;
	private EdgeList nodes;

	@Override
	public final SpacingChain getSourceAt( int side )
	{
		// Any int side is reduced modulo 4 by (4+side)&3: side -1 maps to 3 and side 5 maps to 1.
		// The source chain sits at three times that value.
		return this.sides[ 3 * ( ( 4+side ) & 3 ) ];
	}
	
	@Override
	public final SpacingChain getBendAt( int side )
	{
		return this.sides[ 2 + ( 3 * ( ( 4+side ) & 3 ) ) ];
	}
	
	@Override
	public final SpacingChain getTargetAt( int side )
	{
		return this.sides[ 1 + ( 3 * ( ( 4+side ) & 3 ) ) ];
	}
	
	@Override
	public final double getXAt( int side )
	{
		// This view has no x value per side; every call throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final double getWeightAt( int side )
	{
		// Odd sides 1 and 3 report the box height and even sides the width; e.g. side 5 reduces to
		// 1 and returns the height.
		if ( ( ( 4+side ) & 3 & 1 ) == 1 )
			return this.nodeBox.getHeight();
		else
			return this.nodeBox.getWidth();
	}
	
	@Override
	public final int getDegreeAt( int side )
	{
		// Sums the lengths of the side's chains at 3*s, 3*s+1 and 3*s+2.
		side = 3 * ( ( 4+side ) & 3 );
		return this.sides[ side++ ].getLength() + this.sides[ side++ ].getLength() + this.sides[ side ].getLength();
	}
	
	@Override
	public final double getYAt( int side )
	{
		// Reports the largest thickness among the three chains of the side.
		side = 3 * ( ( 4+side ) & 3 );
		return Math.max(
			this.sides[ side++ ].getThickness(),
			Math.max(
				this.sides[ side++ ].getThickness(),
				this.sides[ side ].getThickness()
		));
	}
	
	@Override
	public final EdgeList getPorts()
	{
		// Null until the first addPort call.
		return this.nodes;
	}

	@Override
	public final ListNode2 getFirstEdge()
	{
		// A node without loops yields null instead of the head of an empty list.
		if ( this.nodes == null )
			return null;
		else
			return this.nodes.head;
	}

	@Override
	public final void addPort( Edge forEdge )
	{
		if ( this.nodes == null )
			this.nodes = new EdgeList();
		this.nodes.add( forEdge );
	}
}
