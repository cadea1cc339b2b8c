package fentaro;

import de.selvira.fentaro.xml.bpmn.CancelEventDefinition;
import de.selvira.fentaro.xml.bpmn.CompensateEventDefinition;
import de.selvira.fentaro.xml.bpmn.ConditionalEventDefinition;
import de.selvira.fentaro.xml.bpmn.ErrorEventDefinition;
import de.selvira.fentaro.xml.bpmn.EscalationEventDefinition;
import de.selvira.fentaro.xml.bpmn.LinkEventDefinition;
import de.selvira.fentaro.xml.bpmn.MessageEventDefinition;
import de.selvira.fentaro.xml.bpmn.SignalEventDefinition;
import de.selvira.fentaro.xml.bpmn.TerminateEventDefinition;
import de.selvira.fentaro.xml.bpmn.TimerEventDefinition;

import java.util.List;

/**
 * BPMN event interface.
 */
public interface BpmnEvent extends BpmnFlowElement {
    /** Sets the element id. */
    @Override
    void setId(String value);
    /** Sets the element name. */
    void setName(String value);
    /** Sets the parallel multiple flag string. */
    void setParallelMultiple(String value);
    /** Returns timer event definitions. */
    List<TimerEventDefinition> getTimerEventDefinition();
    /** Returns terminate event definitions. */
    List<TerminateEventDefinition> getTerminateEventDefinition();
    /** Returns signal event definitions. */
    List<SignalEventDefinition> getSignalEventDefinition();
    /** Returns message event definitions. */
    List<MessageEventDefinition> getMessageEventDefinition();
    /** Returns escalation event definitions. */
    List<EscalationEventDefinition> getEscalationEventDefinition();
    /** Returns error event definitions. */
    List<ErrorEventDefinition> getErrorEventDefinition();
    /** Returns conditional event definitions. */
    List<ConditionalEventDefinition> getConditionalEventDefinition();
    /** Returns compensate event definitions. */
    List<CompensateEventDefinition> getCompensateEventDefinition();
    /** Returns cancel event definitions. */
    List<CancelEventDefinition> getCancelEventDefinition();
    /** Returns link event definitions. */
    List<LinkEventDefinition> getLinkEventDefinition();
}
