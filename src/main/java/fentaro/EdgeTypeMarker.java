package fentaro;

/**
 * Label model of the labels that stand for an edge type at a node: a label whose model is an
 * EdgeTypeMarker carries the type as its value, and the layout rates its cells by that type.
 */
public interface EdgeTypeMarker extends LabelModel
{
}
