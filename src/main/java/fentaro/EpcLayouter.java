/*
 * Builds the layout graph for an event-driven process chain and lays it out with a BPMN layouter.
 * setPresentation comes first: it creates a graph node and renderer for each function, event,
 * connector and process interface, and groups each function with its input and output objects. It
 * also adds the control-flow edges and records a placement index and group node in the placement
 * stage's node maps. beforeLayout then aligns and compacts the graph for the presentation's
 * orientation, runs the layouter and places the information label.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EpcLayouter extends BpmnLayouterBase {

	/**
	 * From construction on, the layouter is marked as needing layout, unlocked and initialized.
	 */
	public EpcLayouter(AttributeHolder ah) {
        super(ah);
        dirty = true;
        locked = false;
        initialized = true;
    }
	
	@Override
	public final void beforeLayout() {
        BpmnLayouter bpmnLayouter = new BpmnLayouter();
        
        CompactionStage compactor;
        // The alignment and compaction stages follow the orientation: left-right passes 1, and any
        // other orientation passes 0 and lays out top-down.
        if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
            new AlignmentStage((byte) 1).run(diagram);
            compactor = new CompactionStage(0, (byte) 1);
            compactor.run(diagram);
            bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
        } else {
            new AlignmentStage((byte) 0).run(diagram);
            compactor = new CompactionStage(0, (byte) 0);
            compactor.run(diagram);
            bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
        }

        setupLayoutMode(bpmnLayouter);

        bpmnLayouter.nodeSpacing	= 40D;
        bpmnLayouter.minLaneWidth	= 40D;
        bpmnLayouter.cellPadding	= 15D;
        bpmnLayouter.rankSpacing	= 20D;

        // Layout and label placement run only if the layouter accepts the graph. finish is called
        // either way, so the compaction run above is always closed.
        if (bpmnLayouter.canLayout(diagram)) {
        	System.out.println("BpmnLayouter.EPK start");
            bpmnLayouter.doLayout(diagram);
            System.out.println("BpmnLayouter.EPK done");
            placeInformationLabel();
        }
        compactor.finish(diagram);
	}

	@Override
	public final void setPresentation(Presentation presentation) {
        // Calls the superclass first, before any node is created in diagram.
        super.setPresentation(presentation);
        List presentationObjects = presentation.getPresentationObjects();
        Integer orient = presentation.getLayoutOrientation();
        // Groups are found in sorted order, and the placement index below follows that order too.
        // Nodes and edges are created in the presentation's own order.
        List sortedObjects = Presentation.sort(presentationObjects, orient, false);
    	Map groupMap = new HashMap();    // keys: the group's PresentationObject
        EpkObjectGroup group;
        Node2 m;
        {	// find groups
            for (Object object : sortedObjects) {
                PresentationObject po = (PresentationObject) object;
                if (EpkObjectGroup.findIncoming(po)) {
                    m = diagram.createNode();
                    group = new EpkObjectGroup(m, po);
                    groupMap.put(po, group);
                }
            }
        }
        {	// create functions with inputs and outputs, and the other nodes
            for (Object object : presentationObjects) {
                PresentationObject po = (PresentationObject) object;
                if (EpkFunctionNode.findIncoming(po)) {
                	m = diagram.createNode();
                	EpkFunctionNode function = new EpkFunctionNode(m, po);
                	// The function's group is the one created for the same presentation object in
                	// the first pass.
                	group = (EpkObjectGroup) groupMap.get(po);
                	group.function = function;
                	function.bundle = group;
                	function.initialize();
                    registerRenderer(function, po);
                   
                    // Records, in the placement stage's group map, which group node this
                    // function's node belongs to.
                    NodeMap group2node = (NodeMap) diagram.getNodeMap("BpmnElementPlacerStage_BPMN_GROUP");
                    group2node.put(m, group.node);

                    // Objects on the left port become the group's sources and those on the right
                    // its targets. They get a renderer but no graph node of their own.
                    List connections = function.presentationObject.getConnections("EPK_PT_LEFT", "key");
                    for (Object object2 : connections) {
                        PresentationObject po2 = (PresentationObject) object2;
                        EpkObjectNode objectNode = new EpkObjectNode(null, po2);
                        group.sources.add(objectNode);
                        objectNode.group = group;
                        objectNode.initialize();
                        registerRenderer(objectNode, po2);
                    }
                    connections = function.presentationObject.getConnections("EPK_PT_RIGHT", "key");
                    for (Object object2 : connections) {
                        PresentationObject po2 = (PresentationObject) object2;
                        EpkObjectNode objectNode = new EpkObjectNode(null, po2);
                        group.targets.add(objectNode);
                        objectNode.group = group;
                        objectNode.initialize();
                        registerRenderer(objectNode, po2);
                    }
                } else if (EpkEventNode.findIncoming(po)) {
            		m = diagram.createNode();
            		EpkEventNode eventNode = new EpkEventNode(m, po);
            		eventNode.initialize();
                    registerRenderer(eventNode, po);
            	} else if (EpkConnectorNode.isConnector(po)) {
            		m = diagram.createNode();
            		EpkConnectorNode connectorNode = new EpkConnectorNode(m, po);
            		connectorNode.initialize();
                    registerRenderer(connectorNode, po);
            	} else if (EpkProcessInterfaceNode.findIncoming(po)) {
            		m = diagram.createNode();
            		EpkProcessInterfaceNode interfaceNode = new EpkProcessInterfaceNode(m, po);
            		interfaceNode.initialize();
                    registerRenderer(interfaceNode, po);
            	}
            }
        }

        // Edges are created in a separate pass after all nodes, so the end nodes exist whatever
        // order the list has.
        for (Object object : presentationObjects) {
            PresentationObject po = (PresentationObject) object;
            if (ControlFlowEdge.isControlFlow(po)) {
            	createEdge(po, ControlFlowEdge.class);
            }
        }
        
        NodeMap indexMap = (NodeMap) diagram.getNodeMap("BpmnElementPlacerStage_BPMN_NODE_INDEX");
        // index counts only renderers that have a graph node, in sorted order. For sorted objects
        // function, port object built with a null node, event, the indices are 0 and 1, and
        // nothing is stored for the middle one.
        for (int index = 0, i = 0; i < sortedObjects.size(); i++) {
            PresentationObject po = (PresentationObject) sortedObjects.get(i);
            PresentationObjectRenderer r = getRenderer(po);
            if ((r instanceof ConnectorRenderer2) && (((ConnectorRenderer2) r).diagram != null)) {
            	indexMap.put(((ConnectorRenderer2) r).diagram, index);
                index ++;
            }
        }
        
        // Groups are initialized last, once their function, sources and targets are attached.
        Iterator iGroups = groupMap.values().iterator();
        while (iGroups.hasNext()) {
        	group = (EpkObjectGroup) iGroups.next();
    		group.initialize();
        }

        createInformationLabels(presentation.getPresentationObjects());
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
        // Maps presentation object type keys to node renderer classes. registerInformationType may
        // add further entries before the map is returned.
        HashMap map = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
   		map.put("EPK_FUNCTION",			EpkFunctionNode.class);
        map.put("EPK_EVENT",				EpkEventNode.class);
        map.put("EPK_CONNECTOR",			EpkConnectorNode.class);
        map.put("EPK_PROCESS_INTERFACE",	EpkProcessInterfaceNode.class);
        registerInformationType(map);

        return map;
    }

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
        HashMap map = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
        map.put("EPK_CONTROL_FLOW", ControlFlowEdge.class);

        return map;
    }
}
