/*
 * Holds the data of one drawn node for Simple XML: attributes set through plain setters plus one
 * dc:Bounds child. Any value left null is omitted.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Shape of one node: the id of the model element it draws and its bounds (dc:Bounds). Pools and
 * lanes also carry the horizontal and expanded flags, kept as text.
 */
@Element
public class BPMNShape {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String bpmnElement;

	/**
	 * Left null for ordinary nodes so that no attribute is written; pools and lanes pass "true" or
	 * "false".
	 */
	@Attribute(required = false)
	private String isHorizontal;

	@Attribute(required = false)
	private String isExpanded;

	/**
	 * Written as a dc:Bounds child; a later setBounds call replaces the earlier box.
	 */
	@Element(required = false, name = "dc:Bounds")
	private Bounds bounds;

	public void setId(String id) {
		this.id = id;
	}

	public void setBpmnElement(String bpmnElement) {
		this.bpmnElement = bpmnElement;
	}

	public void setIsHorizontal(String isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public void setIsExpanded(String isExpanded) {
		this.isExpanded = isExpanded;
	}

	public void setBounds(Bounds bounds) {
		this.bounds = bounds;
	}
}
