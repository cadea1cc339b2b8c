/*
 * Holds a category for Simple XML: its id, its name and one categoryValue child.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Category of a group, with its one value; groups point at the value by id.
 */
@Element
public class Category {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Single child, so a second call replaces the first value; null writes the category with no
	 * value.
	 */
	@Element(required = false)
	private CategoryValue categoryValue;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategoryValue(CategoryValue categoryValue) {
		this.categoryValue = categoryValue;
	}
}
