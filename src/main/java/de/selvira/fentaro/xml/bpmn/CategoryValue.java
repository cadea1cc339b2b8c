/*
 * Holds the id and value text of one category value. Groups refer to it by that id, and either
 * attribute is left out while null.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class CategoryValue {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String value;

	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
