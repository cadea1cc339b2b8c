/*
 * Holds the drawing data of one connector for Simple XML. The caller sets the ids of the flow and
 * of its two ends, then appends points to the live list from getWaypoint. That list's order is the
 * order in which the points are written.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Edge of one connector: the id of the flow it draws, the ids of the elements at its ends and its
 * points as di:waypoint entries, in drawing order.
 */
@Element
public class BPMNEdge {

	@Attribute(required = false)
	private String id;

	/**
	 * Id of the flow that this edge draws. The plane matches edge and model element through this
	 * text only.
	 */
	@Attribute(required = false)
	private String bpmnElement;

	/**
	 * Ids of the shapes' model elements at each end; null leaves the attribute out.
	 */
	@Attribute(required = false)
	private String sourceElement;

	@Attribute(required = false)
	private String targetElement;

	/**
	 * Inline with the di prefix, so each point is a di:waypoint child with no wrapper. The prefix
	 * has to be declared on an enclosing element.
	 */
	@ElementList(required = false, inline = true, entry = "di:waypoint")
	private List<Waypoint> waypoint;

	public void setId(String id) {
		this.id = id;
	}

	public void setBpmnElement(String bpmnElement) {
		this.bpmnElement = bpmnElement;
	}

	public void setSourceElement(String sourceElement) {
		this.sourceElement = sourceElement;
	}

	public void setTargetElement(String targetElement) {
		this.targetElement = targetElement;
	}

	// Created on first use; the live list is returned.
	public List<Waypoint> getWaypoint() {
		if (waypoint == null) {
			waypoint = new ArrayList<Waypoint>();
		}
		return waypoint;
	}
}
