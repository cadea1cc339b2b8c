/*
 * Builds a topic map from a presentation, lays it out hierarchically and paints the topic hulls.
 * setPresentation creates renderers for visible topics and main topics, then links each visible
 * topic to its parent with a diagram edge and records it in the parent's children list.
 * beforeLayout runs a HierarchyLayouter. In automatic layout mode every edge gets port
 * constraints; otherwise the layout runs incrementally and marks only nodes without stored bounds.
 * Temporary diagram properties are removed once the layout run ends. render draws hulls in
 * TopicOrderComparator order, which relies on collectDescendants, then calls animateMovements.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MapRenderer extends Layouter2 {

  public MapRenderer(AttributeHolder presentation) {
    super(presentation);
    dirty = false;
    initialized = true;
  }
  
  @Override
  public final void beforeLayout() {
    HierarchyLayouter core = new HierarchyLayouter();
    core.setLayoutDirection((byte) 1);
    
    core.setNodeSpacing(45.0);
    // The first and last segment of every edge must be at least 30 long.
    core.getEdgeSettings().minFirstSegment = 30;
    core.getEdgeSettings().minLastSegment = 30;
    core.nodeSpacing = 45;
    
    core.prepare();
    
    core.compacted = true;
    core.cyclic = true;
    core.setInterleaved(false);

    if (this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_AUTOMATIC)) {
      // Every edge gets the same source and target constraint objects; the maps exist only for
      // this layout run.
      PropertyStore srcPorts = diagram.createEdgeMap();
      PropertyStore trgPorts = diagram.createEdgeMap();
      diagram.setProperty(PortConstraintKeys.sourcePortConstraintKey, srcPorts);
      diagram.setProperty(PortConstraintKeys.targetPortConstraintKey, trgPorts);
      Constraint sourceConstraint = Constraint.of((byte) 4);
      Constraint targetConstraint = Constraint.of((byte) 8);
      for (EdgeCursor ec = diagram.edges.edgeCursor(); ec.hasCurrent(); ec.advance()) {
        srcPorts.put(ec.current(), sourceConstraint);
        trgPorts.put(ec.current(), targetConstraint);
      }
    
      // Layout and label placement run only when the layouter accepts the diagram; the property
      // cleanup below runs either way.
      if (core.canLayout(diagram)) {
        System.out.println("MM2Renderer start");
        core.doLayout(diagram);
        System.out.println("Core layout done");
        
        placeInformationLabel();
      }

      // Removing the properties and disposing the maps leaves no port constraints on the diagram
      // for a later layout run.
      diagram.removeProperty(PortConstraintKeys.sourcePortConstraintKey);
      diagram.removeProperty(PortConstraintKeys.targetPortConstraintKey);
      diagram.disposeEdgeMap(srcPorts);
      diagram.disposeEdgeMap(trgPorts);
      
    } else {
      core.setPlacementMode(HierarchyLayouter.MODE_INCREMENTAL);
      FiveSlotHolder lp = core.getValueHolder();
      NodeMap nodeMap = Containers.newObjectMap();
      // In incremental mode only nodes present in this map get a value from the holder; nodes
      // whose presentation object has stored bounds, or renderers without a node, get no entry.
      diagram.setProperty(HierarchyLayouter.SPHERE_MAP_KEY, nodeMap);
      for(Iterator<RendererRegistry> iterator = layers.iterator(); iterator.hasNext();) {
      	RendererRegistry layerRenderers = iterator.next();
        for (Iterator<PresentationObjectRenderer> iterator2 = layerRenderers.renderers.values().iterator(); iterator2.hasNext();) {
          PresentationObjectRenderer renderer = iterator2.next();
          if (renderer instanceof ConnectorRenderer2 && renderer.presentationObject != null) {
            ConnectorRenderer2 nodeRenderer = (ConnectorRenderer2) renderer;
            Node2 node = nodeRenderer.node;
            if (node != null) {
              if (renderer.presentationObject.getBounds() == null) {
                nodeMap.put(node, lp.nodeValue());
              }
            }
          }
        }
      }
      
      if (core.canLayout(diagram)) {
        System.out.println("MM2Renderer incremental start");
        core.doLayout(diagram);
        System.out.println("Core layout incremental done");
        
        placeInformationLabel();
      }

      diagram.removeProperty(HierarchyLayouter.SPHERE_MAP_KEY);
    }
    
  }
  
  private void linkTopic(PresentationObject presentationObject) {
    // The parent is the destination of the topic's MM2_TOPIC_SOURCE link. When it has no renderer
    // or node, a new 1×1 diagram node is created as the edge's source.
    final TopicNode topicRenderer = (TopicNode) this.getRenderer(presentationObject);
    PresentationObject parent = ConnectorRenderer.findDestination("MM2_TOPIC_SOURCE", presentationObject);
    ConnectorRenderer2 parentRenderer = (parent == null) ? null : (ConnectorRenderer2) this.getRenderer(parent);
    Node2 parentNode = (parentRenderer == null) ? null : parentRenderer.node;
    if (parentNode == null) {
      parentNode = this.diagram.createNode();
      this.diagram.setNodeSize(parentNode, new Size(1.0, 1.0));
    }
    // instanceof is false for a null renderer, so a parentless topic is added to no children list;
    // a null children list is created on first use.
    if (parentRenderer instanceof TopicNode) {
      List<TopicNode> children = ((TopicNode) parentRenderer).children;
      if (children == null) {
        children = new ArrayList<TopicNode>();
      }
      children.add(topicRenderer);
      ((TopicNode) parentRenderer).children = children;
    }
    Edge edge = this.diagram.createEdge(parentNode, topicRenderer.node);
    topicRenderer.tailRenderer.connection = edge;
    // initialize runs only after the new edge is assigned to tailRenderer.connection.
    topicRenderer.initialize();
    
  }

  @Override
  public final void render(PaintAdapter g) {
    g.save();
    g.setTransform(layout);

    RendererRegistry topicRegistry = this.layers.get(5);
    List<TopicNode> topics = new ArrayList(topicRegistry.renderers.values());
    // The comparator puts ancestors first, so their hulls are painted before, and therefore under,
    // their descendants' hulls.
    Collections.sort(topics, new TopicOrderComparator(this));
    Iterator iterator;
    for (iterator = topics.iterator(); iterator.hasNext();) {
      TopicNode topicRenderer = (TopicNode) iterator.next();
      // Topics with fill 0 are not drawn.
      if (topicRenderer.fillColor == 0) {
        continue;
      }
      // Hulls are drawn only for topics with styleFlag set; the fill goes before the stroke so the
      // outline lies on top.
      if (topicRenderer.styleFlag) {
        if (topicRenderer.getHullFillBrush() != null) g.drawPath(topicRenderer.computeViewBounds(), topicRenderer.getHullFillBrush());
        if (topicRenderer.getHullStrokeBrush() != null) g.drawPath(topicRenderer.computeViewBounds(), topicRenderer.getHullStrokeBrush());
      }
    }
    g.restore();
    
    // Runs after restore, so animations are drawn without the layout transform.
    animateMovements(g);
  }
  
  /**
   * Draws only the links between the topics.
   */
  private void drawAllLinks(PaintAdapter g) {
  	// Repeats render's sorted hull pass without the call to animateMovements.
  	g.save();
    g.setTransform(layout);

    RendererRegistry topicRegistry = this.layers.get(5);
    List<TopicNode> topics = new ArrayList(topicRegistry.renderers.values());
    Collections.sort(topics, new TopicOrderComparator(this));
    Iterator iterator;
    for (iterator = topics.iterator(); iterator.hasNext();) {
      TopicNode topicRenderer = (TopicNode) iterator.next();
      if (topicRenderer.fillColor == 0) {
        continue;
      }
      if (topicRenderer.styleFlag) {
        if (topicRenderer.getHullFillBrush() != null) g.drawPath(topicRenderer.computeViewBounds(), topicRenderer.getHullFillBrush());
        if (topicRenderer.getHullStrokeBrush() != null) g.drawPath(topicRenderer.computeViewBounds(), topicRenderer.getHullStrokeBrush());
      }
    }
    g.restore();
  }
  
  /**
   * Depth-first preorder collection; the shared done set stops revisits, so cycles end and shared
   * children count once. Example: A has children B and C, and B has child C, giving [B, C] for A.
   */
  List<TopicNode> collectDescendants(TopicNode topic, Set<TopicNode> done) {
    List<TopicNode> subs = new ArrayList<TopicNode>();
    for (TopicNode subTopic : topic.children) {
      if (!done.contains(subTopic)) {
        done.add(subTopic);
        subs.add(subTopic);
        subs.addAll(collectDescendants(subTopic, done));
      }
    }
    return subs;
  }

  @Override
  public final void setPresentation(Presentation model) {
    super.setPresentation(model);
    // Every renderer is created in the first pass, so linkTopic in the second pass finds a
    // parent's renderer whatever the list order.
    List<PresentationObject> objects = model.getSortedPresentationObjects();
    // Create renderers for the topics and the main topics
    for (Iterator<PresentationObject> iterator = objects.iterator(); iterator
        .hasNext();) {
      PresentationObject presentationObject = iterator.next();
      if (TopicNode.isVisibleTopic(presentationObject)) {
        this.createRenderer(presentationObject, TopicNode.class);
      }
      // The two checks are independent; an object passing both gets a renderer from each path.
      if (MainTopicRenderer.isMainTopic(presentationObject)) {
        createNode(presentationObject, MainTopicRenderer.class);
      }
    }

    // Add edges for the hierarchic parenthood of the topics
    for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
      PresentationObject presentationObject = (PresentationObject) iterator
          .next();
      if (TopicNode.isVisibleTopic(presentationObject)) {
        linkTopic(presentationObject);
      }
    }

    // After the topic setup, the full unsorted object list is handed to the base class.
    addPresentationObjects(model.getPresentationObjects());
  }
  
  private ExtendedConnectorRenderer createRenderer(PresentationObject presentationObject, Class<? extends ExtendedConnectorRenderer> clazz) {
    // The node is created before the try; any Throwable from the factory, initialize or createEdge
    // is logged and null is returned.
    Node2 node = diagram.createNode();
    try {
    ExtendedConnectorRenderer renderer = RendererFactory.createConnectorRenderer(clazz,
        node, presentationObject);
    renderer.initialize();
    
    createEdge(renderer, presentationObject);
    return renderer;
    } catch (Throwable e) {
      Log.reportError("error creating renderer", e);
    }
    return null;
  }

  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
    HashMap<String, Class<? extends PresentationObjectRenderer>> rendererClasses =
      new HashMap<String, Class<? extends PresentationObjectRenderer>>();
    // MM2_MAIN_TOPIC maps to MainTopicRenderer here, while MM2_TOPIC is registered as an edge
    // renderer type below.
    rendererClasses.put("MM2_MAIN_TOPIC", MainTopicRenderer.class);
    registerInformationType(rendererClasses);
    return rendererClasses;
  }

  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
    HashMap<String, Class<? extends PresentationObjectRenderer>> connectorClasses = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
    connectorClasses.put("MM2_TOPIC", TopicNode.class);
    return connectorClasses;
  }
}
