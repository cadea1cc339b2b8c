/*
 * BaseGraphCopier receives the GraphFactory callbacks. beginCopy hands the whole graph to
 * copyGraphData, and createNode and createEdge go to copyNode and copyEdge. Layout data is copied
 * only when both graphs are layout graphs. Labels and ports are copied only when the target is a
 * CachedGraph, each one made new by copyLabel or copyArc.
 */
package fentaro;

import java.util.Map;

/**
 * Graph factory for copying layout graphs: the copy is a new CachedGraph; every copied node gets
 * the size and location of its original and its labels, every copied edge the ports, bends and
 * labels of its original. Subclasses hook into the copy of each element.
 */
abstract class BaseGraphCopier implements GraphFactory {

  @Override
  public Graph getGraph() {
    // Every copy starts as a new, empty CachedGraph, so labels and ports can be set on it.
    return new CachedGraph();
  }

  @Override
  public void beginCopy(Graph originalGraph, Graph resultGraph) {
    copyGraphData(originalGraph, resultGraph);
  }

  /**
   * Nothing is done after the copy; the old-to-new maps are passed in but not read.
   */
  @Override
  public void endCopy(Graph originalGraph, Graph resultGraph, Map oldNodesToNewNodesMap,
      Map oldEdgesToNewEdgesMap) {
  }

  @Override
  public Node2 createNode(Graph graph, Node2 prototype) {
    // Subclasses change single-element copying by overriding copyNode and copyEdge instead of
    // these callbacks.
    return copyNode(graph, prototype);
  }

  @Override
  public Edge createEdge(Graph graph, Node2 sourceIn, Node2 targetIn, Edge prototype) {
    return copyEdge(graph, sourceIn, targetIn, prototype);
  }

  /** Nothing is carried over by default; subclasses copy the data providers they need. */
  public void copyGraphData(Graph source, Graph target) {
  }

  public Node2 copyNode(Graph target, Node2 original) {
    Node2 copy = target.createNode();
    // With a non-layout graph on either side, the node is created without size, location or
    // labels.
    if (original.graph instanceof LayoutGraph && target instanceof LayoutGraph) {
      LayoutGraph from = (LayoutGraph) original.graph, to = (LayoutGraph) target;
      to.setSize(copy, from.getWidth(original), from.getHeight(original));
      to.setLocation(copy, from.getX(original), from.getY(original));
      Label2[] labels = from.getNodeLabels(original);
      // Labels are copied only into a CachedGraph, since setting them needs its setter. A null
      // label array leaves the copy without labels.
      if (labels != null && to instanceof CachedGraph) {
        Label2[] copies = new Label2[labels.length];
        for (int i = 0; i < labels.length; i++) {
          copies[i] = copyLabel(labels[i]);
        }
        ((CachedGraph) to).setNodeLabels(copy, copies);
      }
    }
    return copy;
  }

  public Edge copyEdge(Graph target, Node2 source, Node2 destination, Edge original) {
    // The edge is made between the given new end nodes, not the original's ends, so the caller
    // must pass the already copied nodes.
    Edge copy = target.createEdge(source, destination);
    if (original.graph instanceof LayoutGraph && target instanceof LayoutGraph) {
      LayoutGraph from = (LayoutGraph) original.graph, to = (LayoutGraph) target;
      to.setSourcePointRel(copy, from.getSourcePointRel(original));
      to.setTargetPointRel(copy, from.getTargetPointRel(original));
      BendList bends = from.getBends(original);
      BendList copyBends = to.getBends(copy);
      // The copy's bend list is emptied first, so after the loop it holds exactly the original's
      // points, in order.
      copyBends.clear();
      for (int i = 0; i < bends.size(); i++) {
        Point p = bends.getPoint(i);
        copyBends.addPoint(p.x, p.y);
      }
      Arc[] ports = from.getEdgePorts(original);
      // Ports follow the same rule as node labels: only into a CachedGraph, and not when the array
      // is null.
      if (ports != null && to instanceof CachedGraph) {
        Arc[] copies = new Arc[ports.length];
        for (int i = 0; i < ports.length; i++) {
          copies[i] = copyArc(ports[i]);
        }
        ((CachedGraph) to).setEdgePorts(copy, copies);
      }
    }
    return copy;
  }

  /**
   * A new label with the box, model parameter and model of the original, so the mapping data of
   * the copy is its own.
   */
  protected Label2 copyLabel(Label2 original) {
    // Only the shape, model parameter and model are carried over, so any user data on the original
    // label is not copied.
    PortImpl copy = new PortImpl();
    copy.setShape(original.getShape());
    copy.value = original.getModelParameter();
    copy.model = original.getModel();
    return copy;
  }

  /** A new edge label with the box, model parameter, placement and model of the original. */
  protected Arc copyArc(Arc original) {
    // The placement byte is copied along with box, parameter and strategy; the planarity ends and
    // user data are not.
    LabelContext copy = new LabelContext();
    copy.setLabelBox(original.getLabelBox());
    copy.value = original.getModelParameter();
    copy.flags = original.getPlacement();
    copy.strategy = original.getModel();
    return copy;
  }
}
