/*
 * Holds one diagram plane for Simple XML. Callers add shapes and edges to the two live lists, and
 * each entry is written inline under the plane with the bpmndi prefix.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Plane of a diagram: one shape per drawn node and one edge per drawn connector. bpmnElement holds
 * the id of the collaboration it shows. Shapes are written before edges.
 */
@Element
public class BPMNPlane {

	@Attribute(required = false)
	private String id;

	/**
	 * Refers to the collaboration by id text, so it has to equal the id given to
	 * Collaboration.setId.
	 */
	@Attribute(required = false)
	private String bpmnElement;

	/**
	 * Each shape becomes a bpmndi:BPMNShape child with no wrapper element; an empty list writes
	 * none.
	 */
	@ElementList(required = false, inline = true, entry = "bpmndi:BPMNShape")
	private List<BPMNShape> bpmnShape;

	/**
	 * Each edge becomes a bpmndi:BPMNEdge child; because edges are a separate list, adding an edge
	 * before a shape does not move it ahead of the shapes.
	 */
	@ElementList(required = false, inline = true, entry = "bpmndi:BPMNEdge")
	private List<BPMNEdge> bpmnEdge;

	public void setId(String id) {
		this.id = id;
	}

	public void setBpmnElement(String bpmnElement) {
		this.bpmnElement = bpmnElement;
	}

	// Created on first use; the live list is returned. getBpmnEdge works the same way.
	public List<BPMNShape> getBpmnShape() {
		if (bpmnShape == null) {
			bpmnShape = new ArrayList<BPMNShape>();
		}
		return bpmnShape;
	}

	public List<BPMNEdge> getBpmnEdge() {
		if (bpmnEdge == null) {
			bpmnEdge = new ArrayList<BPMNEdge>();
		}
		return bpmnEdge;
	}
}
