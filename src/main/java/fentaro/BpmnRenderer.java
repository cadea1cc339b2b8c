/*
 * Builds and lays out an activity-style diagram. setPresentation turns the presentation objects
 * into node, edge and annotation renderers on the diagram graph, and beforeLayout arranges that
 * graph. While nodes are created, each one is entered in two node maps stored on the graph: one
 * links it to its enclosing region node, the other to its partition (pool) node. A third map
 * records the order of the connector renderers. beforeLayout runs alignment and compaction, then
 * the main layouter, then group layout, always with one orientation code: 1 for left-to-right and
 * 0 otherwise. The renderer class tables give the base class the renderer class for each
 * presentation type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BpmnRenderer
  extends BpmnLayouterBase
{
  public BpmnRenderer(AttributeHolder attributeHolder)
  {
    super(attributeHolder);
    this.dirty = true;
    this.initialized = true;
  }
  
  @Override
  public final void beforeLayout()
  {
    BpmnLayouter layouter = new BpmnLayouter();
    CompactionStage compactionStage;
    // The orientation test picks one code, 1 for left-to-right and 0 for top-down, and uses it for
    // alignment, compaction and, after layout, group layout; the layouter gets the matching
    // orientation constant.
    if (this.presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT))
    {
      new AlignmentStage((byte)1).apply(this.diagram);
      // The compaction stage is kept in a variable because the finish call at the end of this
      // method must pair with this apply.
      compactionStage = new CompactionStage(0, (byte)1);
      compactionStage.apply(this.diagram);
      layouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
    }
    else
    {
      new AlignmentStage((byte)0).apply(this.diagram);
      compactionStage = new CompactionStage(0, (byte)0);
      compactionStage.apply(this.diagram);
      layouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
    }
    // Spacing in diagram units: 40 between nodes, a 40 minimum lane width, 15 padding inside cells
    // and 20 between ranks.
    layouter.nodeSpacing = 40.0D;
    layouter.minLaneWidth = 40.0D;
    layouter.cellPadding = 15.0D;
    layouter.rankSpacing = 20.0D;
    // Runs after the fixed spacing values, so any of those fields that setupLayoutMode assigns
    // ends up with its value.
    setupLayoutMode(layouter);
    // When the layouter rejects the graph, the main layout, label placement and group layout are
    // all skipped, but compaction is still finished below.
    if (layouter.canLayout(this.diagram))
    {
      System.out.println("BpmnLayouter.Activity start");
      layouter.doLayout(this.diagram);
      System.out.println("BpmnLayouter.Activity done");
      // Information labels are placed between the main layout and the group layout.
      placeInformationLabel();
      if (this.presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
        new GroupLayoutStage((byte)1).apply(this.diagram);
      } else {
        new GroupLayoutStage((byte)0).apply(this.diagram);
      }
    }
    // Runs on both paths, closing the compaction applied before layout.
    compactionStage.finish(this.diagram);
  }
  
  @Override
  public final void setPresentation(Presentation newPresentation)
  {
    super.setPresentation(newPresentation);
    List sortedObjects;
    // Objects are sorted once by layout orientation, and the same list is walked in several
    // passes. Pass order matters because createNode looks up the renderers of an object's region
    // and partition through getRenderer, so those renderers must already exist.
    Iterator it = (sortedObjects = Presentation.sort(newPresentation.getPresentationObjects(), newPresentation.getLayoutOrientation(), false)).iterator();
    PresentationObject presentationObject;
    while (it.hasNext()) {
      // First pass: partitions, so that every later node can find its pool renderer.
      if (Partition.isPartition(presentationObject = (PresentationObject)it.next())) {
        createNode(presentationObject, Partition.class);
      }
    }
    it = sortedObjects.iterator();
    while (it.hasNext()) {
      // Second pass: regions, created after partitions so that each region is itself mapped to its
      // partition.
      if (Region3.isRegion(presentationObject = (PresentationObject)it.next())) {
        createNode(presentationObject, Region3.class);
      }
    }
    it = sortedObjects.iterator();
    while (it.hasNext()) {
      // Third pass: the remaining node kinds. The tests run in this order and the first match
      // wins, so an object that matches two tests gets only the first class.
      if (ActionPresentation.relinkProperty(presentationObject = (PresentationObject)it.next())) {
        createNode(presentationObject, ActionPresentation.class);
      } else if (DecisionNode2.relinkProperty(presentationObject)) {
        createNode(presentationObject, DecisionNode2.class);
      } else if (ForkNode.isForkNode(presentationObject)) {
        createNode(presentationObject, ForkNode.class);
      } else if (EndNode.isEndNode(presentationObject)) {
        createNode(presentationObject, EndNode.class);
      } else if (FlowEndNode.isFlowEnd(presentationObject)) {
        createNode(presentationObject, FlowEndNode.class);
      } else if (ObjectNode2.relinkProperty(presentationObject)) {
        createNode(presentationObject, ObjectNode2.class);
      } else if (StartNode.isStartNode(presentationObject)) {
        createNode(presentationObject, StartNode.class);
      } else if (InputOutputRegion.isInputOutputRegion(presentationObject)) {
        createNode(presentationObject, InputOutputRegion.class);
      }
    }
    it = sortedObjects.iterator();
    // Fourth pass: flows, object flows and annotations, run after all node renderers exist,
    // because an annotation looks up the renderer of the node it annotates.
    while (it.hasNext()) {
      if (FlowEdge2.isFlow(presentationObject = (PresentationObject)it.next())) {
        createEdge(presentationObject, FlowEdge2.class);
      } else if (ObjectFlowEdge.isObjectFlow(presentationObject)) {
        createEdge(presentationObject, ObjectFlowEdge.class);
      } else if (AnnotationPresentation.isAnnotation(presentationObject)) {
        createAnnotationRenderer(presentationObject);
      }
    }
    // remember the order of the node renderers for the element placer
    NodeMap nodeIndexMap = (NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");
    // Indices count only objects whose renderer is a ConnectorRenderer2, in sorted order, so they
    // stay consecutive. A connector renderer, then an object with no renderer, then another
    // connector renderer get 0 and 1.
    int i = 0;
    it = sortedObjects.iterator();
    while (it.hasNext())
    {
      PresentationObjectRenderer renderer;
      if ((renderer = getRenderer((PresentationObject)it.next())) != null) {
        if ((renderer instanceof ConnectorRenderer2))
        {
          nodeIndexMap.setInt(((ConnectorRenderer2)renderer).node, i);
          i++;
        }
      }
    }
    // Uses the presentation's unsorted object list.
    createInformationLabels(newPresentation.getPresentationObjects());
  }
  
  /**
   * Null when the object lies in no partition; otherwise the renderer registered for that
   * partition, cast to Partition.
   */
  private Partition findPartitionRenderer(PresentationObject presentationObject)
  {
    PresentationObject partitionObject;
    return (partitionObject = Partition.findPartitionOf(presentationObject)) != null ? (Partition)getRenderer(partitionObject) : null;
  }
  
  /**
   * Same lookup as above, for the enclosing region.
   */
  private Region3 findRegionRenderer(PresentationObject presentationObject)
  {
    PresentationObject regionObject;
    return (regionObject = Region3.findParentRegion(presentationObject)) != null ? (Region3)getRenderer(regionObject) : null;
  }
  
  /**
   * Wraps the base creation, then records group and pool membership for the new node in the
   * graph's node maps.
   */
  @Override
  public final ConnectorRenderer2 createNode(PresentationObject presentationObject, Class<? extends PresentationObjectRenderer> rendererClass)
  {
    ConnectorRenderer2 nodeRenderer = super.createNode(presentationObject, rendererClass);
    Region3 regionRenderer;
    PresentationObject regionObject;
    // The region renderer is found only if the region was created earlier; setPresentation's pass
    // order ensures this for the nodes it creates.
    if ((regionObject = Region3.findParentRegion(presentationObject)) != null) {
      regionRenderer = (Region3)getRenderer(regionObject);
    } else {
      regionRenderer = null;
    }
    Partition partitionRenderer;
    if (regionRenderer != null)
    {
      Node2 regionNode = regionRenderer.node;
      ((NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).put(nodeRenderer.node, regionNode);
      // A node inside a region takes the partition of that region.
      if ((partitionRenderer = findPartitionRenderer(regionRenderer.presentationObject)) != null)
      {
        Node2 partitionNode = partitionRenderer.node;
        ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(nodeRenderer.node, partitionNode);
      }
    }
    // The node's own partition is written after the region's, so when both exist the direct
    // partition is the later write to the pool map.
    if ((partitionRenderer = findPartitionRenderer(presentationObject)) != null)
    {
      Node2 partitionNode = partitionRenderer.node;
      ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(nodeRenderer.node, partitionNode);
    }
    return nodeRenderer;
  }
  
  /**
   * Makes a fresh graph node for the annotation and an edge from the annotated node to it, then
   * registers the annotation renderer for the object.
   */
  private AnnotationPresentation createAnnotationRenderer(PresentationObject presentationObject)
  {
    ConnectorRenderer2 ownerRenderer = (ConnectorRenderer2)getRenderer(new AnnotationPresentation(null, null, null).findPresentation(presentationObject));
    // A missing owner is only logged; creation goes on with whatever getNode returns for a null
    // renderer.
    if (ownerRenderer == null) {
      System.out.println("createAnnotationRenderer: nodge for incomplete connections in E3-Model");
    }
    LayoutGraph graph = this.diagram;
    Node2 annotationNode = this.diagram.newNode();
    Node2 ownerNode = getNode(ownerRenderer, null);
    Edge annotationEdge = graph.createEdge(ownerNode, annotationNode);
    AnnotationPresentation annotationRenderer;
    (annotationRenderer = new AnnotationPresentation(annotationEdge, annotationNode, presentationObject)).initialize();
    registerRenderer(annotationRenderer, presentationObject);
    if (ownerNode != null)
    {
      // the annotation joins the pool and group of the annotated node
      NodeMap poolMap;
      Node2 poolNode;
      // Each map is copied only if the owner has an entry there, so an owner outside any pool
      // leaves the annotation without one.
      if ((poolNode = (Node2)(poolMap = (NodeMap)graph.getProperty(PoolKeys.poolNodeKey)).get(ownerNode)) != null) {
        poolMap.put(annotationNode, poolNode);
      }
      NodeMap groupMap;
      Node2 groupNode;
      if ((groupNode = (Node2)(groupMap = (NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).get(ownerNode)) != null) {
        groupMap.put(annotationNode, groupNode);
      }
    }
    return annotationRenderer;
  }
  
  /**
   * Records region group and pool membership for an existing node renderer, with the same lookups
   * and the same write order as createNode.
   */
  private void attachToGroup(PresentationObject presentationObject, ConnectorRenderer2 nodeRenderer)
  {
    PresentationObject regionObject;
    Region3 regionRenderer;
    if ((regionObject = Region3.findParentRegion(presentationObject)) != null) {
      regionRenderer = (Region3)getRenderer(regionObject);
    } else {
      regionRenderer = null;
    }
    Partition partitionRenderer;
    if (regionRenderer != null)
    {
      Node2 regionNode = regionRenderer.node;
      ((NodeMap)this.diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP")).put(nodeRenderer.node, regionNode);
      if ((partitionRenderer = findPartitionRenderer(regionRenderer.presentationObject)) != null)
      {
        Node2 partitionNode = partitionRenderer.node;
        ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(nodeRenderer.node, partitionNode);
      }
    }
    if ((partitionRenderer = findPartitionRenderer(presentationObject)) != null)
    {
      Node2 partitionNode = partitionRenderer.node;
      ((NodeMap)this.diagram.getProperty(PoolKeys.poolNodeKey)).put(nodeRenderer.node, partitionNode);
    }
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
  {
    // Keys are presentation type keys; the map is passed to registerInformationType before it is
    // returned.
    HashMap rendererClasses;
    (rendererClasses = new HashMap()).put("UML20_PARTITION", Partition.class);
    rendererClasses.put("UML20_START_NODE", StartNode.class);
    rendererClasses.put("UML20_REGION", Region3.class);
    rendererClasses.put("UML20_ACTION", ActionPresentation.class);
    rendererClasses.put("UML20_DECISION_NODE", DecisionNode2.class);
    rendererClasses.put("UML20_FORK_NODE", ForkNode.class);
    rendererClasses.put("UML20_END_NODE", EndNode.class);
    rendererClasses.put("UML20_FLOW_END", FlowEndNode.class);
    rendererClasses.put("UML20_OBJECT_NODE", ObjectNode2.class);
    rendererClasses.put("UML20_INPUT_OUTPUT_REGION_NODE", InputOutputRegion.class);
    
    registerInformationType(rendererClasses);
    
    return rendererClasses;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
  {
    HashMap edgeRendererClasses;
    (edgeRendererClasses = new HashMap()).put("UML20_ANNOTATION", AnnotationPresentation.class);
    edgeRendererClasses.put("UML20_FLOW", FlowEdge2.class);
    edgeRendererClasses.put("UML20_OBJECT_FLOW", ObjectFlowEdge.class);
    
    return edgeRendererClasses;
  }
}
