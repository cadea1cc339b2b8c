/*
 * Holds the position and size of one shape, written by Simple XML as four integer attributes.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Bounds of a shape (dc:Bounds) in whole diagram units.
 */
@Element
public class Bounds {

	/**
	 * Required primitive ints, so all four are always written; one never set comes out as 0.
	 */
	@Attribute
	private int x;

	@Attribute
	private int y;

	@Attribute
	private int width;

	@Attribute
	private int height;

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
