/*
 * Adapts a Dimension to Shape2 by building its Bounds3 once, in the constructor, from the
 * dimension's x, y, width and height.
 */
package fentaro;

final class BoundsHolder implements Shape2
{
	public Dimension rect;
	private Bounds3 bounds;
	
	BoundsHolder(Dimension r)
	{
		this.rect = r;
		this.bounds = new Bounds3(r.x, r.y, r.width, r.height);
	}
	
	@Override
	public final Bounds3 getBounds()
	{
		return this.bounds;
	}
}
