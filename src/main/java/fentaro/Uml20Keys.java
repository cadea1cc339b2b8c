/*
 * Holds string keys under the UML20_ prefix as compile-time constants, mostly ordered as model and
 * view keys, diagram keys, element keys, stereotype value keys, property keys marked UML20_PT_,
 * template keys, and then visibility, relationship edge type and association type value keys.
 * Property key values name the owning element and then the member, joined by a double underscore,
 * and a few add a further double-underscore part. Callers read these fields directly; since they
 * are inlined at compile time, changing a value requires recompiling every class that uses it.
 */
package fentaro;

public final class Uml20Keys {
  /**
   * The model type key begins with MT_ rather than UML20_, while the node-edge model key begins
   * with MM_, so no single prefix rule matches every model type key.
   */
  public static final String umlModelType = "MT_UML20";
  public static final String structuralView = "UML20_STRUCTURAL_VIEW";
  public static final String behavioralView = "UML20_BEHAVIORAL_VIEW";
  public static final String classDiagram = "UML20_CLASS_DIAGRAM";
  public static final String activityDiagram = "UML20_ACTIVITY_DIAGRAM";
  public static final String useCaseDiagram = "UML20_USE_CASE_DIAGRAM";
  /**
   * Several constant names add "uml" or drop words compared with their values, as umlClass maps to
   * UML20_CLASS; match keys by value, not by constant name.
   */
  public static final String umlClass = "UML20_CLASS";
  public static final String classCollapsed = "UML20_CLASS_COLLAPSED";
  public static final String annotation = "UML20_ANNOTATION";
  public static final String association = "UML20_ASSOCIATION";
  public static final String inheritanceRelationship = "UML20_INHERITANCE_RELATIONSHIP";
  public static final String realizationRelationship = "UML20_REALIZATION_RELATIONSHIP";
  public static final String dependency = "UML20_DEPENDENCY";
  public static final String extension = "UML20_EXTENSION";
  public static final String relationshipEdge = "UML20_RELATIONSHIP_EDGE";
  public static final String agent = "UML20_AGENT";
  public static final String useCase = "UML20_USE_CASE";
  public static final String useEdge = "UML20_USE_EDGE";
  public static final String system = "UML20_SYSTEM";
  public static final String action = "UML20_ACTION";
  public static final String decisionNode = "UML20_DECISION_NODE";
  public static final String endNode = "UML20_END_NODE";
  public static final String flow = "UML20_FLOW";
  public static final String flowEnd = "UML20_FLOW_END";
  public static final String forkNode = "UML20_FORK_NODE";
  public static final String objectFlow = "UML20_OBJECT_FLOW";
  public static final String objectNode = "UML20_OBJECT_NODE";
  public static final String objectNodeState = "UML20_OBJECT_NODE_STATE";
  public static final String partition = "UML20_PARTITION";
  public static final String region = "UML20_REGION";
  public static final String startNode = "UML20_START_NODE";
  public static final String umlObject = "UML20_OBJECT";
  public static final String umlPackage = "UML20_PACKAGE";
  public static final String stereotype = "UML20_STEREOTYPE";
  public static final String attribute = "UML20_ATTRIBUTE";
  public static final String method = "UML20_METHOD";
  public static final String inputOutputRegionNode = "UML20_INPUT_OUTPUT_REGION_NODE";
  /**
   * These three stereotype value keys put the stereotype after a double underscore, the same
   * separator the property keys use, so that separator alone does not mark a key as a property
   * key.
   */
  public static final String stereotypeAbstract = "UML20_STEREOTYPE__ABSTRACT";
  public static final String stereotypeConstructor = "UML20_STEREOTYPE__CONSTRUCTOR";
  public static final String stereotypeStatic = "UML20_STEREOTYPE__STATIC";
  /**
   * From here the pt-named constants map to UML20_PT_ values naming owner then member; several
   * come in matching pairs, such as the inheritance relationship's subclass and superclass keys
   * and the class's incoming and outgoing inheritance keys.
   */
  public static final String ptAnnotationElement = "UML20_PT_ANNOTATION__ELEMENT";
  /**
   * The association keys form an outgoing set and an incoming set of condition, relationship type,
   * multiplicity and role keys that differ only in that word; when a key is added to one set, the
   * other set has no counterpart until one is added there too.
   */
  public static final String ptAssociationOutgoingClass = "UML20_PT_ASSOCIATION__OUTGOING_CLASS";
  public static final String ptAssociationIncomingClass = "UML20_PT_ASSOCIATION__INCOMING_CLASS";
  public static final String ptAssociationOutgoingCondition = "UML20_PT_ASSOCIATION__OUTGOING_CONDITION";
  public static final String ptAssociationOutgoingRelationshipType = "UML20_PT_ASSOCIATION__OUTGOING_RELATIONSHIP_TYPE";
  public static final String ptAssociationOutgoingMultiplicity = "UML20_PT_ASSOCIATION__OUTGOING_MULTIPLICITY";
  public static final String ptAssociationOutgoingRole = "UML20_PT_ASSOCIATION__OUTGOING_ROLE";
  public static final String ptAssociationIncomingCondition = "UML20_PT_ASSOCIATION__INCOMING_CONDITION";
  public static final String ptAssociationIncomingRelationshipType = "UML20_PT_ASSOCIATION__INCOMING_RELATIONSHIP_TYPE";
  public static final String ptAssociationIncomingMultiplicity = "UML20_PT_ASSOCIATION__INCOMING_MULTIPLICITY";
  public static final String ptAssociationIncomingRole = "UML20_PT_ASSOCIATION__INCOMING_ROLE";
  public static final String ptAssociationClass = "UML20_PT_ASSOCIATION__ASSOCIATION_CLASS";
  public static final String ptAssociationDrain = "UML20_PT_ASSOCIATION__DRAIN";
  public static final String ptAssociationSource = "UML20_PT_ASSOCIATION__SOURCE";
  /**
   * Each relationship kind names its two ends differently: subclass and superclass for
   * inheritance, client and supplier for realization, dependent and independent for dependency,
   * and sender and receiver for the relationship edge.
   */
  public static final String ptInheritanceSubclass = "UML20_PT_INHERITANCE_RELATIONSHIP__SUBCLASS";
  public static final String ptInheritanceSuperclass = "UML20_PT_INHERITANCE_RELATIONSHIP__SUPERCLASS";
  public static final String ptRealizationClient = "UML20_PT_REALIZATON_RELATIONSHIP__CLIENT";
  public static final String ptRealizationSupplier = "UML20_PT_REALIZATON_RELATIONSHIP__SUPPLIER";
  public static final String ptDependencyDependent = "UML20_PT_DEPENDENCY__DEPENDENT";
  public static final String ptDependencyIndependent = "UML20_PT_DEPENDENCY__INDEPENDENT";
  public static final String ptRelationshipEdgeReceiver = "UML20_PT_RELATIONSHIP_EDGE__RECEIVER";
  public static final String ptRelationshipEdgeSender = "UML20_PT_RELATIONSHIP_EDGE__SENDER";
  public static final String ptRelationshipEdgeType = "UML20_PT_RELATIONSHIP_EDGE__TYPE";
  public static final String ptAgentRelationshipEdge = "UML20_PT_AGENT__RELATIONSHIP_EDGE";
  /**
   * The agent use-edge keys, like the use-case use-edge keys further down, carry INCOMING or
   * OUTGOING as a third part after a second double underscore.
   */
  public static final String ptAgentUseEdgeIncoming = "UML20_PT_AGENT__USE_EDGE__INCOMING";
  public static final String ptAgentUseEdgeOutgoing = "UML20_PT_AGENT__USE_EDGE__OUTGOING";
  public static final String ptUseEdgeDrain = "UML20_PT_USE_EDGE__DRAIN";
  public static final String ptUseEdgeSource = "UML20_PT_USE_EDGE__SOURCE";
  /**
   * This key joins an owner and a member with a double underscore like the property keys around
   * it, yet its value has no PT segment.
   */
  public static final String useCaseSystem = "UML20_USE_CASE__SYSTEM";
  public static final String ptActionRefinement = "UML20_PT_ACTION__REFINEMENT";
  public static final String ptActionInput = "UML20_PT_ACTION__INPUT";
  public static final String ptActionInputObjectFlow = "UML20_PT_ACTION__INPUT_OBJECT_FLOW";
  public static final String ptActionInputOutputRegionNode = "UML20_PT_ACTION__INPUT_OUTPUT_REGION_NODE";
  public static final String ptActionOutput = "UML20_PT_ACTION__OUTPUT";
  public static final String ptActionOutputObjectFlow = "UML20_PT_ACTION__OUTPUT_OBJECT_FLOW";
  public static final String ptFlowReceiver = "UML20_PT_FLOW__RECEIVER";
  public static final String ptFlowSender = "UML20_PT_FLOW__SENDER";
  public static final String ptFlowCondition = "UML20_PT_FLOW__CONDITION";
  public static final String ptObjectClass = "UML20_PT_OBJECT__CLASS";
  public static final String ptObjectName = "UML20_PT_OBJECT__OBJECT_NAME";
  public static final String ptPackageRefinement = "UML20_PT_PACKAGE__REFINEMENT";
  public static final String ptPackageStereotype = "UML20_PT_PACKAGE__STEREOTYPE";
  public static final String ptPackageSuperPackage = "UML20_PT_PACKAGE__SUPER_PACKAGE";
  /**
   * The value writes PACKAGENAME as one word, while the constant name splits it into package and
   * name.
   */
  public static final String ptPackageName = "UML20_PT_PACKAGE__PACKAGENAME";
  public static final String ptAnnotateableAnnotation = "UML20_PT_ANNOTATEABLE__ANNOTATION";
  public static final String ptClassAssociation = "UML20_PT_CLASS__ASSOCIATION";
  public static final String ptClassAttribute = "UML20_PT_CLASS__ATTRIBUTE";
  public static final String ptClassIncomingAssociation = "UML20_PT_CLASS__INCOMING_ASSOCIATION";
  public static final String ptClassRealizationClient = "UML20_PT_CLASS__REALIZATION_CLIENT";
  /**
   * The constant name shortens the value, which ends in INHERITANCE_RELATIONSHIP; its outgoing
   * counterpart below does the same.
   */
  public static final String ptClassIncomingInheritance = "UML20_PT_CLASS__INCOMING_INHERITANCE_RELATIONSHIP";
  public static final String ptClassMethod = "UML20_PT_CLASS__METHOD";
  public static final String ptClassOutgoingAssociation = "UML20_PT_CLASS__OUTGOING_ASSOCIATION";
  public static final String ptClassOutgoingInheritance = "UML20_PT_CLASS__OUTGOING_INHERITANCE_RELATIONSHIP";
  public static final String ptClassPackage = "UML20_PT_CLASS__PACKAGE";
  public static final String ptClassStereotype = "UML20_PT_CLASS__STEREOTYPE";
  public static final String ptClassRealizationSupplier = "UML20_PT_CLASS__REALIZATION_SUPPLIER";
  /**
   * The dependent and independent classifier keys each name the opposite end as the member, in the
   * same way as the dependency's dependent and independent keys.
   */
  public static final String ptDependentClassifierIndependent = "UML20_PT_DEPENDENT_CLASSIFIER__INDEPENDENT";
  public static final String ptIndependentClassifierDependent = "UML20_PT_INDEPENDENT_CLASSIFIER__DEPENDENT";
  public static final String ptParameterDataType = "UML20_PT_PARAMETER__DATA_TYPE";
  public static final String ptAttributeCondition = "UML20_PT_ATTRIBUTE__CONDITION";
  public static final String ptAttributeVisibility = "UML20_PT_ATTRIBUTE__VISIBILITY";
  public static final String ptAttributeStatic = "UML20_PT_ATTRIBUTE__STATIC";
  public static final String ptAttributeStereotype = "UML20_PT_ATTRIBUTE__STEREOTYPE";
  public static final String ptMethodParameter = "UML20_PT_METHOD__PARAMETER";
  public static final String ptMethodReturnValueType = "UML20_PT_METHOD__RETURN_VALUE_TYPE";
  public static final String ptMethodVisibility = "UML20_PT_METHOD__VISIBILITY";
  public static final String ptMethodStatic = "UML20_PT_METHOD__STATIC";
  public static final String ptMethodStereotype = "UML20_PT_METHOD__STEREOTYPE";
  public static final String ptPartitionObjectPartition = "UML20_PT_PARTITION_OBJECT__PARTITION";
  public static final String ptStartNodeActivity = "UML20_PT_START_NODE__ACTIVITY";
  public static final String ptUseCaseUseEdgeIncoming = "UML20_PT_USE_CASE__USE_EDGE__INCOMING";
  public static final String ptUseCaseUseEdgeOutgoing = "UML20_PT_USE_CASE__USE_EDGE__OUTGOING";
  /**
   * The object flow has condition, object, receiver and sender keys, the plain flow's receiver,
   * sender and condition keys plus an object key.
   */
  public static final String ptObjectFlowCondition = "UML20_PT_OBJECT_FLOW__CONDITION";
  public static final String ptObjectFlowObject = "UML20_PT_OBJECT_FLOW__OBJECT";
  public static final String ptObjectFlowReceiver = "UML20_PT_OBJECT_FLOW__RECEIVER";
  public static final String ptObjectFlowSender = "UML20_PT_OBJECT_FLOW__SENDER";
  public static final String ptRegionExecution = "UML20_PT_REGION__EXECUTION";
  /**
   * The input-output region node keys link the node to an input, an output, its region and a
   * connected region.
   */
  public static final String ptInputOutputRegionNodeInput = "UML20_PT_INPUT_OUTPUT_REGION_NODE__INPUT";
  public static final String ptInputOutputRegionNodeOutput = "UML20_PT_INPUT_OUTPUT_REGION_NODE__OUTPUT";
  public static final String ptInputOutputRegionNodeRegion = "UML20_PT_INPUT_OUTPUT_REGION_NODE__REGION";
  public static final String ptInputOutputRegionNodeConnectedRegion = "UML20_PT_INPUT_OUTPUT_REGION_NODE__CONNECTED_REGION";
  public static final String ptObjectNodeState = "UML20_PT_OBJECT_NODE__STATE";
  public static final String ptObjectNodeObject = "UML20_PT_OBJECT_NODE__OBJECT";
  public static final String ptFlowEndInput = "UML20_PT_FLOW_END__INPUT";
  /**
   * The template parameter and template binding element keys sit here beside their own property
   * keys rather than among the other element keys, and the two class-side template keys follow
   * them.
   */
  public static final String templateParameter = "UML20_TEMPLATE_PARAMETER";
  public static final String templateBinding = "UML20_TEMPLATE_BINDING";
  public static final String ptTemplateParameterClass = "UML20_PT_TEMPLATE_PARAMETER__CLASS";
  public static final String ptTemplateBindingClass = "UML20_PT_TEMPLATE_BINDING__CLASS";
  public static final String ptTemplateBindingTemplateParameter = "UML20_PT_TEMPLATE_BINDING__TEMPLATE_PARAMETER";
  public static final String ptClassTemplateParameter = "UML20_PT_CLASS__TEMPLATE_PARAMETER";
  public static final String ptClassTemplateBinding = "UML20_PT_CLASS__TEMPLATE_BINDING";
  /**
   * The parameter element key stands apart from the other element keys, after the template group.
   */
  public static final String parameter = "UML20_PARAMETER";
  /**
   * Visibility value keys share UML20_VISIBILITY and put the visibility after a double underscore.
   */
  public static final String visibilityPackage = "UML20_VISIBILITY__PACKAGE";
  public static final String visibilityPrivate = "UML20_VISIBILITY__PRIVATE";
  public static final String visibilityProtected = "UML20_VISIBILITY__PROTECTED";
  public static final String visibilityPublic = "UML20_VISIBILITY__PUBLIC";
  /**
   * These relationship edge type values repeat the path of the relationship edge type property key
   * without its PT segment, then add the type after another double underscore.
   */
  public static final String relationshipTypeExtends = "UML20_RELATIONSHIP_EDGE__TYPE__EXTENDS";
  public static final String relationshipTypeIncludes = "UML20_RELATIONSHIP_EDGE__TYPE__INCLUDES";
  public static final String relationshipTypeInheritance = "UML20_RELATIONSHIP_EDGE__TYPE__INHERITANCE";
  /**
   * The association type values use ASSOCIATION_RELATIONSHIP_TYPE, which is not the path of the
   * outgoing or incoming relationship type property keys, so they do not follow the pattern of the
   * relationship edge types above.
   */
  public static final String associationTypeAggregation = "UML20_ASSOCIATION_RELATIONSHIP_TYPE__AGGREGATION";
  public static final String associationTypeComposition = "UML20_ASSOCIATION_RELATIONSHIP_TYPE__COMPOSITION";
  public static final String associationTypeDirected = "UML20_ASSOCIATION_RELATIONSHIP_TYPE__DIRECTED";
  public static final String associationTypeUndirected = "UML20_ASSOCIATION_RELATIONSHIP_TYPE__UNDIRECTED";
}
