/*
 * Turns a presentation's objects into node and edge renderers and lays the diagram out with a
 * BpmnLayouter. setPresentation creates renderers in a fixed order: lanes, then groups, then typed
 * nodes, then flow and association edges. As each node is created, its group and lane are recorded
 * in maps held as diagram properties. It then numbers the node renderers in orientation-sorted
 * order and creates information labels. beforeLayout reads the layout orientation to run alignment
 * and compaction stages, configures a new BpmnLayouter and, if that layouter accepts the diagram,
 * runs it and places the information label.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BpmnFlowchartLayouter extends BpmnLayouterBase
{
    /**
     * The three flags are assigned after the base constructor has run, so these values replace any
     * it set: dirty and initialized true, locked false.
     */
    public BpmnFlowchartLayouter(AttributeHolder vCrossBPMNSwimLaneLayouter)
    {
        super(vCrossBPMNSwimLaneLayouter);
        dirty = true;
        locked = false;
        initialized = true;
    }

    /**
     * Orientation picks one code for both stages and the layouter: 1 with ORIENTATION_LEFT_RIGHT
     * for a left-right presentation, and 0 with ORIENTATION_TOP_DOWN for any other orientation.
     */
    @Override
    public final void beforeLayout()
    {
        AlignmentStage alignmentStage;
        CompactionStage compactionStage;

        // A fresh layouter is made on each call, so spacings and orientation never carry over from
        // an earlier layout.
        BpmnLayouter swimLane = new BpmnLayouter();
        if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT))
        {
            alignmentStage = new AlignmentStage((byte) 1);
            // Alignment and compaction are applied before the layout runs; the compaction stage is
            // kept in a variable so that the same instance can be finished afterwards.
            alignmentStage.apply(diagram);

            compactionStage = new CompactionStage(0, (byte) 1);
            compactionStage.apply(diagram);
            swimLane.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
        }
        else
        {
            alignmentStage = new AlignmentStage((byte) 0);
            alignmentStage.apply(diagram);

            compactionStage = new CompactionStage(0, (byte) 0);
            compactionStage.apply(diagram);
            swimLane.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
        }
        // These spacings are fixed and are all set before setupLayoutMode and canLayout run: 40
        // between nodes, 20 between ranks, 15 cell padding and a 25 minimum lane width.
        swimLane.nodeSpacing = 40.0;
        swimLane.minLaneWidth = 25.0;
        swimLane.cellPadding = 15.0;
        swimLane.rankSpacing = 20.0;
        setupLayoutMode(swimLane);
        // If canLayout refuses the diagram, neither the layout nor the information label placement
        // happens.
        if (swimLane.canLayout(diagram))
        {
            System.out.println("BpmnLayouter.SwimLane start");
            swimLane.doLayout(diagram);
            System.out.println("BpmnLayouter.Flowchart done");
            placeInformationLabel();
        }
        // This runs on both paths, so every compaction apply is matched by a finish even when no
        // layout took place.
        compactionStage.finish(diagram);
    }

    @Override
    public final void setPresentation(Presentation presentation)
    {
        super.setPresentation(presentation);

        List nodes = presentation.getPresentationObjects();
        // Only the node index below uses this sorted list; renderers are created in the list's own
        // order.
        List nodesSorted = Presentation.sort(nodes, presentation.getLayoutOrientation(), false);

        // Lanes need to be first, groups then all other elements
        for (Iterator iter = nodes.iterator(); iter.hasNext();)
        {
            PresentationObject nodeO = (PresentationObject)iter.next();
            // Creating lanes before any other object means that findLane, called from createNode,
            // can already reach the LaneNode renderer for every later node; the group pass does
            // the same for findGroup.
            if (LaneNode.isLane(nodeO))
            {
                createNode(nodeO, LaneNode.class);
            }
        }
        for (Iterator iter = nodes.iterator(); iter.hasNext();)
        {
            PresentationObject nodeO = (PresentationObject)iter.next();
            if (GroupNode2.isGroup(nodeO))
            {
                createNode(nodeO, GroupNode2.class);
            }
        }
        for (Iterator iter = nodes.iterator(); iter.hasNext();)
        {
            PresentationObject nodeO = (PresentationObject)iter.next();
            // The first matching test wins, so an object gets at most one node here; an object
            // that matches none gets no node renderer from this pass.
            if (BusinessNode.relinkProperty(nodeO))
            {
                createNode(nodeO, BusinessNode.class);
            }
            else if (CommunicationNode.relinkProperty(nodeO))
            {
                createNode(nodeO, CommunicationNode.class);
            }
            else if (NetworkingNode.relinkProperty(nodeO))
            {
                createNode(nodeO, NetworkingNode.class);
            }
            else if (DecisionNode.relinkProperty(nodeO))
            {
                createNode(nodeO, DecisionNode.class);
            }
            else if (FinanceNode.relinkProperty(nodeO))
            {
                createNode(nodeO, FinanceNode.class);
            }
            else if (DecisionNode.relinkProperty(nodeO))
            {
                createNode(nodeO, DecisionNode.class);
            }
            else if (LogisticsNode.relinkProperty(nodeO))
            {
                createNode(nodeO, LogisticsNode.class);
            }
            else if (MarketingNode.relinkProperty(nodeO))
            {
                createNode(nodeO, MarketingNode.class);
            }
            else if (ObjectNode.relinkProperty(nodeO))
            {
                createNode(nodeO, ObjectNode.class);
            }
            else if (RealEstateNode.relinkProperty(nodeO))
            {
                createNode(nodeO, RealEstateNode.class);
            }
            else if (ProcessNode.relinkProperty(nodeO))
            {
                createNode(nodeO, ProcessNode.class);
            }
            else if (SketchNode.relinkProperty(nodeO))
            {
                createNode(nodeO, SketchNode.class);
            }
        }
        for (Iterator iter = nodes.iterator(); iter.hasNext();)
        {
            PresentationObject nodeO = (PresentationObject)iter.next();
            // Edges are created only after every node, and the flow test comes before the
            // association test.
            if (FlowEdge.isFlow(nodeO))
            {
                createEdge(nodeO, FlowEdge.class);
            }
            else if (AssociationEdge2.isAssociation(nodeO))
            {
                createEdge(nodeO, AssociationEdge2.class);
            }
        }

        // create the node index
        NodeMap nodeMap = (NodeMap)diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");
        int i = 0;
        // Only node renderers take a number, in sorted order. Edges and objects without a
        // renderer are skipped, so the numbers run 0, 1, 2 without gaps.
        for (Iterator iter = nodesSorted.iterator(); iter.hasNext();)
        {
            PresentationObject nodeO = (PresentationObject)iter.next();
            PresentationObjectRenderer renderer = getRenderer(nodeO);
            if (renderer instanceof ConnectorRenderer2)
            {
                // Keyed by the renderer's diagram field, so the map ties diagram elements, not
                // presentation objects, to their sorted position.
                nodeMap.put(((ConnectorRenderer2)renderer).diagram, i);
                i++;
            }
        }

        // create the information labels
        createInformationLabels(presentation.getPresentationObjects());
    }

    /**
     * Returns null when the object has no lane counterpart; otherwise the counterpart's renderer
     * is cast to LaneNode, which the lane pass has already created.
     */
    private LaneNode findLane(PresentationObject nodeO)
    {
        PresentationObject laneO = LaneNode.findLaneCounterpart(nodeO);
        return (laneO != null) ? (LaneNode)getRenderer(laneO) : null;
    }
    private GroupNode2 findGroup(PresentationObject nodeO)
    {
        PresentationObject groupO = GroupNode2.findGroupCounterpart(nodeO);
        return (groupO != null) ? (GroupNode2)getRenderer(groupO) : null;
    }

    /**
     * Creates the node for the source object.
     */
    @Override
    public final ConnectorRenderer2 createNode(PresentationObject source, Class<? extends PresentationObjectRenderer> rendererClass)
    {
        ConnectorRenderer2 node = super.createNode(source, rendererClass);
        // Image nodes load their picture as soon as the base has created them, before group and
        // lane placement.
        if (node instanceof ImageNodeBase)
        {
            ((ImageNodeBase)node).loadImage();
        }
        // Every node created here, lanes and groups included, goes through placement.
        placeInGroupAndLane(source, node);
        return node;
    }

    /**
     * Assigns the node to the proper group and lane if existing.
     */
    private void placeInGroupAndLane(PresentationObject source, ConnectorRenderer2 targetElement)
    {
        // Both maps come from diagram properties and are used without a null check, so they must
        // already be set on the diagram before any node is created.
        NodeMap groupMap = (NodeMap)diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP");
        NodeMap laneMap  = (NodeMap)diagram.getProperty(EdgeEndpointAligner.nodeIdPoolKey);

        // set group and lane
        GroupNode2 groupElement = findGroup(source);
        LaneNode laneElement  = findLane(source);
        // The group map gets an entry only when a group is found, whereas the lane map below
        // always gets one, holding null when the node has no lane.
        if (groupElement != null)
        {
            groupMap.put(targetElement.diagram, groupElement.diagram);
        }

        Node2 node = laneElement != null ? laneElement.node : null;
        // Only sketch and icon nodes outline their label in the lane's fill colour. Without a lane
        // they get white (-1).
        if ((targetElement instanceof SketchNode) || (targetElement instanceof IconNodeBase))
        {
            if (laneElement != null)
            {
                targetElement.label.outlineColor = laneElement.fillColor;
            }
            else
            {
                targetElement.label.outlineColor = -1;
            }
        }
        laneMap.put(targetElement.diagram, node);
    }   

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer> > getRendererClasses()
    {
        // Keys are type key names; for example, SL_OT_DECISSION here is the key that
        // DecisionNode.relinkProperty compares against. The map is also passed through
        // registerInformationType before it is returned.
        HashMap map = new HashMap();
        map.put("SL_OT_BUSINESS", BusinessNode.class);
        map.put("SL_OT_COMMUNICATION", CommunicationNode.class);
        map.put("SL_OT_DECISSION", DecisionNode.class);
        map.put("SL_OT_FINANCE", FinanceNode.class);
        map.put("SL_OT_GROUP", GroupNode2.class);
        map.put("SL_OT_LOGISTICS", LogisticsNode.class);
        map.put("SL_OT_MARKETING", MarketingNode.class);
        map.put("SL_OT_OBJECT_OBJECT", ObjectNode.class);
        map.put("SL_OT_PROCESS", ProcessNode.class);
        map.put("SL_OT_LANE", LaneNode.class);
        map.put("SL_OT_REAL_ESTATE", RealEstateNode.class);
        map.put("SL_OT_SKETCH", SketchNode.class);
        map.put("SL_OT_NETWORKING", NetworkingNode.class);
        registerInformationType(map);
        return map;
    }

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer> > getEdgeRendererClasses()
    {
        // Holds only the two edge keys that setPresentation turns into edges, kept apart from the
        // node classes.
        HashMap map = new HashMap();
        map.put("SL_OT_ASSOCIATION", AssociationEdge2.class);
        map.put("SL_OT_FLOW", FlowEdge.class);
        return map;
    }
}
