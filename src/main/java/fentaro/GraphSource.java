/*
 * Hands out the graph that a caller should build into or work on.
 */
package fentaro;

/**
 * Something that holds a graph to work on, such as the graph a point set is loaded into.
 */
public interface GraphSource {
	Graph getGraph();
}
