/*
 * Holds one data input for Simple XML: id, name and collection flag, each left out while null.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class DataInput {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	// Written as the schema's isCollection attribute, kept as text ("true"/"false").
	@Attribute(required = false)
	private String isCollection;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Fills isCollection; passing null removes the attribute again.
	 */
	public void setCollection(String isCollection) {
		this.isCollection = isCollection;
	}
}
