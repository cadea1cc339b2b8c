package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out class diagrams. Classes are created as nodes, and relationships and annotations as
 * edges.
 */
public final class UmlClassDiagramRenderer
  extends Layouter2
{
  public UmlClassDiagramRenderer(AttributeHolder paramAttributeHolder)
  {
    super(paramAttributeHolder);
    this.dirty = false;
    this.initialized = true;
  }
  
  @Override
  public final void createDiagram()
  {
    super.createDiagram();
    
    // Two separate maps under two keys. clearLayers disposes both and removes the keys, so
    // additions here need a matching removal there.
    PropertyStore localArcLabelMap = this.diagram.createArcLabelMap();
    this.diagram.setProperty(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY, localArcLabelMap);
    
    localArcLabelMap = this.diagram.createArcLabelMap();
    this.diagram.setProperty(PortConstraintKeys.targetGroupIdKey, localArcLabelMap);
  }
  
  @Override
  public final void clearLayers()
  {
    // The diagram is null until createDiagram has run. Maps are disposed before super.clearLayers
    // runs.
    if (this.diagram != null)
    {
      this.diagram.disposeMap((PropertyStore)this.diagram.getProperty(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY));
      this.diagram.removeProperty(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY);
      
      this.diagram.disposeMap((PropertyStore)this.diagram.getProperty(PortConstraintKeys.targetGroupIdKey));
      this.diagram.removeProperty(PortConstraintKeys.targetGroupIdKey);
    }
    super.clearLayers();
  }
  
  @Override
  public final void beforeLayout()
  {
    // Layout mode 1 uses the orthogonal router; every other mode uses the directed edge label
    // layouter. In mode 1, getNode also places new nodes at free positions.
    if (!this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
    {
      DirectedEdgeLabelLayouter localDirectedEdgeLabelLayouter;
      (localDirectedEdgeLabelLayouter = new DirectedEdgeLabelLayouter()).setPlacement((byte)2);
      localDirectedEdgeLabelLayouter.spacing = 17;
      localDirectedEdgeLabelLayouter.flipped = false;
      localDirectedEdgeLabelLayouter.setEnabled(true);
      localDirectedEdgeLabelLayouter.mirrored = true;
      // When the layouter refuses the diagram, the solver and information label placement are
      // skipped too.
      if (localDirectedEdgeLabelLayouter.canLayout(this.diagram))
      {
        System.out.println("UMLClassRenderer layout start");
        localDirectedEdgeLabelLayouter.layout(this.diagram);
        
        // The solver settings are the same in both branches; changing one without the other makes
        // the modes differ.
        PriorityOrderSolver localPriorityOrderSolver;
        (localPriorityOrderSolver = new PriorityOrderSolver()).relaxed = false;
        localPriorityOrderSolver.balanced = true;
        localPriorityOrderSolver.setCostFunction(new UmlEdgeCost(this.diagram));
        localPriorityOrderSolver.threshold = 0.25D;
        localPriorityOrderSolver.layout(this.diagram);
        System.out.println("UMLClassRenderer layout done");
        placeInformationLabel();
      }
    }
    else
    {
      OrthogonalEdgeRouter localOrthogonalRouter;
      (localOrthogonalRouter = new OrthogonalEdgeRouter()).compact = true;
      localOrthogonalRouter.symmetric = true;
      localOrthogonalRouter.bendPenalty = 2.0D;
      localOrthogonalRouter.setHorizontalSpacing(30);
      localOrthogonalRouter.setVerticalSpacing(30);
      localOrthogonalRouter.snapToGrid = true;
      localOrthogonalRouter.setMargin(30);
      if (localOrthogonalRouter.canLayout(this.diagram))
      {
        System.out.println("UMLClassRenderer layout start");
        localOrthogonalRouter.layout(this.diagram);
        
        PriorityOrderSolver localPriorityOrderSolver;
        (localPriorityOrderSolver = new PriorityOrderSolver()).relaxed = false;
        localPriorityOrderSolver.balanced = true;
        localPriorityOrderSolver.setCostFunction(new UmlEdgeCost(this.diagram));
        localPriorityOrderSolver.threshold = 0.25D;
        localPriorityOrderSolver.layout(this.diagram);
        placeInformationLabel();
        System.out.println("UMLClassRenderer layout done");
      }
    }
  }
  
  @Override
  public final void setPresentation(Presentation paramPresentation)
  {
    super.setPresentation(paramPresentation);
    List localList;
    Iterator localIterator = (localList = paramPresentation.getSortedPresentationObjects()).iterator();
    PresentationObject localPresentationObject;
    while (localIterator.hasNext()) {
      // Class nodes come first so every edge and annotation pass finds its node renderers.
      if (UmlClassNode.visibilityMarker(localPresentationObject = (PresentationObject)localIterator.next())) {
        createNode(localPresentationObject, UmlClassNode.class);
      } else if (CollapsedClassPresentation.isCollapsedClass(localPresentationObject)) {
        createNode(localPresentationObject, CollapsedClassPresentation.class);
      }
    }
    localIterator = localList.iterator();
    while (localIterator.hasNext()) {
      if (InheritanceEdge.isInheritance(localPresentationObject = (PresentationObject)localIterator.next())) {
        createEdge(localPresentationObject, InheritanceEdge.class);
      } else if (AssociationPresentation.isAssociation(localPresentationObject)) {
        createEdge(localPresentationObject, AssociationPresentation.class);
      } else if (RealizationEdge.isRealization(localPresentationObject)) {
        createEdge(localPresentationObject, RealizationEdge.class);
      } else if (ExtensionEdge.isExtension(localPresentationObject)) {
        createEdge(localPresentationObject, ExtensionEdge.class);
      } else if (DependencyEdge.isDependency(localPresentationObject)) {
        createEdge(localPresentationObject, DependencyEdge.class);
      } else if (AnnotationPresentation.isAnnotation(localPresentationObject)) {
        createAnnotationRenderer(localPresentationObject);
      }
    }
    createInformationLabels(paramPresentation.getPresentationObjects());
  }
  
  /**
   * Unlike the activity diagram, the annotation node gets no pool or group. A missing owner is
   * only reported, and creation goes on.
   */
  private AnnotationPresentation createAnnotationRenderer(PresentationObject paramPresentationObject)
  {
    ConnectorRenderer2 localConnectorRenderer2 = (ConnectorRenderer2)getRenderer(new AnnotationPresentation(null, null, null).findPresentation(paramPresentationObject));
    if (localConnectorRenderer2 == null) {
      System.out.println("could not create nodge for incomplete connections in E3-Model");
    }
    // A null owner yields a new 40 by 40 node, placed at a free spot near the origin in layout
    // mode 1.
    Node2 ownerNode = getNode(localConnectorRenderer2, null);
    Node2 localNode2 = this.diagram.newNode();
    Edge localGraphEdge = this.diagram.createEdge(ownerNode, localNode2);
    AnnotationPresentation localAnnotationPresentation;
    (localAnnotationPresentation = new AnnotationPresentation(localGraphEdge, localNode2, paramPresentationObject)).initialize();
    registerRenderer(localAnnotationPresentation, paramPresentationObject);
    return localAnnotationPresentation;
  }
  
  /**
   * Returns the node of the first renderer. If that is missing or not a ConnectorRenderer2, a
   * fresh 40 by 40 node is returned instead. In mode 1, new or unplaced nodes are moved to free
   * space near the second renderer.
   */
  @Override
  public final Node2 getNode(PresentationObjectRenderer paramPresentationObjectRenderer1, PresentationObjectRenderer paramPresentationObjectRenderer2)
  {
    if ((paramPresentationObjectRenderer1 == null) || (!(paramPresentationObjectRenderer1 instanceof ConnectorRenderer2)))
    {
      Node2 localNode2 = this.diagram.newNode();
      Size localSize = new Size(40.0D, 40.0D);
      this.diagram.setNodeSize(localNode2, localSize);
      if (this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
      {
        // Search starts at the reference renderer's view bounds, or at a 40 by 40 square at the
        // origin without one.
        FloatRect localFloatRect1 = paramPresentationObjectRenderer2 instanceof ConnectorRenderer2 ? ((ConnectorRenderer2)paramPresentationObjectRenderer2).getViewBounds() : new FloatRect(0.0F, 0.0F, 40.0F, 40.0F);
        FloatRect localFloatRect2 = findFreeSpace(new FloatRect(localFloatRect1.left, localFloatRect1.top, localFloatRect1.left + (float)localSize.width, localFloatRect1.top + (float)localSize.height));
        this.diagram.setLocation(localNode2, new Point(localFloatRect2.left, localFloatRect2.top));
      }
      return localNode2;
    }
    // a renderer without stored bounds is placed next to the reference renderer
    if ((((ConnectorRenderer2)paramPresentationObjectRenderer1).presentationObject.getBounds() == null) && (this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED)))
    {
      // Keeps the renderer's own size and moves only its origin. Reference at (100,50) with a
      // 120x80 renderer searches from 100,50..220,130.
      FloatRect localFloatRect1 = paramPresentationObjectRenderer2 instanceof ConnectorRenderer2 ? ((ConnectorRenderer2)paramPresentationObjectRenderer2).getViewBounds() : new FloatRect(0.0F, 0.0F, 40.0F, 40.0F);
      FloatRect localFloatRect2 = findFreeSpace(new FloatRect(localFloatRect1.left, localFloatRect1.top, localFloatRect1.left + ((ConnectorRenderer2)paramPresentationObjectRenderer1).getViewBounds().getWidth(), localFloatRect1.top + ((ConnectorRenderer2)paramPresentationObjectRenderer1).getViewBounds().getHeight()));
      ((ConnectorRenderer2)paramPresentationObjectRenderer1).setBounds(localFloatRect2);
      this.diagram.setLocation(((ConnectorRenderer2)paramPresentationObjectRenderer1).node, new Point(localFloatRect2.left, localFloatRect2.top));
    }
    // The renderer's node is returned whether or not it was moved.
    return ((ConnectorRenderer2)paramPresentationObjectRenderer1).node;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
  {
    HashMap localHashMap;
    (localHashMap = new HashMap()).put("UML20_CLASS", UmlClassNode.class);
    localHashMap.put("UML20_CLASS_COLLAPSED", CollapsedClassPresentation.class);
    
    registerInformationType(localHashMap);
    
    return localHashMap;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
  {
    HashMap localHashMap;
    (localHashMap = new HashMap()).put("UML20_ASSOCIATION", AssociationPresentation.class);
    localHashMap.put("UML20_DEPENDENCY", DependencyEdge.class);
    localHashMap.put("UML20_EXTENSION", ExtensionEdge.class);
    localHashMap.put("UML20_INHERITANCE_RELATIONSHIP", InheritanceEdge.class);
    localHashMap.put("UML20_REALIZATION_RELATIONSHIP", RealizationEdge.class);
    localHashMap.put("UML20_ANNOTATION", AnnotationPresentation.class);
    
    return localHashMap;
  }
}
