package fentaro;

import de.selvira.fentaro.xml.bpmn.IoSpecification;

/**
 * Base BPMN IO-specification interface.
 */
public interface BpmnIoElement {
    /** Sets the I/O specification. */
    void setIoSpecification(IoSpecification value);
}
