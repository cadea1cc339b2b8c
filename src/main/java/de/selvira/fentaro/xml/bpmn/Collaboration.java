/*
 * Holds the single collaboration element for Simple XML. Callers add participants and message
 * flows to the two live lists, and @Order writes every participant before any message flow
 * whatever order they were added in. The id links the collaboration to the plane that shows it.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * The collaboration: its participants (pools and top-level lanes) and the message flows between
 * them. The diagram plane refers to it by id.
 */
@Element
@Order(elements = { "participant", "messageFlow" })
public class Collaboration {

	// The plane's bpmnElement has to carry this same text.
	@Attribute(required = false)
	private String id;

	// Inline, so each participant is a participant child with no wrapper element; empty or unused
	// lists write nothing.
	@ElementList(required = false, inline = true, entry = "participant")
	private List<Participant> participant;

	@ElementList(required = false, inline = true, entry = "messageFlow")
	private List<MessageFlow> messageFlow;

	public void setId(String id) {
		this.id = id;
	}

	// Created on first use; the live list is returned. getMessageFlow works the same way.
	public List<Participant> getParticipant() {
		if (participant == null) {
			participant = new ArrayList<Participant>();
		}
		return participant;
	}

	// Same lazy creation as getParticipant, so a caller may add flows before any participant.
	public List<MessageFlow> getMessageFlow() {
		if (messageFlow == null) {
			messageFlow = new ArrayList<MessageFlow>();
		}
		return messageFlow;
	}
}
