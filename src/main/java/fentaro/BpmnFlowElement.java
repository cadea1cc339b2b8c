package fentaro;

import java.util.List;

/**
 * Base BPMN flow element interface.
 */
public interface BpmnFlowElement {
    /** Sets the element id. */
    void setId(String value);
    /** Returns the incoming flow ids. */
    List<String> getIncoming();
    /** Returns the outgoing flow ids. */
    List<String> getOutgoing();
}
