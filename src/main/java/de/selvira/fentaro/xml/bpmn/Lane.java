/*
 * Maps one BPMN lane element for Simple XML writing: optional id and name attributes plus an
 * inline run of flowNodeRef children, filled through the live list that getFlowNodeRef returns.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * One lane. Each flowNodeRef element holds, as text, the id of a flow node lying in the lane.
 */
@Element
public class Lane {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Inline, so each id becomes its own flowNodeRef element straight under the lane; while the
	 * list is null, nothing is written.
	 */
	@ElementList(required = false, inline = true, entry = "flowNodeRef")
	private List<String> flowNodeRef;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Created on first use; the live list is returned.
	public List<String> getFlowNodeRef() {
		if (flowNodeRef == null) {
			flowNodeRef = new ArrayList<String>();
		}
		return flowNodeRef;
	}
}
