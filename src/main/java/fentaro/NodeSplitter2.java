package fentaro;

public interface NodeSplitter2 {

	public static final String NODE_FACES_KEY = "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";
	
	public void setGraph(Flags2 o);
	
	/**
	 * Sets the depth.
	 */
	void setDepth(int depth);	
	
	/**
	 * Runs the splitter.
	 */
	void apply();
		
	/**
	 * Returns the graph this implementation operates on.
	 */
	public Flags2 getGraph();
	
	public void reset();
}
