/*
 * Holds two sets of mind-map keys as compile-time String constants with no methods or state: the
 * first set uses the MM_ prefix and the second MM2_. Because the third character differs, no MM2_
 * value starts with MM_, but EpkKeys.epkMm, MM_EPK, does. Second-set layout keys attach their
 * attribute after a double underscore, and enum groups at the end cover positions and topic
 * variants. Callers hold copies of these values from compile time and must be recompiled when one
 * changes.
 */
package fentaro;

public final class MindMapKeys {
	//MindMap
	public static final String mmMindMap = "MM_MIND_MAP"; 
	public static final String mmEdge = "MM_EDGE"; 
	/**
	 * First-set edge ends join with a single underscore, MM_EDGE_SOURCE, while the second set uses
	 * MM2_EDGE__SOURCE, so a split on a double underscore works only for the second set.
	 */
	public static final String mmEdgeSource = "MM_EDGE_SOURCE"; 
	public static final String mmEdgeDrain = "MM_EDGE_DRAIN";
	public static final String mmNode = "MM_NODE"; 
	public static final String mmNodeIncoming = "MM_NODE_INCOMING"; 
	public static final String mmNodeOutgoing = "MM_NODE_OUTGOING";
	//MindTypes
	public static final String mmType = "MM_TYPE"; 
	/**
	 * Type literals extend MM_TYPE with a single underscore.
	 */
	public static final String mmTypeStandard = "MM_TYPE_STANDARD"; 
	public static final String mmTypeBold = "MM_TYPE_BOLD";
	public static final String mmTypeThin = "MM_TYPE_THIN";

	//MindMap 2
	public static final String mm2Mt = "MM2_MT"; 
	public static final String mm2Vt = "MM2_VT"; 
	public static final String mm2Pt = "MM2_PT"; 
	public static final String mm2Topic = "MM2_TOPIC"; 
	public static final String mm2MainTopic = "MM2_MAIN_TOPIC"; 
	public static final String mm2TopicOutgoing = "MM2_TOPIC_OUTGOING"; 
	public static final String mm2TopicSource = "MM2_TOPIC_SOURCE";
	public static final String mm2OtShape = "MM2_OT_SHAPE";
	/**
	 * The owner part MM2_EDGE has no constant of its own here; the edge layout key is
	 * mm2EdgeLayout.
	 */
	public static final String mm2EdgeSource = "MM2_EDGE__SOURCE"; 
	public static final String mm2EdgeDrain = "MM2_EDGE__DRAIN";
	/**
	 * The MM2_NODE_LAYOUT__ keys below are this value plus a double underscore and the attribute
	 * name, as MM2_NODE_LAYOUT__FOREGROUND.
	 */
	public static final String mm2NodeLayout = "MM2_NODE_LAYOUT"; 
	public static final String mm2EdgeLayout = "MM2_EDGE_LAYOUT"; 
	/**
	 * Colour keys use the same owner-plus-part form with MM2_COLOR as owner, which has no constant
	 * of its own.
	 */
	public static final String mm2ColorRed = "MM2_COLOR__RED"; 
	public static final String mm2ColorGreen = "MM2_COLOR__GREEN";
	public static final String mm2ColorBlue = "MM2_COLOR__BLUE";
	public static final String mm2NodeLayoutForeground = "MM2_NODE_LAYOUT__FOREGROUND";	
	public static final String mm2NodeLayoutLinewidth = "MM2_NODE_LAYOUT__LINEWIDTH";	
	public static final String mm2NodeLayoutBackground = "MM2_NODE_LAYOUT__BACKGROUND";	
	public static final String mm2NodeLayoutGlossy = "MM2_NODE_LAYOUT__GLOSSY";	
	public static final String mm2NodeLayoutGradient = "MM2_NODE_LAYOUT__GRADIENT";	
	public static final String mm2NodeLayoutShape = "MM2_NODE_LAYOUT__SHAPE";	
	public static final String mm2NodeLayoutTextOutside = "MM2_NODE_LAYOUT__TEXT_OUTSIDE";	
	public static final String mm2NodeLayoutMinWidth = "MM2_NODE_LAYOUT__MIN_WIDTH";	
	public static final String mm2NodeLayoutMinHeight = "MM2_NODE_LAYOUT__MIN_HEIGHT";	
	public static final String mm2NodeLayoutFlexibleWidth = "MM2_NODE_LAYOUT__FLEXIBLE_WIDTH";	
	public static final String mm2NodeLayoutFlexibleHeight = "MM2_NODE_LAYOUT__FLEXIBLE_HEIGHT";	
	public static final String mm2NodeLayoutIcon = "MM2_NODE_LAYOUT__ICON";	
	public static final String mm2NodeLayoutIconSize = "MM2_NODE_LAYOUT__ICON_SIZE";	
	public static final String mm2NodeLayoutIconPosition = "MM2_NODE_LAYOUT__ICON_POSITION";
	
	public static final String mm2EdgeLayoutWeight = "MM2_EDGE_LAYOUT__WEIGHT";	
	/**
	 * Placed among the edge layout keys, but its value has no double underscore and does not begin
	 * with MM2_EDGE_LAYOUT.
	 */
	public static final String mm2EdgeReturnJump = "MM2_EDGE_RETURN_JUMP";	
	public static final String mm2EdgeLayoutLinestyle = "MM2_EDGE_LAYOUT__LINESTYLE";	
	public static final String mm2EdgeLayoutForeground = "MM2_EDGE_LAYOUT__FOREGROUND";	
	public static final String mm2EdgeLayoutLinewidth = "MM2_EDGE_LAYOUT__LINEWIDTH";	
	
	/**
	 * Arrow keys hold two double underscores, so splitting MM2_EDGE_LAYOUT__ARROW_LEFT__STYLE on
	 * them gives three parts: MM2_EDGE_LAYOUT, ARROW_LEFT and STYLE.
	 */
	public static final String mm2EdgeLayoutArrowLeftStyle = "MM2_EDGE_LAYOUT__ARROW_LEFT__STYLE";
	public static final String mm2EdgeLayoutArrowLeftWidth = "MM2_EDGE_LAYOUT__ARROW_LEFT__WIDTH";	
	public static final String mm2EdgeLayoutArrowLeftHeight = "MM2_EDGE_LAYOUT__ARROW_LEFT__HEIGHT";	
	public static final String mm2EdgeLayoutArrowLeftFillColor = "MM2_EDGE_LAYOUT__ARROW_LEFT__FILL_COLOR";	
	public static final String mm2EdgeLayoutArrowLeftStrokeColor = "MM2_EDGE_LAYOUT__ARROW_LEFT__STROKE_COLOR";
	
	public static final String mm2EdgeLayoutArrowRightStyle = "MM2_EDGE_LAYOUT__ARROW_RIGHT__STYLE";
	public static final String mm2EdgeLayoutArrowRightWidth = "MM2_EDGE_LAYOUT__ARROW_RIGHT__WIDTH";	
	public static final String mm2EdgeLayoutArrowRightHeight = "MM2_EDGE_LAYOUT__ARROW_RIGHT__HEIGHT";
	public static final String mm2EdgeLayoutArrowRightFillColor = "MM2_EDGE_LAYOUT__ARROW_RIGHT__FILL_COLOR";	
	public static final String mm2EdgeLayoutArrowRightStrokeColor = "MM2_EDGE_LAYOUT__ARROW_RIGHT__STROKE_COLOR";

	//Enum's	
	//PositionModels	
	public static final String mm2PositionNe = "MM2_POSITION_NE";
	/**
	 * The five position values use single underscores and have no type key of their own.
	 */
	public static final String mm2PositionSe = "MM2_POSITION_SE";
	public static final String mm2PositionSw = "MM2_POSITION_SW";
	public static final String mm2PositionCenter = "MM2_POSITION_CENTER";
	public static final String mm2PositionNw = "MM2_POSITION_NW";
	//ViewTypes
	public static final String mm2TopicL2r = "MM2_TOPIC_L2R";
	/**
	 * These variants begin with the value of mm2Topic, so a prefix test for MM2_TOPIC matches them
	 * and also MM2_TOPIC_OUTGOING and MM2_TOPIC_SOURCE.
	 */
	public static final String mm2TopicHull = "MM2_TOPIC_HULL";
	public static final String mm2TopicCollapsed = "MM2_TOPIC_COLLAPSED";
	public static final String mm2AbstractTopic = "MM2_ABSTRACT_TOPIC";
}
