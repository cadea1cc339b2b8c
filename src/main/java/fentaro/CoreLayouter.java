/*
 * Adds one shared field to Filter: the graph of the run in progress.
 */
package fentaro;

/**
 * A layouter that keeps the graph of its current run; PruneLayoutTask reconciles that graph.
 */
abstract class CoreLayouter implements Filter {
	LayoutGraph currentGraph;
}
