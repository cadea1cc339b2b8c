/*
 * Maps one process element for Simple XML writing. Scalar values are set through setters, and flow
 * elements are collected by kind: each kind has its own inline list, and its entries are written
 * as sibling elements named after that kind. The Order annotation fixes the output sequence by
 * kind, so every start event comes before any end event and every task before any gateway,
 * whatever order the caller adds them in; within one kind, list order is kept. Kinds left empty or
 * never touched write nothing.
 */
package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnIoElement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * One process: the optional I/O specification and lane set, then the flow elements kind by kind
 * (events, activities, gateways, sequence flows, data), then the groups, which the BPMN schema
 * places after all flow elements.
 */
@Element
@Order(elements = { "ioSpecification", "laneSet",
		"startEvent", "intermediateCatchEvent", "intermediateThrowEvent", "boundaryEvent", "endEvent", "task",
		"userTask", "manualTask", "receiveTask", "sendTask", "serviceTask", "scriptTask",
		"businessRuleTask", "callActivity", "subProcess", "adHocSubProcess", "transaction", "exclusiveGateway",
		"inclusiveGateway", "parallelGateway", "complexGateway", "eventBasedGateway", "sequenceFlow", "dataObject",
		"dataObjectReference", "dataStoreReference", "group" })
public class Process implements BpmnIoElement {

	// Written only when set; participants refer to a process by this id text through their
	// processRef.
	@Attribute(required = false)
	private String id;

	// isClosed and isExecutable are kept as text ("true"/"false"), like the other flags here.
	@Attribute(required = false)
	private String isClosed;

	// Left null, the attribute is omitted rather than written as false.
	@Attribute(required = false)
	private String isExecutable;

	// Written unchanged when set and omitted when null.
	@Attribute(required = false)
	private String processType;

	// First child in the output, per the Order list; a process holds at most one.
	@Element(required = false)
	private IoSpecification ioSpecification;

	// Single lane set, written right after the I/O specification and before every flow element.
	@Element(required = false)
	private LaneSet laneSet;

	// Inline: each StartEvent is one startEvent child directly under the process, with no wrapping
	// list element. The other lists below follow the same rule, each with its own entry name.
	@ElementList(required = false, inline = true, entry = "startEvent")
	private List<StartEvent> startEvent;

	@ElementList(required = false, inline = true, entry = "intermediateCatchEvent")
	private List<IntermediateCatchEvent> intermediateCatchEvent;

	// Throw events follow catch events in the output, per the Order list, whichever list was
	// filled first.
	@ElementList(required = false, inline = true, entry = "intermediateThrowEvent")
	private List<IntermediateThrowEvent> intermediateThrowEvent;

	// Boundary events are written as direct process children, after the intermediate events and
	// before the end events.
	@ElementList(required = false, inline = true, entry = "boundaryEvent")
	private List<BoundaryEvent> boundaryEvent;

	@ElementList(required = false, inline = true, entry = "endEvent")
	private List<EndEvent> endEvent;

	// Holds plain tasks only. A typed task goes into its own list below so that it is written
	// under its own element name.
	@ElementList(required = false, inline = true, entry = "task")
	private List<Task> task;

	@ElementList(required = false, inline = true, entry = "userTask")
	private List<UserTask> userTask;

	@ElementList(required = false, inline = true, entry = "manualTask")
	private List<ManualTask> manualTask;

	@ElementList(required = false, inline = true, entry = "receiveTask")
	private List<ReceiveTask> receiveTask;

	@ElementList(required = false, inline = true, entry = "sendTask")
	private List<SendTask> sendTask;

	@ElementList(required = false, inline = true, entry = "serviceTask")
	private List<ServiceTask> serviceTask;

	@ElementList(required = false, inline = true, entry = "scriptTask")
	private List<ScriptTask> scriptTask;

	@ElementList(required = false, inline = true, entry = "businessRuleTask")
	private List<BusinessRuleTask> businessRuleTask;

	// Call activities are written after all task kinds and before the sub-processes.
	@ElementList(required = false, inline = true, entry = "callActivity")
	private List<CallActivity> callActivity;

	// Sub-processes are written collapsed, as SubProcess defines; transactions and ad-hoc
	// sub-processes have their own lists and element names.
	@ElementList(required = false, inline = true, entry = "subProcess")
	private List<SubProcess> subProcess;

	@ElementList(required = false, inline = true, entry = "adHocSubProcess")
	private List<AdHocSubProcess> adHocSubProcess;

	@ElementList(required = false, inline = true, entry = "transaction")
	private List<Transaction> transaction;

	// Gateways of every kind follow all activities in the output.
	@ElementList(required = false, inline = true, entry = "exclusiveGateway")
	private List<ExclusiveGateway> exclusiveGateway;

	@ElementList(required = false, inline = true, entry = "inclusiveGateway")
	private List<InclusiveGateway> inclusiveGateway;

	@ElementList(required = false, inline = true, entry = "parallelGateway")
	private List<ParallelGateway> parallelGateway;

	@ElementList(required = false, inline = true, entry = "complexGateway")
	private List<ComplexGateway> complexGateway;

	@ElementList(required = false, inline = true, entry = "eventBasedGateway")
	private List<EventBasedGateway> eventBasedGateway;

	// Sequence flows come after every node kind, so the written process lists all nodes before the
	// flows that connect them.
	@ElementList(required = false, inline = true, entry = "sequenceFlow")
	private List<SequenceFlow> sequenceFlow;

	@ElementList(required = false, inline = true, entry = "dataObject")
	private List<DataObject> dataObject;

	// References to data objects come right after the data objects themselves.
	@ElementList(required = false, inline = true, entry = "dataObjectReference")
	private List<DataObjectReference> dataObjectReference;

	@ElementList(required = false, inline = true, entry = "dataStoreReference")
	private List<DataStoreReference> dataStoreReference;

	// Groups are written last, after every flow element.
	@ElementList(required = false, inline = true, entry = "group")
	private List<Group> group;

	public void setId(String id) {
		this.id = id;
	}

	public void setIsClosed(String isClosed) {
		this.isClosed = isClosed;
	}

	public void setIsExecutable(String isExecutable) {
		this.isExecutable = isExecutable;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	// Part of BpmnIoElement, so code that handles I/O specifications can attach one without
	// knowing it is dealing with a process.
	@Override
	public void setIoSpecification(IoSpecification ioSpecification) {
		this.ioSpecification = ioSpecification;
	}

	// Replaces any earlier lane set, since a process holds only one.
	public void setLaneSet(LaneSet laneSet) {
		this.laneSet = laneSet;
	}

	// Each list getter creates its list on first use and returns the live field, so elements the
	// exporter adds are written.
	public List<StartEvent> getStartEvent() {
		// A kind that is never asked for stays null, which writes the same as an empty list: no
		// elements.
		if (startEvent == null) {
			startEvent = new ArrayList<StartEvent>();
		}
		return startEvent;
	}

	public List<IntermediateCatchEvent> getIntermediateCatchEvent() {
		if (intermediateCatchEvent == null) {
			intermediateCatchEvent = new ArrayList<IntermediateCatchEvent>();
		}
		return intermediateCatchEvent;
	}

	public List<IntermediateThrowEvent> getIntermediateThrowEvent() {
		if (intermediateThrowEvent == null) {
			intermediateThrowEvent = new ArrayList<IntermediateThrowEvent>();
		}
		return intermediateThrowEvent;
	}

	public List<BoundaryEvent> getBoundaryEvent() {
		if (boundaryEvent == null) {
			boundaryEvent = new ArrayList<BoundaryEvent>();
		}
		return boundaryEvent;
	}

	public List<EndEvent> getEndEvent() {
		if (endEvent == null) {
			endEvent = new ArrayList<EndEvent>();
		}
		return endEvent;
	}

	// Returns plain tasks only; each typed task kind has its own getter.
	public List<Task> getTask() {
		if (task == null) {
			task = new ArrayList<Task>();
		}
		return task;
	}

	public List<UserTask> getUserTask() {
		if (userTask == null) {
			userTask = new ArrayList<UserTask>();
		}
		return userTask;
	}

	public List<ManualTask> getManualTask() {
		if (manualTask == null) {
			manualTask = new ArrayList<ManualTask>();
		}
		return manualTask;
	}

	public List<ReceiveTask> getReceiveTask() {
		if (receiveTask == null) {
			receiveTask = new ArrayList<ReceiveTask>();
		}
		return receiveTask;
	}

	public List<SendTask> getSendTask() {
		if (sendTask == null) {
			sendTask = new ArrayList<SendTask>();
		}
		return sendTask;
	}

	public List<ServiceTask> getServiceTask() {
		if (serviceTask == null) {
			serviceTask = new ArrayList<ServiceTask>();
		}
		return serviceTask;
	}

	public List<ScriptTask> getScriptTask() {
		if (scriptTask == null) {
			scriptTask = new ArrayList<ScriptTask>();
		}
		return scriptTask;
	}

	public List<BusinessRuleTask> getBusinessRuleTask() {
		if (businessRuleTask == null) {
			businessRuleTask = new ArrayList<BusinessRuleTask>();
		}
		return businessRuleTask;
	}

	public List<CallActivity> getCallActivity() {
		if (callActivity == null) {
			callActivity = new ArrayList<CallActivity>();
		}
		return callActivity;
	}

	// Transactions are not in this list even though Transaction extends SubProcess; they are kept
	// and written separately.
	public List<SubProcess> getSubProcess() {
		if (subProcess == null) {
			subProcess = new ArrayList<SubProcess>();
		}
		return subProcess;
	}

	public List<AdHocSubProcess> getAdHocSubProcess() {
		if (adHocSubProcess == null) {
			adHocSubProcess = new ArrayList<AdHocSubProcess>();
		}
		return adHocSubProcess;
	}

	public List<Transaction> getTransaction() {
		if (transaction == null) {
			transaction = new ArrayList<Transaction>();
		}
		return transaction;
	}

	public List<ExclusiveGateway> getExclusiveGateway() {
		if (exclusiveGateway == null) {
			exclusiveGateway = new ArrayList<ExclusiveGateway>();
		}
		return exclusiveGateway;
	}

	public List<InclusiveGateway> getInclusiveGateway() {
		if (inclusiveGateway == null) {
			inclusiveGateway = new ArrayList<InclusiveGateway>();
		}
		return inclusiveGateway;
	}

	public List<ParallelGateway> getParallelGateway() {
		if (parallelGateway == null) {
			parallelGateway = new ArrayList<ParallelGateway>();
		}
		return parallelGateway;
	}

	public List<ComplexGateway> getComplexGateway() {
		if (complexGateway == null) {
			complexGateway = new ArrayList<ComplexGateway>();
		}
		return complexGateway;
	}

	public List<EventBasedGateway> getEventBasedGateway() {
		if (eventBasedGateway == null) {
			eventBasedGateway = new ArrayList<EventBasedGateway>();
		}
		return eventBasedGateway;
	}

	// The order of this list is the output order of the sequence flows.
	public List<SequenceFlow> getSequenceFlow() {
		if (sequenceFlow == null) {
			sequenceFlow = new ArrayList<SequenceFlow>();
		}
		return sequenceFlow;
	}

	public List<DataObject> getDataObject() {
		if (dataObject == null) {
			dataObject = new ArrayList<DataObject>();
		}
		return dataObject;
	}

	public List<DataObjectReference> getDataObjectReference() {
		if (dataObjectReference == null) {
			dataObjectReference = new ArrayList<DataObjectReference>();
		}
		return dataObjectReference;
	}

	public List<DataStoreReference> getDataStoreReference() {
		if (dataStoreReference == null) {
			dataStoreReference = new ArrayList<DataStoreReference>();
		}
		return dataStoreReference;
	}

	public List<Group> getGroup() {
		if (group == null) {
			group = new ArrayList<Group>();
		}
		return group;
	}
}
