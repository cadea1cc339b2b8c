/*
 * Maps a sequenceFlow element as four optional text attributes; sourceRef and targetRef are
 * written as given and are not resolved against the nodes of the process.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Sequence flow inside a process. sourceRef and targetRef hold the ids of its two ends as text.
 */
@Element
public class SequenceFlow {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Each null field here leaves its attribute out of the element.
	 */
	@Attribute(required = false)
	private String sourceRef;

	@Attribute(required = false)
	private String targetRef;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}
}
