package fentaro;

/**
 * Named BPMN flow element interface.
 */
public interface BpmnNamedElement extends BpmnFlowElement {
    /** Sets the element name. */
    void setName(String value);
}
