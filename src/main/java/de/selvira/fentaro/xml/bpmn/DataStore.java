/*
 * Holds a data store for Simple XML: id, name and unlimited flag, each left out while null.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class DataStore {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	// Kept as text ("true"/"false").
	@Attribute(required = false)
	private String isUnlimited;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The text is written unchanged, so a caller can pass any string.
	 */
	public void setIsUnlimited(String isUnlimited) {
		this.isUnlimited = isUnlimited;
	}
}
