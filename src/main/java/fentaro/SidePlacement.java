package fentaro;

/**
 * Maps a position along one box side to a point. The box is read at each call, so moving the box
 * moves every point.
 */
final class SidePlacement extends SpacingChain
{
	/**
	 * Creates a placement for one side of a node.
	 * <br>
	 * @param nodeBox The bounds of the node.
	 * @param side The node side handled by this instance, from 0 to 3.
	 * @param inverted <code>true</code> if positions run in the opposite direction
	 * along the side; <code>false</code> otherwise.
	 */
	public SidePlacement( Bounds4 nodeBox, int side, boolean inverted )
	{
		this.nodeBox = nodeBox;
		this.side = side;
		this.inverted = inverted;
	}
	
	/**
	 * The node side handled by this instance, from 0 to 3.
	 */
	protected int side;

	/**
	 * <code>true</code> if positions run in the opposite direction along the side;
	 * <code>false</code> otherwise.
	 */
	protected boolean inverted;
	
	protected Bounds4 nodeBox;
	
	/**
	 * Returns the x-offset from the node center for the given position along this side.
	 * <br>
	 * @param y The position along the side.
	 * @return The x-offset relative to the node center.
	 */
	@Override
	public final double offsetX( double y )
	{
		// Sides 0 and 2 vary x at a fixed y. Inverted chains measure position from the opposite
		// corner.
		if ( this.inverted )
		{
			switch ( this.side )
			{
				case 0	: return ( this.nodeBox.getWidth() * 0.5d ) - y;
				case 1	: return ( this.nodeBox.getWidth() * 0.5d ) + 0.0d;
				case 2	: return ( this.nodeBox.getWidth() * -0.5d ) + y;
				case 3	: return ( this.nodeBox.getWidth() * -0.5d ) - 0.0d;
			}
		}
		else
		{
			switch ( this.side )
			{
				// Non-inverted positions start at a corner: side 0 from the minimum x, side 2 from
				// the maximum x. For example, width 40, side 0, position 10 gives offset -10, and
				// inverted gives +10.
				case 0	: return ( this.nodeBox.getWidth() * -0.5d ) + y;
				case 1	: return ( this.nodeBox.getWidth() * 0.5d ) + 0.0d;
				case 2	: return ( this.nodeBox.getWidth() * 0.5d ) - y;
				case 3	: return ( this.nodeBox.getWidth() * -0.5d ) - 0.0d;
			}
		}
		// Reached only for a side outside 0..3.
		throw new RuntimeException( "Cannot be!" );
	}

	/**
	 * Returns the y-offset from the node center for the given position along this side.
	 * <br>
	 * @param x The position along the side.
	 * @return The y-offset relative to the node center.
	 */
	@Override
	public final double offsetY( double x )
	{
		if ( this.inverted )
		{
			switch ( this.side )
			{
				case 0	: return ( this.nodeBox.getHeight() * -0.5d ) - 0.0d;
				case 1	: return ( this.nodeBox.getHeight() * 0.5d ) - x;
				case 2	: return ( this.nodeBox.getHeight() * 0.5d ) + 0.0d;
				case 3	: return ( this.nodeBox.getHeight() * -0.5d ) + x;
			}
		}
		else
		{
			// Side 1 runs from the minimum y, side 3 from the maximum y. Sides 0 and 2 sit at
			// -height/2 and +height/2.
			switch ( this.side )
			{
				case 0	: return ( this.nodeBox.getHeight() * -0.5d ) - 0.0d;
				case 1	: return ( this.nodeBox.getHeight() * -0.5d ) + x;
				case 2	: return ( this.nodeBox.getHeight() * 0.5d ) + 0.0d;
				case 3	: return ( this.nodeBox.getHeight() * 0.5d ) - x;
			}
		}
		throw new RuntimeException( "Cannot be!" );
	}

	@Override
	public final Point getPoint( double position )
	{
		// The box center plus the offsets. With box (0,0,40,20), side 0 and position 10, the point
		// is (10,0).
		return new Point(
			this.nodeBox.getX() + this.nodeBox.getWidth() * 0.5d + this.offsetX( position ),
			this.nodeBox.getY() + this.nodeBox.getHeight() * 0.5d + this.offsetY( position )
		);
	}
}
