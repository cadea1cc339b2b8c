/*
 * Copies the references to the context, its graph and its borders tree at construction.
 * Reassigning context.graph or context.borders later does not change these fields.
 */
package fentaro;

/**
 * The mesh, its graph and its group tree, as the step of LayoutRunner that splits every edge
 * whose ends lie under different tree nodes into a chain of edges along the tree works on them.
 */
final class EdgeFlipper
{
	final MeshAttributes context;
	final Graph graph;
	final SpanningTree settings;

	EdgeFlipper(MeshAttributes context)
	{
		this.context = context;
		this.graph = context.graph;
		this.settings = context.borders;
	}
}
