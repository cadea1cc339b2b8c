/*
 * Holds the content shared by start, intermediate and boundary events and lets Simple XML write it
 * through the BpmnEvent methods. Id, name and parallelMultiple are text attributes. Flow ids and
 * event definitions are added to live lists that are created on first access. @Order fixes the
 * output sequence: flow references first, then one group per definition kind in a set order,
 * whatever order the caller added them in.
 */
package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnEvent;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Common part of the start, intermediate and boundary events (tEvent): id, name, the
 * parallelMultiple flag, the flow references and one optional inline list per event definition
 * kind, in the same order as EndEvent writes them.
 */
@Order(elements = {"incoming", "outgoing", "timerEventDefinition", "terminateEventDefinition", "signalEventDefinition", "messageEventDefinition", "escalationEventDefinition", "errorEventDefinition", "conditionalEventDefinition", "compensateEventDefinition", "cancelEventDefinition", "linkEventDefinition"})
public abstract class Event implements BpmnEvent {

	// Null id or name leaves that attribute out; the setters do no checks.
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	// Raw attribute text, as in EndEvent.
	@Attribute(required = false)
	private String parallelMultiple;

	// Inline, so each id is its own incoming element under the event; outgoing works the same way.
	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	// Each definition list is inline with its own entry name, so the field decides the element
	// name. For example, adding one TimerEventDefinition writes a single timerEventDefinition
	// child right after the outgoing ids.
	@ElementList(required = false, inline = true, entry = "timerEventDefinition")
	private List<TimerEventDefinition> timerEventDefinition;

	@ElementList(required = false, inline = true, entry = "terminateEventDefinition")
	private List<TerminateEventDefinition> terminateEventDefinition;

	@ElementList(required = false, inline = true, entry = "signalEventDefinition")
	private List<SignalEventDefinition> signalEventDefinition;

	// Order example: if a caller adds a message definition and then a timer definition, @Order
	// still writes timerEventDefinition before messageEventDefinition.
	@ElementList(required = false, inline = true, entry = "messageEventDefinition")
	private List<MessageEventDefinition> messageEventDefinition;

	@ElementList(required = false, inline = true, entry = "escalationEventDefinition")
	private List<EscalationEventDefinition> escalationEventDefinition;

	@ElementList(required = false, inline = true, entry = "errorEventDefinition")
	private List<ErrorEventDefinition> errorEventDefinition;

	// Nothing limits how many lists are filled or how many entries each holds; every non-empty
	// list is written in full.
	@ElementList(required = false, inline = true, entry = "conditionalEventDefinition")
	private List<ConditionalEventDefinition> conditionalEventDefinition;

	@ElementList(required = false, inline = true, entry = "compensateEventDefinition")
	private List<CompensateEventDefinition> compensateEventDefinition;

	@ElementList(required = false, inline = true, entry = "cancelEventDefinition")
	private List<CancelEventDefinition> cancelEventDefinition;

	// Last in the @Order sequence, so link definitions always close the event's content.
	@ElementList(required = false, inline = true, entry = "linkEventDefinition")
	private List<LinkEventDefinition> linkEventDefinition;

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	// Stored as given; null leaves the parallelMultiple attribute out.
	@Override
	public void setParallelMultiple(String parallelMultiple) {
		this.parallelMultiple = parallelMultiple;
	}

	// Every list getter creates its list on first use and returns the live field, so what callers
	// add is written.
	@Override
	public List<String> getIncoming() {
		if (incoming == null) {
			incoming = new ArrayList<String>();
		}
		return incoming;
	}

	@Override
	public List<String> getOutgoing() {
		if (outgoing == null) {
			outgoing = new ArrayList<String>();
		}
		return outgoing;
	}

	// As with the other definition getters, a list is created only when asked for, so kinds never
	// touched stay null and write nothing.
	@Override
	public List<TimerEventDefinition> getTimerEventDefinition() {
		if (timerEventDefinition == null) {
			timerEventDefinition = new ArrayList<TimerEventDefinition>();
		}
		return timerEventDefinition;
	}

	@Override
	public List<TerminateEventDefinition> getTerminateEventDefinition() {
		if (terminateEventDefinition == null) {
			terminateEventDefinition = new ArrayList<TerminateEventDefinition>();
		}
		return terminateEventDefinition;
	}

	@Override
	public List<SignalEventDefinition> getSignalEventDefinition() {
		if (signalEventDefinition == null) {
			signalEventDefinition = new ArrayList<SignalEventDefinition>();
		}
		return signalEventDefinition;
	}

	@Override
	public List<MessageEventDefinition> getMessageEventDefinition() {
		if (messageEventDefinition == null) {
			messageEventDefinition = new ArrayList<MessageEventDefinition>();
		}
		return messageEventDefinition;
	}

	@Override
	public List<EscalationEventDefinition> getEscalationEventDefinition() {
		if (escalationEventDefinition == null) {
			escalationEventDefinition = new ArrayList<EscalationEventDefinition>();
		}
		return escalationEventDefinition;
	}

	@Override
	public List<ErrorEventDefinition> getErrorEventDefinition() {
		if (errorEventDefinition == null) {
			errorEventDefinition = new ArrayList<ErrorEventDefinition>();
		}
		return errorEventDefinition;
	}

	@Override
	public List<ConditionalEventDefinition> getConditionalEventDefinition() {
		if (conditionalEventDefinition == null) {
			conditionalEventDefinition = new ArrayList<ConditionalEventDefinition>();
		}
		return conditionalEventDefinition;
	}

	@Override
	public List<CompensateEventDefinition> getCompensateEventDefinition() {
		if (compensateEventDefinition == null) {
			compensateEventDefinition = new ArrayList<CompensateEventDefinition>();
		}
		return compensateEventDefinition;
	}

	@Override
	public List<CancelEventDefinition> getCancelEventDefinition() {
		if (cancelEventDefinition == null) {
			cancelEventDefinition = new ArrayList<CancelEventDefinition>();
		}
		return cancelEventDefinition;
	}

	// Same lazy rule; the returned list is the field itself, so clearing it removes the link
	// definitions from the output.
	@Override
	public List<LinkEventDefinition> getLinkEventDefinition() {
		if (linkEventDefinition == null) {
			linkEventDefinition = new ArrayList<LinkEventDefinition>();
		}
		return linkEventDefinition;
	}
}
