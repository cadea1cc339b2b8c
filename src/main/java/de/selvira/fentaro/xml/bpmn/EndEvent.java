/*
 * Binds an end event element of a BPMN process to Java through Simple XML and exposes it through
 * the BpmnEvent interface. The id, name and parallelMultiple attributes are kept as raw strings.
 * The incoming and outgoing lists hold the text of repeated reference elements, and each kind of
 * event definition has its own inline list. Every list getter creates an empty list on its first
 * call, so callers get a modifiable list they can fill before serialization. The class-level
 * @Order decides where each kind of child lands in the written element.
 */
package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnEvent;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Children are written in this sequence: flow references first, then event definitions grouped by
 * kind. For example, all timer definitions come before any terminate definition, regardless of the
 * order in which they were added.
 */
@Element
@Order(elements = {"incoming", "outgoing", "timerEventDefinition", "terminateEventDefinition", "signalEventDefinition", "messageEventDefinition", "escalationEventDefinition", "errorEventDefinition", "conditionalEventDefinition", "compensateEventDefinition", "cancelEventDefinition", "linkEventDefinition"})
public class EndEvent implements BpmnEvent {
	
    @Attribute(required = false)
    private String id;
    
    @Attribute(required = false)
    private String name;
    
    // Held as text rather than a boolean, so whatever value the input carries is kept and written
    // back unchanged. Null means the attribute was absent.
    @Attribute(required = false)
    private String parallelMultiple;
    
    // Each incoming child element contributes its text as one entry. The strings are references to
    // other elements and are not resolved here.
    @ElementList(required = false, inline = true, entry = "incoming")
    private List<String> incoming;
    
    @ElementList(required = false, inline = true, entry = "outgoing")
    private List<String> outgoing;
    
    // There is one list per definition kind. Because all are inline with distinct entry names, the
    // element name alone decides which list a child is read into.
    @ElementList(required = false, inline = true, entry = "timerEventDefinition")
    private List<TimerEventDefinition> timerEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "terminateEventDefinition")
    private List<TerminateEventDefinition> terminateEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "signalEventDefinition")
    private List<SignalEventDefinition> signalEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "messageEventDefinition")
    private List<MessageEventDefinition> messageEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "escalationEventDefinition")
    private List<EscalationEventDefinition> escalationEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "errorEventDefinition")
    private List<ErrorEventDefinition> errorEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "conditionalEventDefinition")
    private List<ConditionalEventDefinition> conditionalEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "compensateEventDefinition")
    private List<CompensateEventDefinition> compensateEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "cancelEventDefinition")
    private List<CancelEventDefinition> cancelEventDefinition;
    
    @ElementList(required = false, inline = true, entry = "linkEventDefinition")
    private List<LinkEventDefinition> linkEventDefinition;

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Creates the list on first use, so a caller working through the interface never sees null.
    // The returned list is the stored one, so adding to it changes what gets serialized.
    @Override
    public List<String> getIncoming() {
        if (incoming == null) {
            incoming = new ArrayList<String>();
        }
        return incoming;
    }
    
    public void setOutgoing(List<String> outgoing) {
		this.outgoing = outgoing;
	}

    @Override
    public List<String> getOutgoing() {
		if (outgoing == null) {
			outgoing = new ArrayList<String>();
		}
		return outgoing;
	}

	public void setIncoming(List<String> incoming) {
		this.incoming = incoming;
	}
	
	@Override
	public List<TimerEventDefinition> getTimerEventDefinition() {
		// Initializes through the setter rather than by direct assignment. The field is replaced
		// only while it is null, so a list set earlier, even an empty one, is kept.
		if (timerEventDefinition == null) setTimerEventDefinition(new ArrayList<TimerEventDefinition>());
		return timerEventDefinition;
	}

	@Override
	public List<TerminateEventDefinition> getTerminateEventDefinition() {
		if (terminateEventDefinition == null) setTerminateEventDefinition(new ArrayList<TerminateEventDefinition>());
		return terminateEventDefinition;
	}
	
	@Override
	public List<SignalEventDefinition> getSignalEventDefinition() {
		if (signalEventDefinition == null) setSignalEventDefinition(new ArrayList<SignalEventDefinition>());
		return signalEventDefinition;
	}

	@Override
	public List<MessageEventDefinition> getMessageEventDefinition() {
		if (messageEventDefinition == null) setMessageEventDefinition(new ArrayList<MessageEventDefinition>());
		return messageEventDefinition;
	}

	@Override
	public List<EscalationEventDefinition> getEscalationEventDefinition() {
		if (escalationEventDefinition == null) setEscalationEventDefinition(new ArrayList<EscalationEventDefinition>());
		return escalationEventDefinition;
	}

	@Override
	public List<ErrorEventDefinition> getErrorEventDefinition() {
		if (errorEventDefinition == null) setErrorEventDefinition(new ArrayList<ErrorEventDefinition>());
		return errorEventDefinition;
	}

	@Override
	public List<ConditionalEventDefinition> getConditionalEventDefinition() {
		if (conditionalEventDefinition == null) setConditionalEventDefinition(new ArrayList<ConditionalEventDefinition>());
		return conditionalEventDefinition;
	}

	@Override
	public List<CompensateEventDefinition> getCompensateEventDefinition() {
		if (compensateEventDefinition == null) setCompensateEventDefinition(new ArrayList<CompensateEventDefinition>());
		return compensateEventDefinition;	
	}

	@Override
	public List<CancelEventDefinition> getCancelEventDefinition() {
		if (cancelEventDefinition == null) setCancelEventDefinition(new ArrayList<CancelEventDefinition>());
		return cancelEventDefinition;
	}

	@Override
	public List<LinkEventDefinition> getLinkEventDefinition() {
		if (linkEventDefinition == null) setLinkEventDefinition(new ArrayList<LinkEventDefinition>());
		return linkEventDefinition;
	}

	// Stores the caller's list reference, so later changes to that list show up in this event.
	// Passing null resets the field until the next getter call creates a new list.
	public void setTimerEventDefinition(List<TimerEventDefinition> timerEventDefinition) {
		this.timerEventDefinition = timerEventDefinition;
	}

	public void setTerminateEventDefinition(List<TerminateEventDefinition> terminateEventDefinition) {
		this.terminateEventDefinition = terminateEventDefinition;
	}

	public void setSignalEventDefinition(List<SignalEventDefinition> signalEventDefinition) {
		this.signalEventDefinition = signalEventDefinition;
	}

	public void setMessageEventDefinition(List<MessageEventDefinition> messageEventDefinition) {
		this.messageEventDefinition = messageEventDefinition;
	}

	public void setEscalationEventDefinition(List<EscalationEventDefinition> escalationEventDefinition) {
		this.escalationEventDefinition = escalationEventDefinition;
	}

	public void setErrorEventDefinition(List<ErrorEventDefinition> errorEventDefinition) {
		this.errorEventDefinition = errorEventDefinition;
	}

	public void setConditionalEventDefinition(List<ConditionalEventDefinition> conditionalEventDefinition) {
		this.conditionalEventDefinition = conditionalEventDefinition;
	}

	public void setCompensateEventDefinition(List<CompensateEventDefinition> compensateEventDefinition) {
		this.compensateEventDefinition = compensateEventDefinition;
	}

	public void setCancelEventDefinition(List<CancelEventDefinition> cancelEventDefinition) {
		this.cancelEventDefinition = cancelEventDefinition;
	}

	public void setLinkEventDefinition(List<LinkEventDefinition> linkEventDefinition) {
		this.linkEventDefinition = linkEventDefinition;
	}

	public String getParallelMultiple() {
		return parallelMultiple;
	}

	@Override
	public void setParallelMultiple(String parallelMultiple) {
		this.parallelMultiple = parallelMultiple;
	}

	
}
