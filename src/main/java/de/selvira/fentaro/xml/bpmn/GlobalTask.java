/*
 * Holds the id and name of a global task for Simple XML; both are optional attributes.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Global task that a call activity calls by id; also the base of the typed global tasks, as in the
 * BPMN schema.
 */
@Element
public class GlobalTask {

	/**
	 * CallActivity.setCalledElement has to receive this same text for the call to point here.
	 */
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
