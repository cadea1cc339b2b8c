/*
 * Converts every bend of the selected edges into a small square dummy node, lets a delegate filter
 * work on that graph, then turns the dummies back into bends. convert replaces an edge with bends
 * by a chain source, dummy, ..., dummy, target, records the dummies in edgeToBends and each chain
 * edge in bendToEdge, and removes the edge. It also saves the port constraint, group id and
 * scopeKey properties in fields and installs handler objects built on this converter. After the
 * delegate returns, restoreState reinserts each edge with bends at the dummy centres, removes the
 * dummies, restores the saved properties and drops both maps.
 */
package fentaro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class BendConverter implements Filter {
  
  /**
   * Key of the data provider that selects the edges whose bends are
   * converted. The provider is queried per edge for a boolean.
   */
  public static final Object SCOPE_DPKEY;

  static {
    SCOPE_DPKEY = "y.layout.BendConverter#SCOPE_DPKEY";
  }


  /**
   * Readers found under the port constraint and group id keys before convert replaced them;
   * restoreState sets each one on the graph again under its PortConstraintKeys key when it is
   * non-null, then sets the field to null.
   */
  PropertyReader sourceOverride;
  PropertyReader targetOverride;
  PropertyReader targetPortOverride;
  PropertyReader sourcePortOverride;
  /**
   * Side length of each dummy node; convert centres the square on the bend point, so restoreState
   * gets the bend back from the node centre.
   */
  private double bendDistance = 1.0d;
  /**
   * Filter run on the converted graph; when it is null, convert changes nothing and accepts
   * returns true.
   */
  private Filter delegate;

  /**
   * Reader found under scopeKey before convert replaced it with a KeyHandler.
   */
  PropertyReader keyOverride;
  /** A mapping of all the additional edges that have been added by this
   * <code>BendConverter</code> to the original edge (which has been removed by the converter)
   * <code> mutable</code> <code>Map{Edge -> Edge}</code>
   */
  Map bendToEdge;
  /**
   * A mapping of every edge that has been changed through converting
   * into the list of nodes that represent the bend points
   */
  private Map edgeToBends;
  /**
   * Flags that gate the wrapping in convert: sourcePortsEnabled gates both port-constraint keys,
   * targetPortsEnabled gates both group-id keys, and keyEnabled gates the scopeKey property.
   */
  private boolean keyEnabled = true;
  private boolean sourcePortsEnabled = true;
  private boolean targetPortsEnabled = true;
  /**
   * Key whose property is wrapped during convert and removed or restored afterwards; setScopeKey
   * refuses null.
   */
  Object scopeKey = Filter.DEFAULT_SCOPE;

  public BendConverter() {
    this((byte) 0);
  }

  private BendConverter(final byte unused) {
  }


  /**
   * Answers for the delegate, or true when none is set; the graph is not converted before the
   * delegate is asked.
   */
  @Override
  public final boolean accepts(final LayoutGraph graph) {
    boolean result = true;
    if (delegate != null) {
      result = delegate.accept(graph);
    }
    return result;
  }



  @Override
  public final void convert(final LayoutGraph graph) {
    // Without a delegate the graph is left as it is: no dummy nodes are created and no handlers
    // are installed.
    if (delegate != null) {
      /* create a mapping of edges to their old bend points */
      final LayoutGraph layoutGraph = graph;
      final BendConverter converter = this;

      // New maps for each call; restoreState sets both to null at the end, so they hold data only
      // while this call runs.
      converter.edgeToBends = new HashMap();
      converter.bendToEdge = new HashMap();

      {
        // With no provider registered under SCOPE_DPKEY every edge is taken; otherwise only edges
        // for which the provider yields true.
        final PropertyReader disp = layoutGraph.getProperty(converter.SCOPE_DPKEY);

        final EdgeCursor ec = layoutGraph.edgeList.edgeCursor();
        while (ec.valid()) {
          final Edge e = ec.current();
          if (disp == null || disp.getBoolean(e)) {
            BendList bends = layoutGraph.getBends(e);
            // Edges without bends stay as they are and get no entry in edgeToBends.
            if (bends.size() > 0) {
              NodeList newNodes = new NodeList();
              converter.edgeToBends.put(e, newNodes);
              /* create a dummy node in place of every bend point */
              Node2 prev = e.source;
              for (int i = 0; i < bends.size(); i++) {
                Point p = bends.pointAt(i);
                Node2 curr = layoutGraph.createNode();
                Bounds4 bounds = layoutGraph.getBounds(curr);
                {
                  newNodes.add(curr);
                  bounds.setSize(converter.bendDistance, converter.bendDistance);
                  // Centres the square on the bend: with bendDistance 1.0 and a bend at (10, 20)
                  // the node spans (9.5, 19.5) to (10.5, 20.5), and restoreState reads its centre
                  // back as (10, 20).
                  bounds.setLocation(p.x - (0.5 * converter.bendDistance), p.y - (0.5 * converter.bendDistance));
                  Edge newEdge = layoutGraph.createEdge(prev, curr);

                  converter.bendToEdge.put(newEdge, e);
                  prev = curr;
                }

              }
              // Closing edge from the last dummy to the original target; it receives the original
              // target point, and the first chain edge, the in-edge of the first dummy, receives
              // the source point, so restoreState can read both back.
              Edge newEdge = layoutGraph.createEdge(prev, e.target);
              converter.bendToEdge.put(newEdge, e);
              layoutGraph.getBends(newEdge).setTarget(bends.targetPoint());
              /* finished creating the dummy nodes representing the bend points
               * */
              layoutGraph.getBends(newNodes.first().firstIn).setSource(bends.sourcePoint());
              // The original edge leaves the graph but stays a key of edgeToBends, which is how
              // restoreState finds it again.
              layoutGraph.removeEdge(e);
            }
        }

          ec.next();
        }
      }

      // Each property is saved before it is replaced so restoreState can put it back; a key with
      // no property is left unset.
      converter.sourceOverride = layoutGraph.getProperty(Constraint.sourcePortConstraint);
      if ((converter.sourceOverride != null) && converter.sourcePortsEnabled) {
        layoutGraph.setProperty(Constraint.sourcePortConstraint,
            new StartPortHandler(converter));
      }
      converter.targetOverride = layoutGraph.getProperty(Constraint.targetPortConstraint);
      if ((converter.targetOverride != null) && converter.sourcePortsEnabled) {
        layoutGraph.setProperty(Constraint.targetPortConstraint,
            new EndPortHandler(converter));
      }
      converter.sourcePortOverride = layoutGraph.getProperty(Constraint.sourceGroupId);
      if ((converter.sourcePortOverride != null) && converter.targetPortsEnabled) {
        layoutGraph.setProperty(Constraint.sourceGroupId,
            new SourcePortHandler(converter));
      }
      converter.targetPortOverride = layoutGraph.getProperty(Constraint.targetGroupId);
      if ((converter.targetPortOverride != null) && converter.targetPortsEnabled) {
        layoutGraph.setProperty(Constraint.targetGroupId,
            new TargetPortHandler(converter));
      }
      converter.keyOverride = layoutGraph.getProperty(converter.scopeKey);
      if ((converter.keyOverride != null) && converter.keyEnabled) {
        layoutGraph.setProperty(converter.scopeKey,
              new KeyHandler(converter));

      }
      // The delegate works on the graph with the dummy chains in place; restoreState runs as soon
      // as it returns.
      delegate.apply(graph);
      /* restore the previous node states and remove the redundant nodes from
       * the graph */
      restoreState(graph);
    }
  }


  /**
   * Performs the same edge conversion and property wrapping as the first part of convert, filling
   * this instance's maps and saved-reader fields.
   */
  private void convertEdges(final LayoutGraph graph) {
    edgeToBends = new HashMap();
    bendToEdge = new HashMap();

    {

      final PropertyReader disp = graph.getProperty(SCOPE_DPKEY);

      EdgeCursor ec = graph.edgeList.edgeCursor();
      while (ec.valid()) {
        Edge e = ec.current();
        if (disp == null || disp.getBoolean(e)) {
          BendList bends = graph.getBends(e);
          if (bends.size() > 0) {
            NodeList newNodes = new NodeList();
            edgeToBends.put(e, newNodes);
            /* create a dummy node in place of every bend point */
            Node2 prev = e.source;
            for (int i = 0; i < bends.size(); i++) {
              Point p = bends.pointAt(i);
              Node2 curr = graph.createNode();
              Bounds4 bounds = graph.getBounds(curr);
              {
                newNodes.add(curr);
                bounds.setSize(bendDistance, bendDistance);
                bounds.setLocation(p.x - (0.5 * bendDistance), p.y - (0.5 * bendDistance));
                Edge newEdge = graph.createEdge(prev, curr);

                bendToEdge.put(newEdge, e);
                prev = curr;
              }

            }
            Edge newEdge = graph.createEdge(prev, e.target);
            bendToEdge.put(newEdge, e);
            graph.getBends(newEdge).setTarget(bends.targetPoint());
            /* finished creating the dummy nodes representing the bend points
              * */
            graph.getBends(newNodes.first().firstIn).setSource(bends.sourcePoint());
            graph.removeEdge(e);
          }
      }

        ec.next();
      }
    }

    sourceOverride = graph.getProperty(Constraint.sourcePortConstraint);
    if ((sourceOverride != null) && sourcePortsEnabled) {
      graph.setProperty(Constraint.sourcePortConstraint,
          new StartPortHandler(this));
    }
    targetOverride = graph.getProperty(Constraint.targetPortConstraint);
    if ((targetOverride != null) && sourcePortsEnabled) {
      graph.setProperty(Constraint.targetPortConstraint,
          new EndPortHandler(this));
    }
    sourcePortOverride = graph.getProperty(Constraint.sourceGroupId);
    if ((sourcePortOverride != null) && targetPortsEnabled) {
      graph.setProperty(Constraint.sourceGroupId,
          new SourcePortHandler(this));
    }
    targetPortOverride = graph.getProperty(Constraint.targetGroupId);
    if ((targetPortOverride != null) && targetPortsEnabled) {
      graph.setProperty(Constraint.targetGroupId,
          new TargetPortHandler(this));
    }
    keyOverride = graph.getProperty(scopeKey);
    if ((keyOverride != null) && keyEnabled) {
      graph.setProperty(scopeKey,
            new KeyHandler(this));
    }
  }




  /**
   * Undoes the conversion for each entry of edgeToBends, then restores the saved properties;
   * edgeToBends must be filled, so this can only follow the conversion step.
   */
  private void restoreState(final LayoutGraph graph) {
    final Set entries = edgeToBends.entrySet();
    for (Iterator eIt = entries.iterator(); eIt.hasNext(); ) {
      final Map.Entry entry = (Map.Entry) eIt.next();
      Edge e = (Edge) entry.getKey();
      // convert removed e; it goes back between its old end nodes, at the end of the edge list.
      graph.reinsertEdge(e);
      // Old bends are dropped before the new list is built.
      graph.clearBends(e);
      BendList bends = graph.getBends(entry.getKey());

      final NodeList nodes = (NodeList) entry.getValue();

      final LinkedNodeList blist = new LinkedNodeList();
      final Node2 first = nodes.first();
      final Node2 last = nodes.lastNode();
      // The first dummy's in-edge and the last dummy's out-edge are the chain ends that carry the
      // original source and target points; both are read before the loop below removes the
      // dummies.
      final Edge startEdge = first.firstIn;
      final Edge endEdge = last.firstOut;
      final Point target = graph.getBends(endEdge).targetPoint();
      final Point source = graph.getBends(startEdge).sourcePoint();

      final Point sourceAnchor = graph.getAnchor(startEdge);
      // Each dummy's centre becomes one bend, in chain order, and the node is removed once its
      // centre has been taken.
      for (final NodeIterator nIt = nodes.nodeIterator(); nIt.valid(); ) {
        final Node2 curr = nIt.current();
        Bounds4 bounds = graph.getBounds(curr);
        final Point p = new Point(bounds.getX() + 0.5d
            * bounds.getWidth(),
            bounds.getY() + 0.5d * bounds.getHeight());
        blist.add(p);

          graph.removeNode(curr);
          nIt.next();
        }



      bends.setSource(source);
      bends.setTarget(target);
      graph.setBends(e, blist);
    }
    {

      // Each property key is cleared and then given back the reader saved by convert when there
      // was one; the fields are nulled so a later run starts without stale readers.
      final Object scopeKey = this.scopeKey;
      graph.removeProperty(scopeKey);
      if (keyOverride != null) {
        graph.setProperty(scopeKey, keyOverride);
      }
      keyOverride = null;
      graph.removeProperty(PortConstraintKeys.sourcePortConstraintKey);
      if (sourceOverride != null) {
        graph.setProperty(PortConstraintKeys.sourcePortConstraintKey,
            sourceOverride);
      }
      sourceOverride = null;
      graph.removeProperty(PortConstraintKeys.targetPortConstraintKey);
      if (targetOverride != null) {
        graph.setProperty(PortConstraintKeys.targetPortConstraintKey,
            targetOverride);
      }
      targetOverride = null;
      graph.removeProperty(PortConstraintKeys.sourceGroupIdKey);
      if (sourcePortOverride != null) {
        graph.setProperty(PortConstraintKeys.sourceGroupIdKey,
            sourcePortOverride);
      }
      sourcePortOverride = null;
      graph.removeProperty(PortConstraintKeys.targetGroupIdKey);
      if (targetPortOverride != null) {
        graph.setProperty(PortConstraintKeys.targetGroupIdKey,
            targetPortOverride);
      }
      targetPortOverride = null;
      /* remove my edge maps */
      bendToEdge = null;
      edgeToBends = null;
    }
  }

  /**
   * Returns false only when the source node has in-degree 1 and its first in-edge maps to a
   * non-null value in artificialEdges; every other case returns true.
   */
  private static boolean isSourceUnbent(final Edge e, final Map artificialEdges) {
    if ((e.source.inDegree == 1) && (artificialEdges.get(e.source.firstIn) != null)) {
      return false;
    }
    return true;
  }

  /**
   * Returns false only when the target node has out-degree 1 and its first out-edge maps to a
   * non-null value in artificialEdges; every other case returns true.
   */
  private static boolean isTargetUnbent(final Edge e, final Map artificialEdges) {
    if ((e.target.outDegree == 1) && (artificialEdges.get(e.target.firstOut) != null)) {
      return false;
    }
    return true;
  }








  @Override
  public final Filter getDelegate() {
    return delegate;
  }



  @Override
  public final void setDelegate(final Filter filter) {
    delegate = filter;
  }



  private boolean isTargetPortsEnabled() {
    return targetPortsEnabled;
  }



  private void setTargetPortsEnabled(final boolean enabled) {
    targetPortsEnabled = enabled;
  }



  private boolean isSourcePortsEnabled() {
    return sourcePortsEnabled;
  }



  private void setSourcePortsEnabled(final boolean enabled) {
    sourcePortsEnabled = enabled;
  }



  private boolean isKeyEnabled() {
    return keyEnabled;
  }



  private void setKeyEnabled(final boolean enabled) {
    keyEnabled = enabled;
  }




  private static void reset() {
  }








  private Object getScopeKey() {
    return scopeKey;
  }



  /**
   * Rejects null with IllegalArgumentException, because the key is used to get, set and remove a
   * graph property.
   */
  private void setScopeKey(final Object scopeKey) {
    if (scopeKey == null) {
      throw new IllegalArgumentException("null");
    }
    this.scopeKey = scopeKey;
  }








}
