package fentaro;

/**
 * A Helper Class which can hold data for each pair
 * of nodes from two different sets. It is used to
 * hold dependencies between two symbolic segments
 * (like g0 and g1) and to build connection graphs for
 * every face of the input mesh.
 */
final class DependencyMatrix {
	// square matrix for a single set of nodes
	public DependencyMatrix(int nnodes) {
		// Every cell starts at 0. The first index refers to the first set and the second index to
		// the second.
		_dMatrix = new int[nnodes][nnodes];
	}

	// matrix for two sets of nodes
	public DependencyMatrix(int dim1, int dim2) {
		_dMatrix = new int[dim1][dim2];
	}

	public final void set(int elem1, int elem2, int value) {
		// An index outside the dimensions given at construction throws
		// ArrayIndexOutOfBoundsException.
		_dMatrix[elem1][elem2] = value;
	}

	public final int get(int elem1, int elem2) {
		return _dMatrix[elem1][elem2];
	}

	private int getByNode(CompactionSegment w1, CompactionSegment w2) {
		return get(w1.id, w2.id);
	}

	// -- Data

	private int[][] _dMatrix;
}
