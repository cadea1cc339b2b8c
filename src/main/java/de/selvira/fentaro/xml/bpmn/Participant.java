/*
 * Maps a participant element: id, name and processRef as optional attributes and zero or more
 * participantMultiplicity children, which are appended through the live list that
 * getParticipantMultiplicity returns.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Participant of the collaboration. processRef holds the id of its process as text.
 */
@Element
public class Participant {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Written exactly as set; when it is null, the attribute is omitted.
	 */
	@Attribute(required = false)
	private String processRef;

	/**
	 * Inline, so each entry is written as its own participantMultiplicity element straight under
	 * the participant.
	 */
	@ElementList(required = false, inline = true, entry = "participantMultiplicity")
	private List<ParticipantMultiplicity> participantMultiplicity;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProcessRef(String processRef) {
		this.processRef = processRef;
	}

	// Created on first use; the live list is returned.
	public List<ParticipantMultiplicity> getParticipantMultiplicity() {
		if (participantMultiplicity == null) {
			participantMultiplicity = new ArrayList<ParticipantMultiplicity>();
		}
		return participantMultiplicity;
	}
}
