/*
 * Maps an outputDataItem element whose only content is the optional isCollection attribute.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class OutputDataItem {

	/**
	 * Kept as text rather than a boolean.
	 */
	@Attribute(required = false)
	private String isCollection;

	/**
	 * Null leaves the attribute out.
	 */
	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}
}
