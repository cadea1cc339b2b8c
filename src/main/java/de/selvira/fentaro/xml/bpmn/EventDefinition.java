/*
 * Supplies the optional id attribute that every event definition kind inherits.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;

/**
 * Common part of the event definitions (tEventDefinition): only the id. Each kind is its own
 * subclass so that it is written under its own element name.
 */
public abstract class EventDefinition {

	/**
	 * Null leaves the id attribute out; no subclass shown here adds any other data besides
	 * ConditionalEventDefinition.
	 */
	@Attribute(required = false)
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
