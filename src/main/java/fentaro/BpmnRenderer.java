package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds and lays out activity diagrams from UML20 presentation objects. Renderers are created
 * container-first, and each node records its pool and group for the element placer.
 */
public final class BpmnRenderer
  extends BpmnLayouterBase
{
  public BpmnRenderer(AttributeHolder paramAttributeHolder)
  {
    super(paramAttributeHolder);
    this.dirty = true;
    this.initialized = true;
  }
  
  @Override
  public final void beforeLayout()
  {
    BpmnLayouter localBpmnLayouter = new BpmnLayouter();
    CompactionStage localCompactionStage;
    // Alignment, compaction, layouter and the later group stage all take the orientation chosen
    // from this one check.
    if (this.presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT))
    {
      new AlignmentStage((byte)1).apply(this.diagram);
      // Kept so the same compaction instance is finished at the end, even when layout is skipped.
      localCompactionStage = new CompactionStage(0, (byte)1);
      localCompactionStage.apply(this.diagram);
      localBpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
    }
    else
    {
      new AlignmentStage((byte)0).apply(this.diagram);
      localCompactionStage = new CompactionStage(0, (byte)0);
      localCompactionStage.apply(this.diagram);
      localBpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
    }
    localBpmnLayouter.nodeSpacing = 40.0D;
    localBpmnLayouter.minLaneWidth = 40.0D;
    localBpmnLayouter.cellPadding = 15.0D;
    localBpmnLayouter.rankSpacing = 20.0D;
    setupLayoutMode(localBpmnLayouter);
    // If the layouter refuses the diagram, label placement and group layout are skipped;
    // compaction is still finished.
    if (localBpmnLayouter.canLayout(this.diagram))
    {
      System.out.println("BpmnLayouter.Activity start");
      localBpmnLayouter.doLayout(this.diagram);
      System.out.println("BpmnLayouter.Activity done");
      placeInformationLabel();
      if (this.presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
        new GroupLayoutStage((byte)1).apply(this.diagram);
      } else {
        new GroupLayoutStage((byte)0).apply(this.diagram);
      }
    }
    localCompactionStage.finish(this.diagram);
  }
  
  @Override
  public final void setPresentation(Presentation paramPresentation)
  {
    super.setPresentation(paramPresentation);
    List localList;
    // One sorted list drives every pass, so creation order and node indices follow the same order.
    Iterator localIterator = (localList = Presentation.sort(paramPresentation.getPresentationObjects(), paramPresentation.getLayoutOrientation(), false)).iterator();
    PresentationObject localPresentationObject;
    while (localIterator.hasNext()) {
      // Partitions come first and regions second, because createNode looks up the partition and
      // region renderers of each new node.
      if (Partition.isPartition(localPresentationObject = (PresentationObject)localIterator.next())) {
        createNode(localPresentationObject, Partition.class);
      }
    }
    localIterator = localList.iterator();
    while (localIterator.hasNext()) {
      if (Region3.isRegion(localPresentationObject = (PresentationObject)localIterator.next())) {
        createNode(localPresentationObject, Region3.class);
      }
    }
    localIterator = localList.iterator();
    while (localIterator.hasNext()) {
      // The first matching type wins; an object that matches none gets no node in this pass.
      if (ActionPresentation.relinkProperty(localPresentationObject = (PresentationObject)localIterator.next())) {
        createNode(localPresentationObject, ActionPresentation.class);
      } else if (DecisionNode2.relinkProperty(localPresentationObject)) {
        createNode(localPresentationObject, DecisionNode2.class);
      } else if (ForkNode.isForkNode(localPresentationObject)) {
        createNode(localPresentationObject, ForkNode.class);
      } else if (EndNode.isEndNode(localPresentationObject)) {
        createNode(localPresentationObject, EndNode.class);
      } else if (FlowEndNode.isFlowEnd(localPresentationObject)) {
        createNode(localPresentationObject, FlowEndNode.class);
      } else if (ObjectNode2.relinkProperty(localPresentationObject)) {
        createNode(localPresentationObject, ObjectNode2.class);
      } else if (StartNode.isStartNode(localPresentationObject)) {
        createNode(localPresentationObject, StartNode.class);
      } else if (InputOutputRegion.isInputOutputRegion(localPresentationObject)) {
        createNode(localPresentationObject, InputOutputRegion.class);
      }
    }
    // Edges and annotations come after all nodes, since annotations look up the renderer of the
    // annotated node.
    localIterator = localList.iterator();
    while (localIterator.hasNext()) {
      if (FlowEdge2.isFlow(localPresentationObject = (PresentationObject)localIterator.next())) {
        createEdge(localPresentationObject, FlowEdge2.class);
      } else if (ObjectFlowEdge.isObjectFlow(localPresentationObject)) {
        createEdge(localPresentationObject, ObjectFlowEdge.class);
      } else if (AnnotationPresentation.isAnnotation(localPresentationObject)) {
        createAnnotationRenderer(localPresentationObject);
      }
    }
    // remember the order of the node renderers for the element placer
    NodeMap localNodeDataMap = (NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");
    // Only ConnectorRenderer2 renderers take an index. Other objects are skipped without using
    // one, so indices run 0..n-1 in sorted order.
    int i = 0;
    localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      PresentationObjectRenderer localPresentationObjectRenderer;
      if ((localPresentationObjectRenderer = getRenderer((PresentationObject)localIterator.next())) != null) {
        if ((localPresentationObjectRenderer instanceof ConnectorRenderer2))
        {
          localNodeDataMap.setInt(((ConnectorRenderer2)localPresentationObjectRenderer).node, i);
          i++;
        }
      }
    }
    createInformationLabels(paramPresentation.getPresentationObjects());
  }
  
  /**
   * Null when the object has no partition or the partition has no renderer yet.
   */
  private Partition findPartitionRenderer(PresentationObject paramPresentationObject)
  {
    PresentationObject localPresentationObject;
    return (localPresentationObject = Partition.findPartitionOf(paramPresentationObject)) != null ? (Partition)getRenderer(localPresentationObject) : null;
  }
  
  private Region3 findRegionRenderer(PresentationObject paramPresentationObject)
  {
    PresentationObject localPresentationObject;
    return (localPresentationObject = Region3.findParentRegion(paramPresentationObject)) != null ? (Region3)getRenderer(localPresentationObject) : null;
  }
  
  /**
   * Besides creating the node, records its group and pool. A region's partition is set first, and
   * the object's own partition then overrides it.
   */
  @Override
  public final ConnectorRenderer2 createNode(PresentationObject paramPresentationObject, Class<? extends PresentationObjectRenderer> paramClass)
  {
    ConnectorRenderer2 localConnectorRenderer2 = super.createNode(paramPresentationObject, paramClass);
    Region3 localRegion3;
    PresentationObject localPresentationObject;
    // A parent region without a renderer yet leaves the node ungrouped.
    if ((localPresentationObject = Region3.findParentRegion(paramPresentationObject)) != null) {
      localRegion3 = (Region3)getRenderer(localPresentationObject);
    } else {
      localRegion3 = null;
    }
    Partition localPartition;
    if (localRegion3 != null)
    {
      Node2 regionNode = localRegion3.node;
      ((NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).put(localConnectorRenderer2.node, regionNode);
      if ((localPartition = findPartitionRenderer(localRegion3.presentationObject)) != null)
      {
        Node2 partitionNode = localPartition.node;
        ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(localConnectorRenderer2.node, partitionNode);
      }
    }
    // Written after the region's partition so a directly found partition wins.
    if ((localPartition = findPartitionRenderer(paramPresentationObject)) != null)
    {
      Node2 partitionNode = localPartition.node;
      ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(localConnectorRenderer2.node, partitionNode);
    }
    return localConnectorRenderer2;
  }
  
  /**
   * Adds a node for an annotation and an edge from the annotated node. A missing owner is only
   * reported, and creation goes on.
   */
  private AnnotationPresentation createAnnotationRenderer(PresentationObject paramPresentationObject)
  {
    ConnectorRenderer2 localConnectorRenderer2 = (ConnectorRenderer2)getRenderer(new AnnotationPresentation(null, null, null).findPresentation(paramPresentationObject));
    if (localConnectorRenderer2 == null) {
      System.out.println("createAnnotationRenderer: nodge for incomplete connections in E3-Model");
    }
    LayoutGraph localDiagramGraph = this.diagram;
    Node2 localNode2 = this.diagram.newNode();
    Node2 ownerNode = getNode(localConnectorRenderer2, null);
    Edge localGraphEdge = localDiagramGraph.createEdge(ownerNode, localNode2);
    AnnotationPresentation localAnnotationPresentation;
    (localAnnotationPresentation = new AnnotationPresentation(localGraphEdge, localNode2, paramPresentationObject)).initialize();
    registerRenderer(localAnnotationPresentation, paramPresentationObject);
    // Pool and group are copied only when an owner node exists. They are taken from the owner as
    // they stand at this point.
    if (ownerNode != null)
    {
      // the annotation joins the pool and group of the annotated node
      NodeMap poolMap;
      Node2 poolNode;
      if ((poolNode = (Node2)(poolMap = (NodeMap)localDiagramGraph.getProperty(PoolKeys.poolNodeKey)).get(ownerNode)) != null) {
        poolMap.put(localNode2, poolNode);
      }
      NodeMap groupMap;
      Node2 groupNode;
      if ((groupNode = (Node2)(groupMap = (NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).get(ownerNode)) != null) {
        groupMap.put(localNode2, groupNode);
      }
    }
    return localAnnotationPresentation;
  }
  
  /**
   * Gives an existing renderer the same group and pool assignment as createNode.
   */
  private void attachToGroup(PresentationObject paramPresentationObject, ConnectorRenderer2 paramConnectorRenderer2)
  {
    PresentationObject localPresentationObject;
    Region3 localRegion3;
    if ((localPresentationObject = Region3.findParentRegion(paramPresentationObject)) != null) {
      localRegion3 = (Region3)getRenderer(localPresentationObject);
    } else {
      localRegion3 = null;
    }
    Partition localPartition;
    if (localRegion3 != null)
    {
      Node2 regionNode = localRegion3.node;
      ((NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).put(paramConnectorRenderer2.node, regionNode);
      if ((localPartition = findPartitionRenderer(localRegion3.presentationObject)) != null)
      {
        Node2 partitionNode = localPartition.node;
        ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(paramConnectorRenderer2.node, partitionNode);
      }
    }
    if ((localPartition = findPartitionRenderer(paramPresentationObject)) != null)
    {
      Node2 partitionNode = localPartition.node;
      ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(paramConnectorRenderer2.node, partitionNode);
    }
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
  {
    HashMap localHashMap;
    (localHashMap = new HashMap()).put("UML20_PARTITION", Partition.class);
    localHashMap.put("UML20_START_NODE", StartNode.class);
    localHashMap.put("UML20_REGION", Region3.class);
    localHashMap.put("UML20_ACTION", ActionPresentation.class);
    localHashMap.put("UML20_DECISION_NODE", DecisionNode2.class);
    localHashMap.put("UML20_FORK_NODE", ForkNode.class);
    localHashMap.put("UML20_END_NODE", EndNode.class);
    localHashMap.put("UML20_FLOW_END", FlowEndNode.class);
    localHashMap.put("UML20_OBJECT_NODE", ObjectNode2.class);
    localHashMap.put("UML20_INPUT_OUTPUT_REGION_NODE", InputOutputRegion.class);
    
    // Adds more entries for information types to the same map.
    registerInformationType(localHashMap);
    
    return localHashMap;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
  {
    HashMap localHashMap;
    (localHashMap = new HashMap()).put("UML20_ANNOTATION", AnnotationPresentation.class);
    localHashMap.put("UML20_FLOW", FlowEdge2.class);
    localHashMap.put("UML20_OBJECT_FLOW", ObjectFlowEdge.class);
    
    return localHashMap;
  }
}
