package fentaro;

import de.selvira.fentaro.xml.bpmn.DataInputAssociation;
import de.selvira.fentaro.xml.bpmn.DataOutputAssociation;
import de.selvira.fentaro.xml.bpmn.IoSpecification;
import de.selvira.fentaro.xml.bpmn.MultiInstanceLoopCharacteristics;
import de.selvira.fentaro.xml.bpmn.StandardLoopCharacteristics;

import java.util.List;

/**
 * BPMN activity (task/subprocess) interface.
 */
public interface BpmnActivity extends BpmnFlowElement, BpmnIoElement {
    /** Sets the element name. */
    void setName(String value);
    /** Sets standard loop characteristics. */
    void setStandardLoopCharacteristics(StandardLoopCharacteristics value);
    /** Sets multi-instance loop characteristics. */
    void setMultiInstanceLoopCharacteristics(MultiInstanceLoopCharacteristics value);
    /** Sets the compensation flag string. */
    void setIsForCompensation(String value);
    /** Adds a data input association. */
    void setDataInputAssociation(DataInputAssociation value);
    /** Adds a data output association. */
    void setDataOutputAssociation(DataOutputAssociation value);
    /** Sets the I/O specification. */
    @Override
    void setIoSpecification(IoSpecification value);
    /** Returns the incoming flow ids. */
    @Override
    List<String> getIncoming();
    /** Returns the outgoing flow ids. */
    @Override
    List<String> getOutgoing();
}
