/*
 * Binds an input data item element whose only content is an optional isCollection attribute, kept
 * as raw text.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class InputDataItem {
	
    @Attribute(required = false)
    private String isCollection;

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public String getIsCollection() {
		return isCollection;
	}

}
