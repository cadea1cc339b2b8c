/*
 * Builds a node sequence by degree-driven elimination. With three or more nodes it removes a
 * minimum-degree node each round until three remain, first adding edges among that node's
 * neighbours to give them at least degree minus one links. It then drops the added edges, hides
 * the original neighbour links, turns the edge sequence from EdgeQueue into a node list and
 * restores the hidden edges; applyOrder places nodes the walk left out. layout also joins
 * components with temporary edges unless simple is set and removes them from the frame before
 * returning a cursor. Each run borrows node maps, a property store and bucket queues from the
 * graph and releases them.
 */
package fentaro;

final class OrderingLayout implements Sequencer {
  /**
   * Graph of the most recent layout call; computeOrder and applyOrder work on it, so layout must
   * run first.
   */
  Graph graph;
  /**
   * When set, layout skips the component-joining step; the setters keep restricted true whenever
   * this is true.
   */
  boolean simple;
  boolean restricted;

  public OrderingLayout() {
    simple = false;
    restricted = false;
  }

  @Override
  public final NodeCursor layout(Graph frame) {
    graph = frame;
    // Stays empty when simple is set, so the final removal loop does nothing.
    EdgeList excluded = new EdgeList();
    // Unless simple is set, new edges join the components here; they are removed from the frame
    // once ordering is done.
    if (!simple) {
      excluded = BiconnectedUtil.forwardEdges(graph);
    }
    NodeList ordered;
    // With 0, 1 or 2 nodes there is nothing to eliminate: the graph's own node order is returned
    // and applyOrder is not called.
    if (this.graph.nodes.count < 3) {
      ordered = new NodeList(this.graph.nodes.nodeCursor());
    } else {
      NodeMap order = this.graph.newNodeMap();
      NodeMap visited = this.graph.newNodeMap();
      // Marks edges created here, so degree updates and cleanup can tell them from original edges.
      PropertyStore added = this.graph.newPropertyStore();
      // Nodes are keyed by current degree, with the largest starting degree as bound, so popMin
      // yields a node of least degree.
      BucketQueue3 degrees = new BucketQueue3(this.graph, new DegreeMetric(), maxDegree(this.graph));
      EdgeList recorded = new EdgeList();
      EdgeList current = new EdgeList();
      GraphRemover trimmer = new GraphRemover(this.graph);
      // Elimination stops with three nodes left: for 6 nodes the rounds run with i = 6, 5 and 4. i
      // also serves as the round's tag.
      int i = this.graph.nodes.count;
      while (i > 3) {
        Node2 w = degrees.popMin();
        recorded = new EdgeList();
        Integer level = new Integer(i);
        NodeCursor nb = w.neighbors();
        while (nb.hasNext()) {
          // Tagging the neighbours with i identifies them for this round only, since earlier
          // rounds used larger values; visited is reset so only this round's links count.
          order.set(nb.current(), level);
          visited.set(nb.current(), false);
          nb.advance();
        }
        nb = w.neighbors();
        while (nb.hasNext()) {
          EdgeCursor eit = nb.current().edges();
          while (eit.hasNext()) {
            Edge edge = eit.current();
            // An edge leaving this neighbour whose target carries this round's level links
            // neighbours of w; both ends are marked as already connected.
            if (edge.source == nb.current() && order.levelOf(edge.target) == i) {
              recorded.add(edge);
              visited.set(edge.source, true);
              visited.set(edge.target, true);
            }
            eit.advance();
          }
          nb.advance();
        }
        // The target is deg(w) − 1 links among the neighbours; a degree-4 node whose neighbours
        // share one edge needs two more.
        if (recorded.size() < w.degree() - 1) {
          Node2 pend = null;
          NodeCursor nbd = w.neighbors();
          while (nbd.hasNext()) {
            Node2 u = nbd.current();
            if (order.levelOf(u) == i && !visited.isSet(u)) {
              // Unlinked neighbours are paired off in neighbour order, one new edge per pair; with
              // five unlinked neighbours two edges are made and one node stays pending.
              if (pend == null) {
                pend = u;
              } else {
                Edge ne = this.graph.createEdge(pend, u);
                added.set(ne, true);
                recorded.add(ne);
                pend = null;
              }
            }
            nbd.advance();
          }
          // The leftover node is tied to the first other neighbour it is not yet adjacent to, and
          // only one such edge is made.
          if (pend != null) {
            nbd = w.neighbors();
            while (nbd.hasNext()) {
              Node2 u = nbd.current();
              if (u != pend && u.findEdge(pend) == null) {
                Edge ne = this.graph.createEdge(pend, u);
                added.set(ne, true);
                recorded.add(ne);
                break;
              }
              nbd.advance();
            }
          }
          // Still short: the neighbour of least degree, the first one on ties, becomes a hub
          // joined to each neighbour it lacks an edge to, stopping once the target is met.
          if (recorded.size() < w.degree() - 1) {
            int md = 2147483647;
            Node2 cheapest = null;
            NodeCursor nb2 = w.neighbors();
            while (nb2.hasNext()) {
              Node2 el = nb2.current();
              if (el.degree() < md) {
                cheapest = el;
                md = el.degree();
              }
              nb2.advance();
            }
            nb2 = w.neighbors();
            while (nb2.hasNext()) {
              Node2 el = nb2.current();
              // Requiring cheapest != el keeps the hub from getting a self-loop.
              if (cheapest.findEdge(el) == null && cheapest != el) {
                Edge e = this.graph.createEdge(cheapest, el);
                added.set(e, true);
                recorded.add(e);
                if (recorded.size() >= w.degree() - 1) {
                  break;
                }
              }
              nb2.advance();
            }
          }
        }
        // Removing w takes one edge from every neighbour, so each is demoted once; both ends of
        // every new edge gain one and are promoted.
        NodeCursor nbe = w.neighbors();
        while (nbe.hasNext()) {
          degrees.demote(nbe.current());
          nbe.advance();
        }
        EdgeCursor ne = recorded.firstValue();
        while (ne.hasNext()) {
          Edge edge = ne.current();
          if (added.getBoolean(edge)) {
            degrees.promote(edge.source);
            degrees.promote(edge.target);
          }
          ne.advance();
        }
        // Collects this round's links, original and new, for the cleanup after the loop.
        current.addAll(recorded);
        trimmer.removeNode(w);
        i--;
      }
      trimmer.pruneNodesAndEdges();
      degrees.release();
      // Edges no longer in the graph (graph field null) are skipped; new edges are deleted,
      // original ones only hidden so they can be shown again after the walk.
      EdgeCursor ce = current.firstValue();
      while (ce.hasNext()) {
        Edge e = ce.current();
        if (e.graph != null) {
          if (added.getBoolean(e)) {
            this.graph.removeEdge(e);
          } else {
            this.graph.hideEdge(e);
          }
        }
        ce.advance();
      }
      // The walk reads two edges to pick its start: the end of the first edge not shared with the
      // second. Edges (a,b),(b,c) start at a and yield a, b, c.
      EdgeList e = EdgeQueue.sequence(this.graph);
      ordered = new NodeList();
      Edge fe = (Edge) e.valueAt(0);
      Edge se = (Edge) e.valueAt(1);
      Node2 n;
      if (fe.source == se.source || fe.source == se.target) {
        n = fe.target;
      } else {
        n = fe.source;
      }
      ordered.add(n);
      EdgeCursor ec = e.firstValue();
      while (ec.hasNext()) {
        Edge edge = ec.current();
        // Each edge must touch the node reached so far, since opposite is taken from it.
        n = edge.opposite(n);
        ordered.add(n);
        ec.advance();
      }
      // Only original edges still hidden are shown again; the deleted new edges stay gone.
      ce = current.firstValue();
      while (ce.hasNext()) {
        Edge edge = ce.current();
        if (!added.getBoolean(edge)) {
          if (edge.graph == null) {
            this.graph.showEdge(edge);
          }
        }
        ce.advance();
      }
      this.graph.releaseNodeMap(visited);
      this.graph.releasePropertyStore(added);
      this.graph.releaseNodeMap(order);
      // Places every graph node the walk did not reach into the list.
      applyOrder(ordered);
    }
    // The joining edges leave the frame on both paths, including the small-graph one.
    while (!excluded.isEmpty()) {
      frame.removeEdge((Edge) excluded.pollFirst());
    }
    return ordered.nodeCursor();
  }

  /**
   * Clearing restricted also clears simple, keeping the rule that simple implies restricted.
   */
  private void setRestricted(boolean v) {
    restricted = v;
    if (!restricted) {
      simple = false;
    }
  }

  private boolean isSimple() {
    return simple;
  }

  /**
   * Setting simple forces restricted on.
   */
  private void setSimple(boolean v) {
    simple = v;
    if (simple) {
      restricted = true;
    }
  }

  private boolean isSimpleFlag() {
    return simple;
  }

  /**
   * Same elimination and walk as layout, without the joining step; it relies on the graph
   * stored by the last layout call.
   */
  private NodeList computeOrder() {
    // Compute the order.
    NodeList ordered = null;
    // Unlike layout, no joining edges are made or removed here, and the list itself is returned
    // rather than a cursor.
    if (this.graph.nodes.count < 3) {
      ordered = new NodeList(this.graph.nodes.nodeCursor());
    } else {
      NodeMap order = this.graph.newNodeMap();
      NodeMap visited = this.graph.newNodeMap();
      PropertyStore added = this.graph.newPropertyStore();
      BucketQueue3 degrees = new BucketQueue3(this.graph, new DegreeMetric(), maxDegree(this.graph));
      EdgeList recorded = new EdgeList();
      EdgeList current = new EdgeList();
      GraphRemover trimmer = new GraphRemover(this.graph);
      int i = this.graph.nodes.count;
      while (i > 3) {
        Node2 w = degrees.popMin();
        recorded = new EdgeList();
        Integer level = new Integer(i);
        NodeCursor nb = w.neighbors();
        while (nb.hasNext()) {
          order.set(nb.current(), level);
          visited.set(nb.current(), false);
          nb.advance();
        }
        nb = w.neighbors();
        while (nb.hasNext()) {
          EdgeCursor eit = nb.current().edges();
          while (eit.hasNext()) {
            Edge edge = eit.current();
            if (edge.source == nb.current() && order.levelOf(edge.target) == i) {
              recorded.add(edge);
              visited.set(edge.source, true);
              visited.set(edge.target, true);
            }
            eit.advance();
          }
          nb.advance();
        }
        // Same neighbour-linking steps as in layout: pair unlinked neighbours, tie a leftover,
        // then grow a hub until deg(w) − 1 links exist.
        if (recorded.size() < w.degree() - 1) {
          Node2 pend = null;
          NodeCursor nbd = w.neighbors();
          while (nbd.hasNext()) {
            Node2 u = nbd.current();
            if (order.levelOf(u) == i && !visited.isSet(u)) {
              if (pend == null) {
                pend = u;
              } else {
                Edge ne = this.graph.createEdge(pend, u);
                added.set(ne, true);
                recorded.add(ne);
                pend = null;
              }
            }
            nbd.advance();
          }
          if (pend != null) {
            nbd = w.neighbors();
            while (nbd.hasNext()) {
              Node2 u = nbd.current();
              if (u != pend && u.findEdge(pend) == null) {
                Edge ne = this.graph.createEdge(pend, u);
                added.set(ne, true);
                recorded.add(ne);
                break;
              }
              nbd.advance();
            }
          }
          if (recorded.size() < w.degree() - 1) {
            int md = 2147483647;
            Node2 cheapest = null;
            NodeCursor nb2 = w.neighbors();
            while (nb2.hasNext()) {
              Node2 el = nb2.current();
              if (el.degree() < md) {
                cheapest = el;
                md = el.degree();
              }
              nb2.advance();
            }
            nb2 = w.neighbors();
            while (nb2.hasNext()) {
              Node2 el = nb2.current();
              if (cheapest.findEdge(el) == null && cheapest != el) {
                Edge e = this.graph.createEdge(cheapest, el);
                added.set(e, true);
                recorded.add(e);
                if (recorded.size() >= w.degree() - 1) {
                  break;
                }
              }
              nb2.advance();
            }
          }
        }
        NodeCursor nbe = w.neighbors();
        while (nbe.hasNext()) {
          degrees.demote(nbe.current());
          nbe.advance();
        }
        EdgeCursor ne = recorded.firstValue();
        while (ne.hasNext()) {
          Edge edge = ne.current();
          if (added.getBoolean(edge)) {
            degrees.promote(edge.source);
            degrees.promote(edge.target);
          }
          ne.advance();
        }
        current.addAll(recorded);
        trimmer.removeNode(w);
        i--;
      }
      trimmer.pruneNodesAndEdges();
      degrees.release();
      EdgeCursor ce = current.firstValue();
      while (ce.hasNext()) {
        Edge e = ce.current();
        if (e.graph != null) {
          if (added.getBoolean(e)) {
            this.graph.removeEdge(e);
          } else {
            this.graph.hideEdge(e);
          }
        }
        ce.advance();
      }
      // Same two-edge start rule and walk as in layout.
      EdgeList e = EdgeQueue.sequence(this.graph);
      ordered = new NodeList();
      Edge fe = (Edge) e.valueAt(0);
      Edge se = (Edge) e.valueAt(1);
      Node2 n;
      if (fe.source == se.source || fe.source == se.target) {
        n = fe.target;
      } else {
        n = fe.source;
      }
      ordered.add(n);
      EdgeCursor ec = e.firstValue();
      while (ec.hasNext()) {
        Edge edge = ec.current();
        n = edge.opposite(n);
        ordered.add(n);
        ec.advance();
      }
      ce = current.firstValue();
      while (ce.hasNext()) {
        Edge edge = ce.current();
        if (!added.getBoolean(edge)) {
          if (edge.graph == null) {
            this.graph.showEdge(edge);
          }
        }
        ce.advance();
      }
      this.graph.releaseNodeMap(visited);
      this.graph.releasePropertyStore(added);
      this.graph.releaseNodeMap(order);
      applyOrder(ordered);
    }
    return ordered;
  }

  /**
   * Inserts graph nodes missing from order next to an already placed neighbour, growing the list
   * in place; does nothing when order already holds as many nodes as the graph.
   */
  private void applyOrder(NodeList order) {
    if (order.size() < this.graph.nodes.count) {
      // Maps each placed node to its list entry; a non-null entry is what marks a node as placed
      // for UnlabeledCounter.
      NodeMap indexMap = this.graph.newNodeMap();
      ListNode2 entry = order.head;
      while (entry != null) {
        indexMap.set((Node2) entry.value, entry);
        entry = entry.next;
      }
      // Nodes are keyed by how many placed neighbours they have, as counted by
      // UnlabeledCounter.degree.
      BucketQueue3 pending =
          new BucketQueue3(this.graph, new UnlabeledCounter(indexMap), order.size(), new UnlabeledCounter(indexMap));
      while (!pending.isEmpty()) {
        BucketQueue3 q = pending;
        // The queue is popped by hand from its last bucket: empty tail buckets are dropped, count
        // is lowered and the node's first and last entries are cleared directly, so these steps
        // must match BucketQueue3's own bookkeeping.
        while (((NodeList) q.buckets.tail.value).isEmpty()) {
          q.buckets.pollLast();
        }
        q.count = q.count - 1;
        Node2 next = ((NodeList) q.buckets.tail.value).pollFirst();
        q.last.set(next, null);
        q.first.set(next, null);
        Node2 step = next;
        NodeCursor nb;
        nb = step.neighbors();
        while (nb.hasNext()) {
          Node2 v = nb.current();
          ListNode2 slot;
          // Unplaced neighbours are skipped; the first placed neighbour found fixes the insertion
          // point, and without one nothing is inserted.
          if ((slot = (ListNode2) indexMap.get(v)) == null) {
            nb.advance();
            continue;
          }
          ListNode2 inserted;
          // If step also touches the node after the slot it goes between the two, otherwise just
          // before the slot. List a, b, c with step adjacent to a and b, a found first, gives a,
          // step, b, c; adjacent only to a gives step, a, b, c.
          if (step.findEdge((Node2) order.nodeAfter(slot).value) != null) {
            inserted = order.insertAfter(step, slot);
          } else {
            inserted = order.insertBefore(step, slot);
          }
          // Recording the entry marks step as placed, which the next loop and UnlabeledCounter
          // rely on.
          indexMap.set(step, inserted);
          break;
        }
        // Each unplaced neighbour now has one more placed neighbour, so it is promoted once.
        nb = step.neighbors();
        while (nb.hasNext()) {
          Node2 v = nb.current();
          if (indexMap.get(v) == null) {
            q.promote(v);
          }
          nb.advance();
        }
      }
      this.graph.releaseNodeMap(indexMap);
      pending.release();
    }
  }

  /**
   * Largest node degree, 0 for an empty graph; it bounds the degree queue.
   */
  private static int maxDegree(Graph graph) {
    int highest = 0;
    NodeCursor iter = graph.nodes.nodeCursor();
    while (iter.hasNext()) {
      Node2 n = iter.current();
      highest = Math.max(highest, n.degree());
      iter.advance();
    }
    return highest;
  }
}
