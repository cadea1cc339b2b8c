/*
 * Bundles grouped edges of a layered layout through shared segment nodes, then turns each bundle
 * back into bend points on the original edges. routeEdgeSegments walks each pair of adjacent
 * layers from the top. It first handles edges leaving the upper layer by source group, then edges
 * entering the lower layer by target group. Every bucket it makes goes into outgoingSegments or
 * incomingSegments, and every segment node into segmentOwners or reverseSegmentOwners.
 * commitRouting reads those same lists and maps to copy the layout points of the segment edges, so
 * it must follow routeEdgeSegments, and release, which nulls them, must come last.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bundles edges that share a source or target group.
 *
 * For each pair of adjacent layers, the edges of one group are routed through a
 * shared segment node placed in a newly inserted layer, and the original edges
 * are removed from the graph. {@link #commitRouting(LayoutGraph)} later puts the
 * original edges back and gives each of them the combined path of its chain.
 */
final class EdgeSegmentRouter {

  /**
   * Consulted only when the ordering settings are enabled; nodeAt turns a computed index into the
   * LayoutNode handed to addBend of a segment node.
   */
  NodeOrdering layerIndex;
  private PropertyReader pendingLabel;
  private PropertyBinding edgeLabelLayout;
  private PropertyStore edgeAnnotator;

  /**
   * Segment node to its outgoing bucket; it also tells whether an edge starts at an outgoing
   * segment node, which is where the backward walks stop.
   */
  private Map segmentOwners;
  /**
   * Segment node to its incoming bucket, followed by the backward walks from a target towards its
   * source.
   */
  private Map reverseSegmentOwners;

  /**
   * Buckets in order of creation; commitRouting walks them to rebuild paths and afterwards removes
   * their segment nodes.
   */
  private LinkedNodeList outgoingSegments;
  private LinkedNodeList incomingSegments;

  public EdgeSegmentRouter() {
  }

  private NodeOrdering getLayerIndex() {
    return layerIndex;
  }

  private void setLayerIndex(NodeOrdering idx) {
    layerIndex = idx;
  }

  /**
   * Inserts a layer of segment nodes after each layer whose outgoing edges share
   * a source group, and before each layer whose incoming edges share a target
   * group, and reroutes the grouped edges through these nodes. Edge labels are
   * moved onto the new edges. All rerouted original edges are removed at the end.
   */
  public final void routeEdgeSegments(LayoutGraph graph, LayerList layout, EdgeVertexMapper mapping, LayeringGraph gv) {
    PropertyReader settingsProvider;
    // non-zero when segment nodes should be assigned to a node of the layer index
    int dummyRank1 = (settingsProvider = graph.getDataProvider(OrderingKeys.SETTINGS_KEY)) != null
        && ((OrderingSettings) settingsProvider.get(graph)).isEnabled() && layerIndex != null ? 1 : 0;
    // Label handling is set up only when the graph carries edge label layouts; without it
    // edgeAnnotator stays null, every label scan is skipped and the label lists stay empty, so no
    // label is ever written.
    if (graph.getDataProvider("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY") != null) {
      edgeAnnotator = graph.createEdgeMap();
      this.edgeLabelLayout = new PropertyBinding(edgeAnnotator, graph, "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
    }
    segmentOwners = new HashMap<>();
    reverseSegmentOwners = new HashMap<>();
    // Each rerouted original edge in first-seen order; seenEdges keeps an edge bundled at both
    // ends from being listed twice, so it is removed only once.
    List originalEdges = new ArrayList<>(255);
    Set seenEdges = new HashSet<>();

    this.outgoingSegments = new LinkedNodeList();
    this.incomingSegments = new LinkedNodeList();

    // Group key to the newest outgoing bucket that still holds pending edges, that is, edges whose
    // target side is bundled as well; the entry is dropped once the incoming pass has joined all
    // of them.
    Map nodesToLowerSignalForKey = new HashMap<>();
    // Group key to the newest incoming bucket of that key, used to link the incoming buckets of
    // one group across layers.
    Map nodesToUpper = new HashMap<>();

    // groupBySignal finds the bucket of a key within one pass, while orderedSignalChain keeps the
    // buckets in first-seen order; both are cleared before each pass.
    Map groupBySignal = new HashMap<>();
    List orderedSignalChain = new ArrayList<>(255);

    // Reused label buffers: labels for a shared source-side edge, labels for a shared target-side
    // edge, and the remaining labels of a single edge.
    List signalLabels = new ArrayList<>();
    List singleTagLabels = new ArrayList<>();
    new ArrayList<>();
    List unknownTagLabels = new ArrayList<>();

    // The size is read again on every iteration because layers are inserted, and each insertion
    // advances index past the new layer. Example: with buckets in both passes for the pair 3 and
    // 4, layers are inserted at 4 and 5, the lower layer moves to 6, and the loop increment takes
    // index from 5 to 6.
    for (int index = 0; index < layout.size() - 1; index++) {
      Node3 predecessor = layout.getNode(index);
      // n01 keeps its object reference while insertions shift its position, so the incoming pass
      // still reads the original lower layer.
      Node3 n01 = layout.getNode(index + 1);

      // --- outgoing: group edges leaving the upper layer by source group ---
      groupBySignal.clear();
      orderedSignalChain.clear();
      for (ListNode2 borderNode = predecessor.getBorder().head; borderNode != null; borderNode = borderNode.next) {
        for (Edge pendingBorder = ((Node2) borderNode.value).firstOut; pendingBorder != null; pendingBorder = pendingBorder.nextOut) {
          Object signalKeyOfNode;
          // Only edges whose target's getDegree exceeds the upper layer's index and whose source
          // group is set are bundled. Edges from one border node are appended one after another,
          // so within a bucket the members sharing a source are adjacent.
          if (mapping.getVertexInfo(pendingBorder.target).getDegree() > predecessor.getIndex()
              && (signalKeyOfNode = mapping.getEdgeInfo(pendingBorder).getSourceGroup()) != null) {
            RoutingBucket r;
            if ((r = (RoutingBucket) groupBySignal.get(signalKeyOfNode)) == null) {
              groupBySignal.put(signalKeyOfNode, r = new RoutingBucket(signalKeyOfNode));
              orderedSignalChain.add(r);
            }
            r.members.add(pendingBorder);
          }
        }
      }

      if (groupBySignal.size() > 0) {
        // The new layer goes directly after the upper layer, and index now points at it.
        index++;
        Node3 nl = layout.insertNode((byte) 2, index);
        for (int bucketHeadRank = orderedSignalChain.size() - 1; bucketHeadRank >= 0; bucketHeadRank--) {
          RoutingBucket r = (RoutingBucket) orderedSignalChain.get(bucketHeadRank);
          outgoingSegments.add(r);
          Node2 cursor = gv.addLabeled(nl, r.key);
          r.segmentNode = cursor;
          this.segmentOwners.put(cursor, r);
          RoutingBucket recognizedKey;
          // continue the chain of the same group from an earlier layer
          if ((recognizedKey = (RoutingBucket) nodesToLowerSignalForKey.get(r.key)) != null) {
            // One pending edge is moved to link the earlier segment node to this one. The link
            // becomes the earlier bucket's startEdge and this bucket's endEdge, and the earlier
            // bucket's pending edges pass to this bucket, so a chain's pending set lives on its
            // newest bucket.
            Edge cim = recognizedKey.pending.isEmpty() ? null : (Edge) recognizedKey.pending.iterator().next();
            cim = gv.moveEdge(recognizedKey.segmentNode, cursor, cim);
            r.endEdge = cim;
            recognizedKey.startEdge = cim;
            r.prevBucket = recognizedKey;
            recognizedKey.nextBucket = r;
            r.pending.addAll(recognizedKey.pending);
            recognizedKey.pending.clear();
            recognizedKey.pending = null;
          }

          LayoutNode lowestSource = null;
          LayoutNode highestSource = null;
          LayoutNode lowestTarget = null;
          LayoutNode highestTarget = null;
          Edge sourceEdge = null;
          signalLabels.clear();
          // Because members sharing a source are adjacent, one rerouted edge from each distinct
          // source into the segment node serves all of them. Labels with the lowest flag bit set
          // are gathered and written onto that shared edge when the source changes, and once more
          // after the loop.
          for (ListNode2 memberTail = r.members.head; memberTail != null; memberTail = memberTail.next) {
            Edge pendingBorder = (Edge) memberTail.value;
            unknownTagLabels.clear();
            Node2 existingOut = pendingBorder.source;
            if (sourceEdge == null || existingOut != sourceEdge.source) {
              if (signalLabels.size() > 0 && sourceEdge != null) {
                this.edgeAnnotator.set(sourceEdge, signalLabels.toArray(new EdgeLabelLayout[signalLabels.size()]));
                signalLabels.clear();
              }

              // The source rank range is updated once per distinct source, not per member.
              sourceEdge = gv.reroute(existingOut, cursor, pendingBorder, true, false);
              NodeView info;
              LayoutNode rank;
              if (dummyRank1 != 0 && (info = mapping.getVertexInfo(existingOut)) != null && (rank = info.getLabel()) != null) {
                int dummyRank = rank.index;
                if (lowestSource == null || lowestSource.index > dummyRank) {
                  lowestSource = rank;
                }
                if (highestSource == null || highestSource.index < dummyRank) {
                  highestSource = rank;
                }
              }
            }

            EdgeLabelLayout[] arr;
            // Labels are scanned from last to first; those with the lowest flag bit set go to the
            // shared source edge, and the rest stay with this edge's own target-side part.
            if (this.edgeAnnotator != null && (arr = (EdgeLabelLayout[]) this.edgeLabelLayout.get(pendingBorder)) != null && arr.length > 0) {
              for (int labelIndex = arr.length - 1; labelIndex >= 0; labelIndex--) {
                if ((arr[labelIndex].flags & 1) != 0) {
                  signalLabels.add(arr[labelIndex]);
                } else {
                  unknownTagLabels.add(arr[labelIndex]);
                }
              }
            }

            // With an unbundled target, the edge gets its own edge from the segment node to the
            // target, which also carries its remaining labels. That edge is recorded in
            // attachments as this original edge's continuation past the segment node.
            if (mapping.getEdgeInfo(pendingBorder).getTargetGroup() == null) {
              Edge incomingTail = gv.reroute(cursor, pendingBorder.target, pendingBorder, false, true);
              r.attachments.put(pendingBorder, incomingTail);
              if (unknownTagLabels.size() > 0) {
                this.edgeAnnotator.set(incomingTail, unknownTagLabels.toArray(new EdgeLabelLayout[unknownTagLabels.size()]));
              }
            } else {
              // the target side is bundled too; resolved in the incoming pass
              r.pending.add(pendingBorder);
            }

            NodeView info;
            LayoutNode rank;
            if (dummyRank1 != 0 && (info = mapping.getVertexInfo(pendingBorder.target)) != null && (rank = info.getLabel()) != null) {
              int dummyRank = rank.index;
              if (lowestTarget == null || lowestTarget.index > dummyRank) {
                lowestTarget = rank;
              }
              if (highestTarget == null || highestTarget.index < dummyRank) {
                highestTarget = rank;
              }
            }

            // An edge met again in the incoming pass is not listed a second time.
            if (seenEdges.add(pendingBorder)) {
              originalEdges.add(pendingBorder);
            }
          }

          if (signalLabels.size() > 0 && sourceEdge != null) {
            this.edgeAnnotator.set(sourceEdge, signalLabels.toArray(new EdgeLabelLayout[signalLabels.size()]));
            signalLabels.clear();
          }

          // Only buckets still holding pending edges are offered to later layers, both for chain
          // continuation and for joining in the incoming pass.
          if (!r.pending.isEmpty()) {
            nodesToLowerSignalForKey.put(r.key, r);
          }

          if (dummyRank1 != 0) {
            // middle of the targets, kept within the range of the sources
            int nodeIndex;
            // Example: targets at indices 2 and 8 and sources at 6 and 7 give the middle 5, which
            // is raised to 6. With no target ranks the lowest source index is used, and with no
            // ranks at all the index is -1.
            if (lowestTarget != null) {
              nodeIndex = (lowestTarget.index + highestTarget.index) / 2;
              if (lowestSource != null) {
                if (nodeIndex < lowestSource.index) {
                  nodeIndex = lowestSource.index;
                } else if (nodeIndex > highestSource.index) {
                  nodeIndex = highestSource.index;
                }
              }
            } else if (lowestSource != null) {
              nodeIndex = lowestSource.index;
            } else {
              nodeIndex = -1;
            }

            LayoutNode d;
            // A negative index, or a null node from nodeAt, leaves the segment node without a bend
            // entry.
            if (nodeIndex >= 0 && (d = this.layerIndex.nodeAt(nodeIndex)) != null) {
              EdgeLayoutItem ped = (EdgeLayoutItem) mapping.getVertexInfo(cursor);
              ped.addBend(d);
            }
          }
        }
      }

      // --- incoming: group edges entering the lower layer by target group ---
      groupBySignal.clear();
      orderedSignalChain.clear();
      for (ListNode2 borderNode = n01.getBorder().head; borderNode != null; borderNode = borderNode.next) {
        for (Edge pendingBorder = ((Node2) borderNode.value).firstIn; pendingBorder != null; pendingBorder = pendingBorder.nextIn) {
          Object signalKeyOfNode;
          // Mirror of the outgoing filter: in-edges of the lower layer whose source's getDegree is
          // below the lower layer's index and whose target group is set.
          if (mapping.getVertexInfo(pendingBorder.source).getDegree() < n01.getIndex()
              && (signalKeyOfNode = mapping.getEdgeInfo(pendingBorder).getTargetGroup()) != null) {
            RoutingBucket r;
            if ((r = (RoutingBucket) groupBySignal.get(signalKeyOfNode)) == null) {
              groupBySignal.put(signalKeyOfNode, r = new RoutingBucket(signalKeyOfNode));
              orderedSignalChain.add(r);
            }
            r.members.add(pendingBorder);
          }
        }
      }

      if (groupBySignal.size() > 0) {
        // When an outgoing layer was inserted in this iteration, this places the incoming layer
        // between it and the lower layer.
        index++;
        Node3 nl = layout.insertNode((byte) 3, index);
        for (int bucketRank = orderedSignalChain.size() - 1; bucketRank >= 0; bucketRank--) {
          RoutingBucket r = (RoutingBucket) orderedSignalChain.get(bucketRank);
          this.incomingSegments.add(r);
          Node2 cursor = gv.addLabeled(nl, r.key);
          r.segmentNode = cursor;
          this.reverseSegmentOwners.put(cursor, r);
          RoutingBucket recognizedKey;
          // Incoming buckets of one key are only linked here; the edge between their segment nodes
          // is created later, on demand, by the backward walk when an edge bundled at both ends is
          // joined.
          if ((recognizedKey = (RoutingBucket) nodesToUpper.get(r.key)) != null) {
            recognizedKey.nextBucket = r;
            r.prevBucket = recognizedKey;
          }

          nodesToUpper.put(r.key, r);
          LayoutNode lowestSource = null;
          LayoutNode highestSource = null;
          LayoutNode lowestTarget = null;
          LayoutNode highestTarget = null;
          Edge targetEdge = null;
          singleTagLabels.clear();
          // One edge from the segment node to each distinct target is shared by the members, and
          // labels whose low three flag bits equal 2 are collected for it. Unlike the outgoing
          // pass, signalLabels is reset for every member, because here it goes onto that member's
          // own source-side edge.
          for (ListNode2 memberTail = r.members.head; memberTail != null; memberTail = memberTail.next) {
            unknownTagLabels.clear();
            signalLabels.clear();
            Edge pendingBorder = (Edge) memberTail.value;
            Node2 oldTarget = pendingBorder.target;
            if (targetEdge == null || oldTarget != targetEdge.target) {
              if (singleTagLabels.size() > 0 && targetEdge != null) {
                this.edgeAnnotator.set(targetEdge, singleTagLabels.toArray(new EdgeLabelLayout[singleTagLabels.size()]));
                singleTagLabels.clear();
              }

              targetEdge = gv.reroute(cursor, oldTarget, pendingBorder, false, true);
              NodeView info;
              LayoutNode rank;
              if (dummyRank1 != 0 && (info = mapping.getVertexInfo(oldTarget)) != null && (rank = info.getLabel()) != null) {
                int dummyRank = rank.index;
                if (lowestTarget == null || lowestTarget.index > dummyRank) {
                  lowestTarget = rank;
                }
                if (highestTarget == null || highestTarget.index < dummyRank) {
                  highestTarget = rank;
                }
              }
            }

            EdgeLabelLayout[] frArr;
            if (this.edgeAnnotator != null && (frArr = (EdgeLabelLayout[]) this.edgeLabelLayout.get(pendingBorder)) != null && frArr.length > 0) {
              for (int labelIndex = frArr.length - 1; labelIndex >= 0; labelIndex--) {
                byte flags;
                if (((flags = frArr[labelIndex].flags) & 7) == 2) {
                  singleTagLabels.add(frArr[labelIndex]);
                } else if ((flags & 1) != 0) {
                  signalLabels.add(frArr[labelIndex]);
                } else {
                  unknownTagLabels.add(frArr[labelIndex]);
                }
              }
            }

            Object sourceKey = mapping.getEdgeInfo(pendingBorder).getSourceGroup();
            RoutingBucket kin = r;
            // With an unbundled source, the edge gets its own edge into the segment node, carrying
            // its lowest-bit labels followed by its remaining ones.
            if (sourceKey == null) {
              Edge cim = gv.reroute(pendingBorder.source, kin.segmentNode, pendingBorder, true, false);
              kin.attachments.put(pendingBorder, cim);
              if (unknownTagLabels.size() > 0) {
                if (signalLabels.size() > 0) {
                  signalLabels.addAll(unknownTagLabels);
                  this.edgeAnnotator.set(cim, signalLabels.toArray(new EdgeLabelLayout[signalLabels.size()]));
                } else {
                  this.edgeAnnotator.set(cim, unknownTagLabels.toArray(new EdgeLabelLayout[unknownTagLabels.size()]));
                }
              } else if (signalLabels.size() > 0) {
                this.edgeAnnotator.set(cim, signalLabels.toArray(new EdgeLabelLayout[signalLabels.size()]));
              }
            } else {
              // the source side is bundled too: join both chains
              RoutingBucket sourceBucket = (RoutingBucket) nodesToLowerSignalForKey.get(sourceKey);
              // sourceBucket is the newest outgoing bucket of the source group, which holds this
              // edge in its pending set. The walk steps back through earlier incoming buckets of
              // the target group while their segment node's getDegree exceeds the source bucket's,
              // creating any missing link between neighbours by moving this edge. kin ends at the
              // earliest such bucket.
              int sourceLayer = mapping.getVertexInfo(sourceBucket.segmentNode).getDegree();
              for (; kin.prevBucket != null && mapping.getVertexInfo(kin.prevBucket.segmentNode).getDegree() > sourceLayer; kin = kin.prevBucket) {
                if (kin.endEdge == null) {
                  kin.endEdge = kin.prevBucket.startEdge = gv.moveEdge(kin.prevBucket.segmentNode, kin.segmentNode, pendingBorder);
                }
              }

              Edge cim;
              // The link from the source segment node to kin is shared by the edges joined between
              // these two groups. An existing link is reused, and this edge's remaining labels are
              // merged with those already on it.
              if ((cim = sourceBucket.segmentNode.edgeTo(kin.segmentNode)) == null) {
                cim = gv.moveEdge(sourceBucket.segmentNode, kin.segmentNode, pendingBorder);
                if (unknownTagLabels.size() > 0) {
                  this.edgeAnnotator.set(cim, unknownTagLabels.toArray(new EdgeLabelLayout[unknownTagLabels.size()]));
                }
              } else if (unknownTagLabels.size() > 0) {
                EdgeLabelLayout[] existingLabels;
                if ((existingLabels = (EdgeLabelLayout[]) this.edgeAnnotator.get(cim)) != null) {
                  for (int labelIndex = existingLabels.length - 1; labelIndex >= 0; labelIndex--) {
                    unknownTagLabels.add(existingLabels[labelIndex]);
                  }
                }

                this.edgeAnnotator.set(cim, unknownTagLabels.toArray(new EdgeLabelLayout[unknownTagLabels.size()]));
              }

              // Both buckets record the link as this edge's continuation, which the commit walks
              // follow. Removing the edge from pending, and dropping the key once empty, keeps
              // later layers from continuing a finished chain.
              sourceBucket.attachments.put(pendingBorder, cim);
              kin.attachments.put(pendingBorder, cim);
              sourceBucket.pending.remove(pendingBorder);
              if (sourceBucket.pending.isEmpty()) {
                nodesToLowerSignalForKey.remove(sourceKey);
              }
            }

            NodeView info;
            LayoutNode rank;
            if (dummyRank1 != 0 && (info = mapping.getVertexInfo(pendingBorder.source)) != null && (rank = info.getLabel()) != null) {
              int dummyRank = rank.index;
              if (lowestSource == null || lowestSource.index > dummyRank) {
                lowestSource = rank;
              }
              if (highestSource == null || highestSource.index < dummyRank) {
                highestSource = rank;
              }
            }

            if (seenEdges.add(pendingBorder)) {
              originalEdges.add(pendingBorder);
            }
          }

          if (singleTagLabels.size() > 0 && targetEdge != null) {
            this.edgeAnnotator.set(targetEdge, singleTagLabels.toArray(new EdgeLabelLayout[singleTagLabels.size()]));
            singleTagLabels.clear();
          }

          if (dummyRank1 != 0) {
            // middle of the sources, kept within the range of the targets
            int nodeIndex;
            if (lowestSource != null) {
              // Example: sources at 1 and 4 and targets at 5 and 9 give the middle 2, which is
              // raised to 5.
              nodeIndex = (lowestSource.index + highestSource.index) / 2;
              if (lowestTarget != null) {
                if (nodeIndex < lowestTarget.index) {
                  nodeIndex = lowestTarget.index;
                } else if (nodeIndex > highestTarget.index) {
                  nodeIndex = highestTarget.index;
                }
              }
            } else if (lowestTarget != null) {
              nodeIndex = lowestTarget.index;
            } else {
              nodeIndex = -1;
            }

            LayoutNode layerNode;
            if (nodeIndex >= 0 && (layerNode = this.layerIndex.nodeAt(nodeIndex)) != null) {
              EdgeLayoutItem segmentItem = (EdgeLayoutItem) mapping.getVertexInfo(cursor);
              segmentItem.addBend(layerNode);
            }
          }
        }
      }
    }

    // Remove all original edges
    for (int edgeIndex = originalEdges.size() - 1; edgeIndex >= 0; edgeIndex--) {
      // The originals stay in the graph through both passes, which find them through layer
      // in-edges and read their ends, groups and labels; each one is removed here once.
      graph.removeEdge((Edge) originalEdges.get(edgeIndex));
    }
  }

  /**
   * Returns the edge that continues the outgoing chain of {@code incoming}
   * behind the segment node {@code node}, or null when the chain ends there.
   */
  private Edge findAdjacentEndpoint(Node2 node, Edge incoming) {
    // Reaching the edge's own target, or a node that is not an outgoing segment node, ends the
    // chain. Otherwise the edge's own attachment is preferred, with the bucket's startEdge as
    // fallback, the same rule the forward walk in commitRouting applies.
    if (node == incoming.target) {
      return null;
    } else {
      RoutingBucket segmentBucket;
      if ((segmentBucket = (RoutingBucket) segmentOwners.get(node)) == null) {
        return null;
      } else {
        Edge exit;
        if ((exit = (Edge) segmentBucket.attachments.get(incoming)) == null) {
          exit = segmentBucket.startEdge;
        }

        return exit;
      }
    }
  }

  /**
   * Returns the edge that continues the incoming chain of {@code edge} before
   * the segment node {@code node}, or null when the chain ends there or enters
   * an outgoing segment node.
   */
  private Edge findAdjacentStartpoint(Node2 node, Edge edge) {
    // Mirror of findAdjacentEndpoint over incoming buckets, with endEdge as the fallback. A result
    // that starts at an outgoing segment node counts as the end, because that part of the path
    // belongs to the outgoing chain.
    if (node == edge.source) {
      return null;
    } else {
      RoutingBucket bucket;
      if ((bucket = (RoutingBucket) this.reverseSegmentOwners.get(node)) == null) {
        return null;
      } else {
        Edge exit;
        if ((exit = (Edge) bucket.attachments.get(edge)) == null) {
          exit = bucket.endEdge;
        }

        if (exit != null && this.segmentOwners.containsKey(exit.source)) {
          exit = null;
        }

        return exit;
      }
    }
  }

  /**
   * Puts the original edges back into the graph and gives each of them the
   * points of the chain of segment edges it was routed through, then removes
   * the segment nodes.
   */
  public final void commitRouting(LayoutGraph graph) {
    // --- outgoing: walk each chain from the source towards the target ---
    for (ListNode2 segmentCell = this.outgoingSegments.head; segmentCell != null; segmentCell = segmentCell.next) {
      RoutingBucket outgoingSegment = (RoutingBucket) segmentCell.value;
      for (ListNode2 outgoingMembers = outgoingSegment.members.head; outgoingMembers != null; outgoingMembers = outgoingMembers.next) {
        Edge outgoingClusterItem = (Edge) outgoingMembers.value;
        BendList portSide1;
        // Only the first pass to meet an edge reinserts it and clears its points. An edge bundled
        // at both ends is met here first, and the incoming pass then appends the rest of its path,
        // so this loop must run before the incoming one.
        if (!graph.containsEdge(outgoingClusterItem)) {
          graph.reinsertEdge(outgoingClusterItem);
          (portSide1 = graph.getLayout(outgoingClusterItem)).clearPoints();
        } else {
          portSide1 = graph.getLayout(outgoingClusterItem);
        }

        Edge attEdge;
        // The walk starts at the edge from the original source into this bucket's segment node. At
        // each chain edge, an end that coincides with the original's end sets that port point;
        // otherwise the absolute end point is added as a bend, so the path keeps its ports and
        // gains a bend at every segment node.
        for (Edge otherSegmentStart = outgoingSegment.segmentNode.edgeFrom(outgoingClusterItem.source); otherSegmentStart != null; otherSegmentStart = attEdge) {
          BendList cor1 = graph.getLayout(otherSegmentStart);
          Point inBend;
          if (otherSegmentStart.source == outgoingClusterItem.source) {
            portSide1.setSourcePoint(cor1.getSourcePoint());
          } else {
            inBend = graph.getSourcePointAbs(otherSegmentStart);
            portSide1.addPoint(inBend.x, inBend.y);
          }

          for (int outgoingChainEnd = 0; outgoingChainEnd < cor1.pointCount(); outgoingChainEnd++) {
            inBend = cor1.getPoint(outgoingChainEnd);
            portSide1.addPoint(inBend.x, inBend.y);
          }

          if (otherSegmentStart.target == outgoingClusterItem.target) {
            portSide1.setTargetPoint(cor1.getTargetPoint());
          } else {
            inBend = graph.getTargetPointAbs(otherSegmentStart);
            portSide1.addPoint(inBend.x, inBend.y);
          }

          // The walk continues only through outgoing segment nodes, preferring this edge's
          // attachment over the shared startEdge. It stops at the original target or at an
          // incoming segment node, where the incoming pass takes over.
          attEdge = null;
          if (otherSegmentStart.target != outgoingClusterItem.target) {
            RoutingBucket otherSegment;
            if ((otherSegment = (RoutingBucket) this.segmentOwners.get(otherSegmentStart.target)) != null) {
              if ((attEdge = (Edge) otherSegment.attachments.get(outgoingClusterItem)) == null) {
                attEdge = otherSegment.startEdge;
              }
            }
          }
        }
      }
    }

    // --- incoming: walk each chain backwards, collect points, add them in forward order ---
    List pendingPoints = new ArrayList<>(50);
    for (ListNode2 segmentCell = this.incomingSegments.head; segmentCell != null; segmentCell = segmentCell.next) {
      RoutingBucket inputSegment = (RoutingBucket) segmentCell.value;
      for (ListNode2 cc = inputSegment.members.head; cc != null; cc = cc.next) {
        Edge outgoingClusterItem = (Edge) cc.value;
        BendList portSide2;
        if (!graph.containsEdge(outgoingClusterItem)) {
          graph.reinsertEdge(outgoingClusterItem);
          (portSide2 = graph.getLayout(outgoingClusterItem)).clearPoints();
        } else {
          portSide2 = graph.getLayout(outgoingClusterItem);
        }

        // The walk starts at the edge from this bucket's segment node into the original target.
        Edge otherSegmentStart = inputSegment.segmentNode.edgeTo(outgoingClusterItem.target);
        pendingPoints.clear();
        Edge attEdge;
        for (; otherSegmentStart != null; otherSegmentStart = attEdge) {
          BendList cor2 = graph.getLayout(otherSegmentStart);
          if (otherSegmentStart.target == outgoingClusterItem.target) {
            portSide2.setTargetPoint(cor2.getTargetPoint());
          } else {
            pendingPoints.add(graph.getTargetPointAbs(otherSegmentStart));
          }

          for (int pendingBendCount = cor2.pointCount() - 1; pendingBendCount >= 0; pendingBendCount--) {
            pendingPoints.add(cor2.getPoint(pendingBendCount));
          }

          if (otherSegmentStart.source == outgoingClusterItem.source) {
            portSide2.setSourcePoint(cor2.getSourcePoint());
          } else {
            pendingPoints.add(graph.getSourcePointAbs(otherSegmentStart));
          }

          attEdge = null;
          if (otherSegmentStart.source != outgoingClusterItem.source) {
            RoutingBucket otherSegment2;
            if ((otherSegment2 = (RoutingBucket) this.reverseSegmentOwners.get(otherSegmentStart.source)) != null) {
              if ((attEdge = (Edge) otherSegment2.attachments.get(outgoingClusterItem)) == null) {
                attEdge = otherSegment2.endEdge;
              }
              // An edge leaving an outgoing segment node ends the walk, since the outgoing pass
              // already added the points up to that node.
              if (attEdge != null && this.segmentOwners.containsKey(attEdge.source)) {
                attEdge = null;
              }
            }
          }
        }

        for (int pendingBendCount = pendingPoints.size() - 1; pendingBendCount >= 0; pendingBendCount--) {
          Point inBend = (Point) pendingPoints.get(pendingBendCount);
          portSide2.addPoint(inBend.x, inBend.y);
        }
      }
    }

    // Destroy all segment nodes
    for (ListNode2 segmentCell = this.outgoingSegments.head; segmentCell != null; segmentCell = segmentCell.next) {
      // Segment nodes are removed only after every path is copied, because the walks read their
      // edges; the containsNode check skips nodes no longer in the graph.
      Node2 outgoingChainEnd = ((RoutingBucket) segmentCell.value).segmentNode;
      if (graph.containsNode(outgoingChainEnd)) {
        graph.removeNode(outgoingChainEnd);
      }
    }

    for (ListNode2 segmentCell = this.incomingSegments.head; segmentCell != null; segmentCell = segmentCell.next) {
      Node2 incomingChainEnd = ((RoutingBucket) segmentCell.value).segmentNode;
      if (graph.containsNode(incomingChainEnd)) {
        graph.removeNode(incomingChainEnd);
      }
    }
  }

  public final void release(LayoutGraph g) {
    // Disposes the label map created by routeEdgeSegments and nulls the shared lists and maps, so
    // this belongs after commitRouting, which reads them.
    if (this.edgeLabelLayout != null) {
      this.edgeLabelLayout.release();
      g.disposeEdgeMap(this.edgeAnnotator);
      this.edgeAnnotator = null;
      this.edgeLabelLayout = null;
    }

    this.segmentOwners =
      this.reverseSegmentOwners = null;
    this.outgoingSegments = this.incomingSegments = null;
  }
}
