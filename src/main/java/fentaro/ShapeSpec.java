/*
 * Holds a shape's name, kind, position, size and labels. shortName and longName fall back to name
 * when they are given as null, so a null pair with the name "A" stores "A" for both.
 */
package fentaro;

final class ShapeSpec extends Object {
	protected int index;
	protected String name;
	protected String kind;
	protected float posX;
	protected float posY;
	protected float sizeW;
	protected float sizeH;
	protected String caption = null;
	protected String shortName = null;
	protected String longName = null;
	
	protected ShapeSpec(String name, String kind, float posX, float posY, float sizeW, float sizeH, String caption, String shortName, String longName) {
		this.name = name;
		this.kind = kind;
		this.posX = posX;
		this.posY = posY;
		this.sizeW = sizeW;
		this.sizeH = sizeH;
		this.caption = caption;
		this.shortName = (shortName == null) ? name : shortName;
		this.longName = (longName == null) ? name : longName;
	}
	
	
}
