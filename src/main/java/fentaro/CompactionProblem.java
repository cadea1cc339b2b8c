/*
 * Holds the mesh and a lazily filled edge map from each edge to its set of orientations.
 */
package fentaro;

import java.util.EnumSet;

/**
 * The input of a compaction: the orthogonal mesh and for each of its edges whether it runs
 * horizontally or vertically.
 */
public final class CompactionProblem
{
	public CompactionProblem(Flags2 mesh)
	{
		this.mesh = mesh;
		flags = mesh.graph().createEdgeMap();
	}

	/**
	 * Marks e as running in direction o.
	 */
	public final void setOrientation(Edge e, Orientation o)
	{
		edgeFlags(e).add(o);
	}

	/**
	 * Returns the directions e runs in; empty if none was set.
	 */
	public final EnumSet<Orientation> edgeFlags(Edge e)
	{
		EnumSet<Orientation> set = (EnumSet<Orientation>) flags.getValue(e);
		if (set == null)
		{
			// The new set is stored before it is returned, so setOrientation adds to the very set
			// the map keeps.
			set = EnumSet.noneOf(Orientation.class);
			flags.put(e, set);
		}
		return set;
	}

	// -- Data

	public final Flags2 mesh;
	private final PropertyStore flags;
}
