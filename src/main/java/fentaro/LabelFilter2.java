/*
 * Selects the labels the edge label solver should consider. A node label passes when its node's
 * type is a leaf type, 23 or 25. An edge label passes when its edge type is non-zero. A missing
 * type provider rejects that kind of label, and any other item is rejected.
 */
package fentaro;

/**
 * Accepts node labels of nodes with selected types and edge labels of typed edges.
 */
public final class LabelFilter2 extends BooleanPredicate {

  private LayoutGraph graph;
  private PropertyReader nodeTypes, edgeTypes;
  final BpmnLayoutHelper helper;

  @Override
  public final boolean accepts(Object item) {
    if (item instanceof Label2) {
      final Node2 n = graph.nodeOf((Label2)item);
      if (nodeTypes != null) {
        return VsmNodeTypes.isLeafType(nodeTypes.getInt(n))
           || nodeTypes.getInt(n) == 23
           || nodeTypes.getInt(n) == 25;
      } else {
        return false;
      }
    } else if (item instanceof Arc) {
      final Edge e = graph.edgeOf((Arc)item);
      if (edgeTypes != null) {
        return edgeTypes.getInt(e) != 0;
      } else {
        return false;
      }
    }

    return false;
  }

  public LabelFilter2(BpmnLayoutHelper helper, LayoutGraph graph, PropertyReader nodeTypes, PropertyReader edgeTypes) {
    super();
    this.helper = helper;
    this.graph = graph;
    this.nodeTypes = nodeTypes;
    this.edgeTypes = edgeTypes;
  }

}
