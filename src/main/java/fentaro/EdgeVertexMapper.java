/*
 * Lookup of per-node and per-edge layout data. An implementation supplies getVertexInfo and
 * getEdgeInfo, and every other method is a default that forwards to one of those two.
 */
package fentaro;

/**
 * Gives the layout data of the nodes ({@link NodeView}) and edges ({@link TileContext}) of a
 * layered layout run.
 */
public interface EdgeVertexMapper {

  public NodeView getVertexInfo( Node2 v );

  public TileContext getEdgeInfo( Edge e );

  public default NodeView getNodeData( Node2 v ) {
    return getVertexInfo( v );
  }

  public default NodeView getNodeInfo( Node2 v ) {
    return getVertexInfo( v );
  }

  public default NodeView nodeData( Node2 v ) {
    return getVertexInfo( v );
  }

  public default TileContext getEdgeData( Edge e ) {
    return getEdgeInfo( e );
  }

  public default TileContext edgeData( Edge e ) {
    return getEdgeInfo( e );
  }

  public default NodeView viewOf( Node2 v ) {
    return getVertexInfo( v );
  }
}
// EOF
