/*
 * Holds an association's optional id and its two references for Simple XML. @Order writes
 * sourceRef before targetRef whatever order the setters ran in, and a null reference leaves its
 * element out.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Common part of the data input and output associations (tDataAssociation). In the BPMN schema
 * sourceRef and targetRef are child elements holding the referenced ids, not attributes.
 */
@Order(elements = { "sourceRef", "targetRef" })
public abstract class DataAssociation {

	@Attribute(required = false)
	private String id;

	// A String under @Element is written as a child whose text is the id, like
	// <sourceRef>id</sourceRef>.
	@Element(required = false)
	private String sourceRef;

	@Element(required = false)
	private String targetRef;

	public void setId(String id) {
		this.id = id;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}
}
