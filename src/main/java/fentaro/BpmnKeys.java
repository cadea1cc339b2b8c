/*
 * Holds the BPMN keys as public static final String constants. The section comments group them
 * into element kinds, enum literals and abstract kinds, followed by data, artefact and view keys.
 * The class has no methods and no state besides these fields, so no call order applies. Each field
 * is a compile-time constant, which Java copies into every class that reads it, so a changed value
 * reaches those classes only when they are recompiled. Every value except input and output begins
 * with BPMN, and the rest of each value is upper-case words joined by underscores.
 */
package fentaro;

/**
 * Being final, the class cannot be extended; its fields are read statically, as
 * BpmnKeys.bpmnEvent.
 */
public final class BpmnKeys {
    //EClasses	
    public static final String bpmn = "BPMN";
    public static final String bpmnModel = "BPMN_MODEL";
    public static final String bpmnActivity = "BPMN_ACTIVITY";
    /**
     * A double underscore joins an owning key to a variant or feature: BPMN_ACTIVITY__AD_HOC is
     * the value of bpmnActivity plus __AD_HOC, and the compensation and expanded keys follow the
     * same form.
     */
    public static final String bpmnActivityAdHoc = "BPMN_ACTIVITY__AD_HOC";
    public static final String bpmnActivityCompensation = "BPMN_ACTIVITY__COMPENSATION";
    public static final String bpmnActivityExpanded = "BPMN_ACTIVITY__EXPANDED";
    public static final String bpmnAnnotatableObject = "BPMN_ANNOTATABLE_OBJECT";
    /**
     * Same owner-plus-feature form: the part before the double underscore,
     * BPMN_ANNOTATABLE_OBJECT, is the value of bpmnAnnotatableObject.
     */
    public static final String bpmnAnnotatableObjectAnnotation = "BPMN_ANNOTATABLE_OBJECT__ANNOTATION";
    public static final String bpmnAnnotation = "BPMN_ANNOTATION";
    public static final String bpmnAnnotationElement = "BPMN_ANNOTATION__ELEMENT";
    public static final String bpmnAssociation = "BPMN_ASSOCIATION";
    /**
     * The owner part BPMN_CONNECTING_START_OBJECT is the value of bpmnConnectingStartObject,
     * declared in the abstract-class section further down.
     */
    public static final String bpmnConnectingStartObjectSource = "BPMN_CONNECTING_START_OBJECT__SOURCE";
    /**
     * The middle word here is ENDE, while bpmnConnectingEndObject holds
     * BPMN_CONNECTING_END_OBJECT, so the text before the double underscore does not equal that key
     * and the two share only the BPMN_CONNECTING_ prefix.
     */
    public static final String bpmnConnectingEndeObjectDrain = "BPMN_CONNECTING_ENDE_OBJECT__DRAIN";
    public static final String bpmnEvent = "BPMN_EVENT";
    public static final String bpmnGateway = "BPMN_GATEWAY";
    public static final String bpmnType = "BPMN_TYPE";
    public static final String bpmnMessage = "BPMN_MESSAGE";
    public static final String bpmnDataObject = "BPMN_DATA_OBJECT";
    public static final String bpmnDataObjectReference = "BPMN_DATA_OBJECT_REFERENCE";
    public static final String bpmnDataStorage = "BPMN_DATA_STORAGE";
    public static final String bpmnDataStorageReference = "BPMN_DATA_STORAGE_REFERENCE";
    public static final String bpmnSequenceFlow = "BPMN_SEQUENCE_FLOW";
    /**
     * Return and default are joined with a single underscore, unlike __SOURCE and __DRAIN below,
     * so splitting on a double underscore leaves BPMN_SEQUENCE_FLOW_RETURN whole rather than
     * yielding BPMN_SEQUENCE_FLOW.
     */
    public static final String bpmnSequenceFlowReturn = "BPMN_SEQUENCE_FLOW_RETURN";
    public static final String bpmnSequenceFlowDefault = "BPMN_SEQUENCE_FLOW_DEFAULT";
    public static final String bpmnSequenceFlowSource = "BPMN_SEQUENCE_FLOW__SOURCE";
    public static final String bpmnSequenceFlowDrain = "BPMN_SEQUENCE_FLOW__DRAIN";
    /**
     * This value begins with the full text of bpmnSequenceFlow, so a prefix test for
     * BPMN_SEQUENCE_FLOW also matches this key and its __INCOMING and __OUTGOING members; only an
     * exact comparison keeps them apart, and the message, conversation-link and association object
     * keys repeat this overlap.
     */
    public static final String bpmnSequenceFlowObject = "BPMN_SEQUENCE_FLOW_OBJECT";
    public static final String bpmnSequenceFlowObjectIncoming = "BPMN_SEQUENCE_FLOW_OBJECT__INCOMING";
    public static final String bpmnSequenceFlowObjectOutgoing = "BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING";
    public static final String bpmnMessageFlow = "BPMN_MESSAGE_FLOW"; // Nachrichtenfluss
    public static final String bpmnMessageFlowSource = "BPMN_MESSAGE_FLOW__SOURCE";
    public static final String bpmnMessageFlowDrain = "BPMN_MESSAGE_FLOW__DRAIN";
    public static final String bpmnMessageFlowObject = "BPMN_MESSAGE_FLOW_OBJECT"; // Nachricht
    public static final String bpmnMessageFlowObjectIncoming = "BPMN_MESSAGE_FLOW_OBJECT__INCOMING";
    public static final String bpmnMessageFlowObjectOutgoing = "BPMN_MESSAGE_FLOW_OBJECT__OUTGOING";
    public static final String bpmnSwimlane = "BPMN_SWIMLANE";
    public static final String bpmnFlowObjectSwimlane = "BPMN_FLOW_OBJECT__SWIMLANE";
    public static final String bpmnFlowObjectOutgoing = "BPMN_FLOW_OBJECT__OUTGOING";
    public static final String bpmnFlowObjectIncoming = "BPMN_FLOW_OBJECT__INCOMING";
    /**
     * Holds the same text as bpmnViewTypePoolsAlias; identical string literals are interned to one
     * String object, so neither == nor equals can tell which of the two constants a value came
     * from.
     */
    public static final String bpmnViewTypePools = "BPMN_VIEWTYPE_POOLS";
    public static final String bpmnChoreography = "BPMN_CHOREOGRAPHY"; 
    public static final String bpmnCollaboration = "BPMN_COLLABORATION";
    public static final String bpmnConversation = "BPMN_CONVERSATION";
    /**
     * Its owner part BPMN_CONVERSATION_TYPE has no constant of its own in this class, unlike
     * BPMN_GATEWAY_TYPE and BPMN_TASK_TYPE below.
     */
    public static final String bpmnConversationTypeCallConversation = "BPMN_CONVERSATION_TYPE__CALL_CONVERSATION";
    public static final String bpmnConversationLink  = "BPMN_CONVERSATION_LINK";
    public static final String bpmnConversationLinkSource = "BPMN_CONVERSATION_LINK__SOURCE";
    public static final String bpmnConversationLinkDrain = "BPMN_CONVERSATION_LINK__DRAIN";
    public static final String bpmnConversationLinkObject = "BPMN_CONVERSATION_LINK_OBJECT";
    public static final String bpmnConversationLinkObjectIncoming = "BPMN_CONVERSATION_LINK_OBJECT__INCOMING";
    public static final String bpmnConversationLinkObjectOutgoing = "BPMN_CONVERSATION_LINK_OBJECT__OUTGOING";
	public static final String bpmnProcess = "BPMN_PROCESS";
	public static final String bpmnPool = "BPMN_POOL";
	public static final String bpmnChoreographyParticipantTop = "BPMN_CHOREOGRAPHY_PARTICIPANT_TOP";
	public static final String bpmnChoreographyParticipantBottom = "BPMN_CHOREOGRAPHY_PARTICIPANT_BOTTOM";
	public static final String bpmnCallChoreography = "BPMN_CALL_CHOREOGRAPHY";
	//Enums
	public static final String bpmnGatewayType = "BPMN_GATEWAY_TYPE";
	/**
	 * Enum literals here take the type key declared just above plus a double underscore and the
	 * literal name, as BPMN_GATEWAY_TYPE__COMPLEX; the task, process and loop-style groups use the
	 * same form.
	 */
	public static final String bpmnGatewayTypeComplex = "BPMN_GATEWAY_TYPE__COMPLEX";
	public static final String bpmnGatewayTypeEventBased = "BPMN_GATEWAY_TYPE__EVENT_BASED";
	public static final String bpmnGatewayTypeExclusiv = "BPMN_GATEWAY_TYPE__EXCLUSIV";
	public static final String bpmnGatewayTypeExclusivEventBased = "BPMN_GATEWAY_TYPE__EXCLUSIV_EVENT_BASED";
	public static final String bpmnGatewayTypeInclusiv = "BPMN_GATEWAY_TYPE__INCLUSIV";
	public static final String bpmnGatewayTypeParallel = "BPMN_GATEWAY_TYPE__PARALLEL";
	public static final String bpmnGatewayTypeParallelEventBased = "BPMN_GATEWAY_TYPE__PARALLEL_EVENT_BASED";
	public static final String bpmnTaskType = "BPMN_TASK_TYPE";
	public static final String bpmnTaskTypeSend = "BPMN_TASK_TYPE__SEND";
	public static final String bpmnTaskTypeRecieve = "BPMN_TASK_TYPE__RECIEVE";
	public static final String bpmnTaskTypeUser = "BPMN_TASK_TYPE__USER";
	public static final String bpmnTaskTypeManual = "BPMN_TASK_TYPE__MANUAL";
	public static final String bpmnTaskTypeBusinesRule = "BPMN_TASK_TYPE__BUSINES_RULE";
	public static final String bpmnTaskTypeService = "BPMN_TASK_TYPE__SERVICE";
	public static final String bpmnTaskTypeScript = "BPMN_TASK_TYPE__SCRIPT";
	public static final String bpmnProcessType = "BPMN_PROCESS_TYPE";
	public static final String bpmnProcessTypeCallActivity = "BPMN_PROCESS_TYPE__CALL_ACTIVITY";
	public static final String bpmnProcessTypeEventSubprocess = "BPMN_PROCESS_TYPE__EVENT_SUBPROCESS";
	public static final String bpmnProcessTypeTransaction = "BPMN_PROCESS_TYPE__TRANSACTION";
	/**
	 * These three have no type key of their own; their values begin with the text of bpmnActivity,
	 * so a prefix test for BPMN_ACTIVITY matches them as well as the activity variants near the
	 * top.
	 */
	public static final String bpmnActivityParticipant = "BPMN_ACTIVITY_PARTICIPANT";
	public static final String bpmnActivityMultipleParticipant = "BPMN_ACTIVITY_MULTIPLE_PARTICIPANT";
	public static final String bpmnActivityInitiator = "BPMN_ACTIVITY_INITIATOR";
	public static final String bpmnLoopStyle = "BPMN_LOOP_STYLE";
	public static final String bpmnLoopStyleMultiInstanceParallel  = "BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL";
	public static final String bpmnLoopStyleMultiInstanceSequential  = "BPMN_LOOP_STYLE__MULTI_INSTANCE_SEQUENTIAL";
	public static final String bpmnLoopStyleLoop  = "BPMN_LOOP_STYLE__LOOP";
	/**
	 * Event-type literals extend this value with a single underscore, as BPMN_EVENT_TYPE_BLANK, so
	 * code that splits on a double underscore finds no literal part; the trigger-type and
	 * association-direction groups below use the same single-underscore form.
	 */
	public static final String bpmnEventType = "BPMN_EVENT_TYPE";
	public static final String bpmnEventTypeBlank = "BPMN_EVENT_TYPE_BLANK";
	public static final String bpmnEventTypeCancel = "BPMN_EVENT_TYPE_CANCEL";
	public static final String bpmnEventTypeCompensation = "BPMN_EVENT_TYPE_COMPENSATION";
	public static final String bpmnEventTypeCondition = "BPMN_EVENT_TYPE_CONDITION";
	public static final String bpmnEventTypeError = "BPMN_EVENT_TYPE_ERROR";
	public static final String bpmnEventTypeEscalation = "BPMN_EVENT_TYPE_ESCALATION";
	public static final String bpmnEventTypeLink = "BPMN_EVENT_TYPE_LINK";
	public static final String bpmnEventTypeMessage = "BPMN_EVENT_TYPE_MESSAGE";
	public static final String bpmnEventTypeMultiple = "BPMN_EVENT_TYPE_MULTIPLE";
	public static final String bpmnEventTypeParallelMultiple = "BPMN_EVENT_TYPE_PARALLEL_MULTIPLE";
	public static final String bpmnEventTypeSignal = "BPMN_EVENT_TYPE_SIGNAL";
	public static final String bpmnEventTypeTerminate = "BPMN_EVENT_TYPE_TERMINATE";
	public static final String bpmnEventTypeTimer = "BPMN_EVENT_TYPE_TIMER";
	public static final String bpmnEventTriggerType = "BPMN_EVENT_TRIGGER_TYPE";
	public static final String bpmnEventTriggerTypeThrowing = "BPMN_EVENT_TRIGGER_TYPE_THROWING";
	public static final String bpmnEventTriggerTypeCatching = "BPMN_EVENT_TRIGGER_TYPE_CATCHING";
	public static final String bpmnEventDetailsInterrupted = "BPMN_EVENT_DETAILS_INTERRUPTED";
	public static final String bpmnConversationLinkMultiple = "BPMN_CONVERSATION_LINK_MULTIPLE";
	public static final String bpmnMessageInitiating = "BPMN_MESSAGE_INITIATING";
	public static final String bpmnAssociationDirection = "BPMN_ASSOCIATION_DIRECTION";
	public static final String bpmnAssociationDirectionDoublesided = "BPMN_ASSOCIATION_DIRECTION_DOUBLESIDED";
	public static final String bpmnAssociationDirectionSinglesided = "BPMN_ASSOCIATION_DIRECTION_SINGLESIDED";
	public static final String bpmnAssociationDirectionUndirected = "BPMN_ASSOCIATION_DIRECTION_UNDIRECTED";
	/**
	 * Although placed after the enum keys, these use the owner-plus-feature form of the flow keys,
	 * with BPMN_ASSOCIATION as the owner part.
	 */
	public static final String bpmnAssociationSource = "BPMN_ASSOCIATION__SOURCE";
	public static final String bpmnAssociationDrain = "BPMN_ASSOCIATION__DRAIN";
	public static final String bpmnAssociationObject = "BPMN_ASSOCIATION_OBJECT";
	public static final String bpmnAssociationObjectIncoming = "BPMN_ASSOCIATION_OBJECT__INCOMING";
	public static final String bpmnAssociationObjectOutgoing = "BPMN_ASSOCIATION_OBJECT__OUTGOING";
	public static final String bpmnGroup = "BPMN_GROUP";
	public static final String bpmnRefinement = "BPMN_REFINEMENT";
	//Abstrakte Klassen
	public static final String bpmnConnectingObject = "BPMN_CONNECTING_OBJECT";
	public static final String bpmnConnectingStartObject = "BPMN_CONNECTING_START_OBJECT";
	public static final String bpmnConnectingEndObject = "BPMN_CONNECTING_END_OBJECT";
	public static final String bpmnFlowObject = "BPMN_FLOW_OBJECT";
	public static final String bpmnSwimlaneElement = "BPMN_SWIMLANE_ELEMENT";
	public static final String bpmnArtefact = "BPMN_ARTEFACT";
	public static final String bpmnDataType = "BPMN_DATA_TYPE";
	
	/**
	 * Input and output are the only mixed-case values here and the only ones without the BPMN
	 * prefix, so an upper-case or BPMN prefix test passes over them.
	 */
	public static final String input = "Input";
	public static final String output = "Output";
	public static final String bpmnListDataObject = "BPMN_LIST_DATA_OBJECT";
	public static final String bpmnDataObjectState = "BPMN_DATA_OBJECT_STATE";
	public static final String bpmnArtefactType = "BPMN_ARTEFACT_TYPE";

	public static final String bpmnView = "BPMN_VIEW";
	
	/**
	 * View-type values begin with the text of bpmnView, BPMN_VIEW, followed directly by TYPE_, so
	 * a prefix test for bpmnView matches them and only exact comparison tells the view key from a
	 * view type.
	 */
	public static final String bpmnViewTypeBasics = "BPMN_VIEWTYPE_BASICS";
    public static final String bpmnViewTypePoolsAlias = "BPMN_VIEWTYPE_POOLS"; //alias, =bpmnViewTypePools
    public static final String bpmnViewTypeActivities = "BPMN_VIEWTYPE_ACTIVITIES";	
}
