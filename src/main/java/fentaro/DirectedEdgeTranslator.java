/*
 * Runs the base label translation, then, when enabled with a solver set, re-solves labels for the
 * arcs of self-loop edges only, with an empty node list, using the solver if it is a BaseSolver or
 * else a new PriorityOrderSolver; accept takes any graph.
 */
package fentaro;

final class DirectedEdgeTranslator extends LabelLayoutTranslator 
{
	@Override
	public final void applyLayout(LayoutGraph graph) 
	{
		super.applyLayout(graph);
		if(enabled && solver != null) 
		{
			LinkedNodeList edges = new LinkedNodeList();
			EdgeCursor iter = graph.edges.cursor();
			while(iter.hasCurrent()) 
			{
				Edge e;
				if((e = iter.current()).isLoop()) 
				{
					Arc[] arcs = graph.getArcs((Object)(e));
					for(int i = 0;i < arcs.length;i++) edges.add(arcs[i]);
				}
				iter.advance();
			}
			(solver instanceof BaseSolver ? (BaseSolver)solver : new PriorityOrderSolver()).solveLabels(graph, new LinkedNodeList(), edges);
		}
	}

	@Override
	public final boolean accept(LayoutGraph graph) 
	{
		return true;
	}
}
