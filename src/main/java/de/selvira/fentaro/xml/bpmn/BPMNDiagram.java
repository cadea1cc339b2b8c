/*
 * Holds the id, name and planes of one diagram for Simple XML. The caller sets the attributes and
 * adds planes to the live list that getBpmnPlane returns.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Diagram interchange root of one diagram. The plane entries carry the bpmndi prefix declared on
 * Definitions.
 */
@Element
public class BPMNDiagram {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Inline, so each plane is written directly under the diagram as a bpmndi:BPMNPlane element.
	 * An empty list writes no plane.
	 */
	@ElementList(required = false, inline = true, entry = "bpmndi:BPMNPlane")
	private List<BPMNPlane> bpmnPlane;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Created on first use; the live list is returned.
	public List<BPMNPlane> getBpmnPlane() {
		if (bpmnPlane == null) {
			bpmnPlane = new ArrayList<BPMNPlane>();
		}
		return bpmnPlane;
	}
}
