/*
 * Binds a group element that carries only two optional attributes: its id and the raw text of its
 * category value reference.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class Group {

	@Attribute(required = false)
	private String categoryValueRef;

	@Attribute(required = false)
	private String id;

	public void setCategoryValueRef(String categoryValueRef) {
		this.categoryValueRef = categoryValueRef;
	}

	public String getCategoryValueRef() {
		return categoryValueRef;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
