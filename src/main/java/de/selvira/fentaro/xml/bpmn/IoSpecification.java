/*
 * Holds an I/O specification for Simple XML. Callers add data inputs and outputs to two live lists
 * and set one input set and one output set. @Order writes every dataInput, then every dataOutput,
 * then inputSet and outputSet, whatever the order of the calls.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Data inputs and outputs of a process or activity, followed by the input and output sets that
 * list their ids.
 */
@Element
@Order(elements = { "dataInput", "dataOutput", "inputSet", "outputSet" })
public class IoSpecification {

	// Inline, so each input is its own dataInput child with no wrapper; an empty list writes none.
	@ElementList(required = false, inline = true, entry = "dataInput")
	private List<DataInput> dataInput;

	@ElementList(required = false, inline = true, entry = "dataOutput")
	private List<DataOutput> dataOutput;

	// Single children; a later set replaces the earlier one, and null omits the element.
	@Element(required = false)
	private InputSet inputSet;

	@Element(required = false)
	private OutputSet outputSet;

	// Created on first use; the live list is returned. getDataOutput works the same way.
	public List<DataInput> getDataInput() {
		if (dataInput == null) {
			dataInput = new ArrayList<DataInput>();
		}
		return dataInput;
	}

	// Lazy like getDataInput, so outputs can be added before any input.
	public List<DataOutput> getDataOutput() {
		if (dataOutput == null) {
			dataOutput = new ArrayList<DataOutput>();
		}
		return dataOutput;
	}

	// The set lists data input ids, so they should match ids already given to the DataInput
	// entries.
	public void setInputSet(InputSet inputSet) {
		this.inputSet = inputSet;
	}

	public void setOutputSet(OutputSet outputSet) {
		this.outputSet = outputSet;
	}
}
