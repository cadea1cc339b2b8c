/*
 * Builds and lays out a class diagram. setPresentation creates the class nodes first, then
 * relationship edges and annotations, and beforeLayout arranges the graph. createDiagram attaches
 * two edge maps to the graph under fixed keys; clearLayers disposes and removes both before the
 * base cleanup. Layout takes one of two paths by layout mode: outside assisted mode a directed
 * edge label layouter runs, in assisted mode an orthogonal edge router. Both paths then run the
 * same ordering solver. In assisted mode, getNode places nodes that have no stored bounds into
 * free space.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UmlClassDiagramRenderer
  extends Layouter2
{
  public UmlClassDiagramRenderer(AttributeHolder attributeHolder)
  {
    super(attributeHolder);
    this.dirty = false;
    this.initialized = true;
  }
  
  @Override
  public final void createDiagram()
  {
    super.createDiagram();
    
    // Both maps are created by the graph itself, and clearLayers hands each back to it through
    // disposeMap.
    PropertyStore edgeMap = this.diagram.createArcLabelMap();
    this.diagram.setProperty(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY, edgeMap);
    
    edgeMap = this.diagram.createArcLabelMap();
    this.diagram.setProperty(PortConstraintKeys.targetGroupIdKey, edgeMap);
  }
  
  @Override
  public final void clearLayers()
  {
    // Skipped when no diagram exists; the maps are disposed and their keys removed before the base
    // cleanup runs.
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
    // Outside assisted mode the edge label layouter runs; in assisted mode the orthogonal router
    // runs instead.
    if (!this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
    {
      DirectedEdgeLabelLayouter labelLayouter;
      (labelLayouter = new DirectedEdgeLabelLayouter()).setPlacement((byte)2);
      labelLayouter.spacing = 17;
      labelLayouter.flipped = false;
      labelLayouter.setEnabled(true);
      labelLayouter.mirrored = true;
      // If the layouter rejects the graph, the solver and label placement are skipped as well.
      if (labelLayouter.canLayout(this.diagram))
      {
        System.out.println("UMLClassRenderer layout start");
        labelLayouter.layout(this.diagram);
        
        PriorityOrderSolver solver;
        (solver = new PriorityOrderSolver()).relaxed = false;
        solver.balanced = true;
        solver.setCostFunction(new UmlEdgeCost(this.diagram));
        solver.threshold = 0.25D;
        solver.layout(this.diagram);
        System.out.println("UMLClassRenderer layout done");
        placeInformationLabel();
      }
    }
    else
    {
      OrthogonalEdgeRouter router;
      (router = new OrthogonalEdgeRouter()).compact = true;
      router.symmetric = true;
      router.bendPenalty = 2.0D;
      router.setHorizontalSpacing(30);
      router.setVerticalSpacing(30);
      router.snapToGrid = true;
      router.setMargin(30);
      // If the router rejects the graph, nothing else in this branch runs.
      if (router.canLayout(this.diagram))
      {
        System.out.println("UMLClassRenderer layout start");
        router.layout(this.diagram);
        
        PriorityOrderSolver solver;
        (solver = new PriorityOrderSolver()).relaxed = false;
        solver.balanced = true;
        solver.setCostFunction(new UmlEdgeCost(this.diagram));
        solver.threshold = 0.25D;
        solver.layout(this.diagram);
        placeInformationLabel();
        System.out.println("UMLClassRenderer layout done");
      }
    }
  }
  
  @Override
  public final void setPresentation(Presentation newPresentation)
  {
    super.setPresentation(newPresentation);
    List sortedObjects;
    // First pass: class and collapsed class nodes, so the second pass can find them when it
    // attaches annotations.
    Iterator it = (sortedObjects = newPresentation.getSortedPresentationObjects()).iterator();
    PresentationObject presentationObject;
    while (it.hasNext()) {
      if (UmlClassNode.visibilityMarker(presentationObject = (PresentationObject)it.next())) {
        createNode(presentationObject, UmlClassNode.class);
      } else if (CollapsedClassPresentation.isCollapsedClass(presentationObject)) {
        createNode(presentationObject, CollapsedClassPresentation.class);
      }
    }
    it = sortedObjects.iterator();
    // The first matching test wins, so each object yields at most one edge or annotation.
    while (it.hasNext()) {
      if (InheritanceEdge.isInheritance(presentationObject = (PresentationObject)it.next())) {
        createEdge(presentationObject, InheritanceEdge.class);
      } else if (AssociationPresentation.isAssociation(presentationObject)) {
        createEdge(presentationObject, AssociationPresentation.class);
      } else if (RealizationEdge.isRealization(presentationObject)) {
        createEdge(presentationObject, RealizationEdge.class);
      } else if (ExtensionEdge.isExtension(presentationObject)) {
        createEdge(presentationObject, ExtensionEdge.class);
      } else if (DependencyEdge.isDependency(presentationObject)) {
        createEdge(presentationObject, DependencyEdge.class);
      } else if (AnnotationPresentation.isAnnotation(presentationObject)) {
        createAnnotationRenderer(presentationObject);
      }
    }
    createInformationLabels(newPresentation.getPresentationObjects());
  }
  
  private AnnotationPresentation createAnnotationRenderer(PresentationObject presentationObject)
  {
    // When the annotated object has no connector renderer, only a message is printed. getNode
    // below then returns a fresh 40x40 node, so the annotation hangs off that node; in assisted
    // mode that node is placed in free space searched from the origin.
    ConnectorRenderer2 ownerRenderer = (ConnectorRenderer2)getRenderer(new AnnotationPresentation(null, null, null).findPresentation(presentationObject));
    if (ownerRenderer == null) {
      System.out.println("could not create nodge for incomplete connections in E3-Model");
    }
    Node2 ownerNode = getNode(ownerRenderer, null);
    Node2 annotationNode = this.diagram.newNode();
    Edge annotationEdge = this.diagram.createEdge(ownerNode, annotationNode);
    AnnotationPresentation annotationRenderer;
    (annotationRenderer = new AnnotationPresentation(annotationEdge, annotationNode, presentationObject)).initialize();
    registerRenderer(annotationRenderer, presentationObject);
    return annotationRenderer;
  }
  
  /**
   * Returns the renderer's own node. Anything that is not a ConnectorRenderer2, null included,
   * gets a new 40x40 node instead.
   */
  @Override
  public final Node2 getNode(PresentationObjectRenderer renderer, PresentationObjectRenderer referenceRenderer)
  {
    if ((renderer == null) || (!(renderer instanceof ConnectorRenderer2)))
    {
      Node2 freshNode = this.diagram.newNode();
      Size size = new Size(40.0D, 40.0D);
      this.diagram.setNodeSize(freshNode, size);
      // In assisted mode the new node goes to free space searched from the reference renderer's
      // top-left corner, or from the origin with a 40x40 box when the reference is not a connector
      // renderer.
      if (this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
      {
        FloatRect referenceBounds = referenceRenderer instanceof ConnectorRenderer2 ? ((ConnectorRenderer2)referenceRenderer).getViewBounds() : new FloatRect(0.0F, 0.0F, 40.0F, 40.0F);
        FloatRect freeBounds = findFreeSpace(new FloatRect(referenceBounds.left, referenceBounds.top, referenceBounds.left + (float)size.width, referenceBounds.top + (float)size.height));
        this.diagram.setLocation(freshNode, new Point(freeBounds.left, freeBounds.top));
      }
      return freshNode;
    }
    // a renderer without stored bounds is placed next to the reference renderer
    if ((((ConnectorRenderer2)renderer).presentationObject.getBounds() == null) && (this.presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED)))
    {
      // The search box is the renderer's own view size placed at the reference's corner. A
      // reference at (200,100) and a 120x80 renderer search from (200,100,320,180); the rectangle
      // found becomes both the renderer bounds and the node location.
      FloatRect referenceBounds = referenceRenderer instanceof ConnectorRenderer2 ? ((ConnectorRenderer2)referenceRenderer).getViewBounds() : new FloatRect(0.0F, 0.0F, 40.0F, 40.0F);
      FloatRect freeBounds = findFreeSpace(new FloatRect(referenceBounds.left, referenceBounds.top, referenceBounds.left + ((ConnectorRenderer2)renderer).getViewBounds().getWidth(), referenceBounds.top + ((ConnectorRenderer2)renderer).getViewBounds().getHeight()));
      ((ConnectorRenderer2)renderer).setBounds(freeBounds);
      this.diagram.setLocation(((ConnectorRenderer2)renderer).node, new Point(freeBounds.left, freeBounds.top));
    }
    // With stored bounds, or outside assisted mode, the node is returned without being moved.
    return ((ConnectorRenderer2)renderer).node;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
  {
    HashMap rendererClasses;
    (rendererClasses = new HashMap()).put("UML20_CLASS", UmlClassNode.class);
    rendererClasses.put("UML20_CLASS_COLLAPSED", CollapsedClassPresentation.class);
    
    registerInformationType(rendererClasses);
    
    return rendererClasses;
  }
  
  @Override
  public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
  {
    HashMap edgeRendererClasses;
    (edgeRendererClasses = new HashMap()).put("UML20_ASSOCIATION", AssociationPresentation.class);
    edgeRendererClasses.put("UML20_DEPENDENCY", DependencyEdge.class);
    edgeRendererClasses.put("UML20_EXTENSION", ExtensionEdge.class);
    edgeRendererClasses.put("UML20_INHERITANCE_RELATIONSHIP", InheritanceEdge.class);
    edgeRendererClasses.put("UML20_REALIZATION_RELATIONSHIP", RealizationEdge.class);
    edgeRendererClasses.put("UML20_ANNOTATION", AnnotationPresentation.class);
    
    return edgeRendererClasses;
  }
}
