package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnActivity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Common part of every activity (tActivity): the flow references, the optional I/O specification
 * with its data associations and the loop characteristics. The children are written in the order
 * the BPMN schema asks for. Task, SubProcess and CallActivity build on it.
 */
@Order(elements = { "incoming", "outgoing", "ioSpecification", "dataInputAssociation", "dataOutputAssociation",
		"standardLoopCharacteristics", "multiInstanceLoopCharacteristics" })
public abstract class Activity implements BpmnActivity {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	// Kept as text ("true"/"false"), like the other flags of this package.
	@Attribute(required = false)
	private String isForCompensation;

	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	@Element(required = false)
	private IoSpecification ioSpecification;

	// Any number of associations of each direction; each set adds one.
	@ElementList(required = false, inline = true, entry = "dataInputAssociation")
	private List<DataInputAssociation> dataInputAssociation;

	@ElementList(required = false, inline = true, entry = "dataOutputAssociation")
	private List<DataOutputAssociation> dataOutputAssociation;

	// At most one of the two loop kinds is set by the exporter.
	@Element(required = false)
	private StandardLoopCharacteristics standardLoopCharacteristics;

	@Element(required = false)
	private MultiInstanceLoopCharacteristics multiInstanceLoopCharacteristics;

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setIsForCompensation(String isForCompensation) {
		this.isForCompensation = isForCompensation;
	}

	// Returns the live list, created empty on first access, so added references are written.
	// getOutgoing works the same way.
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

	@Override
	public void setIoSpecification(IoSpecification ioSpecification) {
		this.ioSpecification = ioSpecification;
	}

	@Override
	public void setDataInputAssociation(DataInputAssociation dataInputAssociation) {
		if (this.dataInputAssociation == null) {
			this.dataInputAssociation = new ArrayList<DataInputAssociation>();
		}
		this.dataInputAssociation.add(dataInputAssociation);
	}

	@Override
	public void setDataOutputAssociation(DataOutputAssociation dataOutputAssociation) {
		if (this.dataOutputAssociation == null) {
			this.dataOutputAssociation = new ArrayList<DataOutputAssociation>();
		}
		this.dataOutputAssociation.add(dataOutputAssociation);
	}

	@Override
	public void setStandardLoopCharacteristics(StandardLoopCharacteristics standardLoopCharacteristics) {
		this.standardLoopCharacteristics = standardLoopCharacteristics;
	}

	@Override
	public void setMultiInstanceLoopCharacteristics(MultiInstanceLoopCharacteristics multiInstanceLoopCharacteristics) {
		this.multiInstanceLoopCharacteristics = multiInstanceLoopCharacteristics;
	}
}
