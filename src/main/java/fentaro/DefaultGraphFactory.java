/*
 * Every getGraph call builds a new, empty Graph; all other behaviour is inherited.
 */
package fentaro;

/**
 * The graph factory of a plain graph copy: a new Graph, and for a layout graph the layout of
 * every node and edge.
 */
final class DefaultGraphFactory extends BaseGraphCopier {

  @Override
  public Graph getGraph() {
    return new Graph();
  }
}
