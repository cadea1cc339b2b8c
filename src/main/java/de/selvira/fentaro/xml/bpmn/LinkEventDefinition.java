/*
 * Link event definition element that adds only an optional name attribute to what EventDefinition
 * carries.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Link event definition; the name pairs a throwing link with its catching one.
 */
@Element
public class LinkEventDefinition extends EventDefinition {

	/**
	 * Left out of the output while null.
	 */
	@Attribute(required = false)
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
