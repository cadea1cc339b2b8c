/*
 * Holds the flowchart keys as compile-time String constants with no methods or state, all prefixed
 * FC_. They cover model and element kinds, FC_PT_ keys, process-type literals, and main, target
 * and support process kinds. Callers get each literal copied in at compile time, so a changed
 * value needs them recompiled.
 */
package fentaro;

public final class FlowchartKeys {
	public static final String fcMtFlowchart = "FC_MT_FLOWCHART";
	public static final String fcFlowchart = "FC_FLOWCHART";
	/**
	 * The part before the double underscore, FC_PT_CONNECTOR_INCOMING, has no constant of its own,
	 * and the feature name repeats INCOMING; the outgoing key below is built the same way.
	 */
	public static final String fcPtConnectorIncomingIncoming = "FC_PT_CONNECTOR_INCOMING__INCOMING";
	public static final String fcPtConnectorOutgoingOutgoing = "FC_PT_CONNECTOR_OUTGOING__OUTGOING";
	public static final String fcConnector = "FC_CONNECTOR";
	public static final String fcPtConnectorSource = "FC_PT_CONNECTOR__SOURCE";
	public static final String fcPtConnectorDrain = "FC_PT_CONNECTOR__DRAIN";
	/**
	 * Unlike the source and drain keys above, this value carries no PT_ part and attaches RETURN
	 * directly to FC_CONNECTOR with a double underscore.
	 */
	public static final String fcConnectorReturn = "FC_CONNECTOR__RETURN";
	public static final String fcStart = "FC_START";
	public static final String fcStop = "FC_STOP";
	public static final String fcDecision = "FC_DECISION";
	public static final String fcProcessType = "FC_PROCESS_TYPE";
	public static final String fcProcess = "FC_PROCESS";
	public static final String fcPtProcessProcessType = "FC_PT_PROCESS__PROCESS_TYPE";
	public static final String fcPtProcessOrgUnit = "FC_PT_PROCESS__ORG_UNIT";
	//Enums
	public static final String fcProcessTypeData = "FC_PROCESS_TYPE__DATA";
	/**
	 * Process-type literals are the value of fcProcessType plus a double underscore and the
	 * literal name, as FC_PROCESS_TYPE__DATA.
	 */
	public static final String fcProcessTypeDatabase = "FC_PROCESS_TYPE__DATABASE";
	public static final String fcProcessTypeDelay = "FC_PROCESS_TYPE__DELAY";
	public static final String fcProcessTypeDisplay = "FC_PROCESS_TYPE__DISPLAY";
	public static final String fcProcessTypeDocument = "FC_PROCESS_TYPE__DOCUMENT";
	public static final String fcProcessTypeManualInput = "FC_PROCESS_TYPE__MANUAL_INPUT";
	public static final String fcProcessTypeProcess = "FC_PROCESS_TYPE__PROCESS";
	public static final String fcOnPageReference = "FC_ON_PAGE_REFERENCE";
	public static final String fcOffPageReference = "FC_OFF_PAGE_REFERENCE";
	//ref's
	public static final String fcPtAbstractProcessOrgUnit = "FC_PT_ABSTRACT_PROCESS__ORG_UNIT";
	/**
	 * The owner part FC_PT_ABSTRACT_PROCESS has no constant here, while the main, target and
	 * support keys below use the values of fcMainProcess, fcTarget and fcSupportProcess after
	 * FC_PT_.
	 */
	public static final String fcPtAbstractProcessRefinement = "FC_PT_ABSTRACT_PROCESS__REFINEMENT";
	public static final String fcMainProcess = "FC_MAIN_PROCESS";
	public static final String fcPtMainProcessPredecessor = "FC_PT_MAIN_PROCESS__PREDECESSOR";
	public static final String fcPtMainProcessTargets = "FC_PT_MAIN_PROCESS__TARGETS";
	public static final String fcPtMainProcessSupportProcesses = "FC_PT_MAIN_PROCESS__SUPPORT_PROCESSES";
	public static final String fcTarget = "FC_TARGET";
	public static final String fcPtTargetProcesses = "FC_PT_TARGET__PROCESSES";
	public static final String fcSupportProcess = "FC_SUPPORT_PROCESS";
	public static final String fcPtSupportProcessProcesses = "FC_PT_SUPPORT_PROCESS__PROCESSES";
}
