/*
 * Maps a waypoint with two required integer coordinate attributes.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * One point of an edge (di:waypoint) in whole diagram units.
 */
@Element
public class Waypoint {

	/**
	 * Required and primitive, so both are always written, as 0 when never set.
	 */
	@Attribute
	private int x;

	@Attribute
	private int y;

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
