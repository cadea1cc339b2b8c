/*
 * Plain holder of one column's state; all its fields are public and are written directly by the
 * layout code.
 */
package fentaro;

/**
 * One column of a wrapped layout: its index, its border x, the offset it is moved by, the bounds
 * of its content (empty, i.e. negative size, until something is added), its nodes, the edge
 * blocks crossing into it and its edge events.
 */
public class Column2
{
	public int index;
	public double x;
	public double offsetX;
	public double offsetY;
	/**
	 * bounds refers to this same object, so reassigning box later leaves bounds on the old
	 * rectangle.
	 */
	public Rectangle3 box = new Rectangle3(0d, 0d, -1d, -1d);
	// the same rectangle as box
	public Rectangle3 bounds = box;
	public LinkedNodeList nodes = new LinkedNodeList();
	// null while no block has been assigned
	public LinkedNodeList blocks;
	public LinkedNodeList events = new LinkedNodeList();
}
