/*
 * Builds edge comparators for a layered layout from per-node and per-edge arrays. fromGraph walks
 * every layer to fill them: each node's layer number and place in it, and for each edge end a
 * constraint state (1, -1, 0, or -2 for none), plus spaced positions for strict constraints.
 * fromArrays wraps the arrays in key comparators, and the make methods combine those keys into
 * edge comparators for the outgoing or incoming side. The shown key comparators keep the arrays
 * they are given, so arrays stay shared with every comparator built here.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

final class OrderingFactory {
  /**
   * Values written into the state arrays; UNSET marks an edge end with no enabled constraint.
   */
  public static final byte UNSET = -2;
  public static final byte DECREASING = -1;
  public static final byte NEUTRAL = 0;
  public static final byte INCREASING = 1;
  /**
   * As built by fromArrays, primaryKey ranks nodes by layer index and secondaryKey by position in
   * layer. tertiaryKey and quinaryKey are source state and position, and quaternaryKey and
   * senaryKey are target state and position.
   */
  private final Comparator primaryKey;
  private final Comparator secondaryKey;
  private final Comparator tertiaryKey;
  private final Comparator quaternaryKey;
  private final Comparator quinaryKey;
  private final Comparator senaryKey;
  /**
   * Node-indexed layer indices; the order comparators treat a negative entry as a flag.
   */
  private final int[] rankIndex;
  public static final byte KIND_NONE = 0;
  public static final byte KIND_FIRST = 1;
  public static final byte KIND_SECOND = 2;
  public static final byte KIND_THIRD = 3;
  public static final byte MODE_NONE = 0;
  public static final byte MODE_FIRST = 1;
  public static final byte MODE_THIRD = 3;

  /**
   * stateMode picks the comparator for both state arrays: 0 ZeroFill, 2 UnsetLast, 3 SkipUnset,
   * and 1 or any other value EdgeState. positionMode 1 picks PositiveFirst, 3 PositiveRank, and
   * any other value, including 0, PositiveLast. layerIndices serves as both the rank array and the
   * primary key.
   */
  public static OrderingFactory fromArrays(int[] layerIndices, int[] layerPositions, byte[] sourceStates,
                                           int[] sourcePositions, byte[] targetStates, int[] targetPositions,
                                           byte stateMode, byte positionMode) {
    Comparator sourceStateOrder;
    Comparator targetStateOrder;
    switch (stateMode) {
      case 0:
        sourceStateOrder = new ZeroFillComparator(sourceStates);
        targetStateOrder = new ZeroFillComparator(targetStates);
        break;
      case 1:
      default:
        sourceStateOrder = new EdgeStateComparator(sourceStates);
        targetStateOrder = new EdgeStateComparator(targetStates);
        break;
      case 2:
        sourceStateOrder = new UnsetLastComparator(sourceStates);
        targetStateOrder = new UnsetLastComparator(targetStates);
        break;
      case 3:
        sourceStateOrder = new SkipUnsetComparator(sourceStates);
        targetStateOrder = new SkipUnsetComparator(targetStates);
    }

    Comparator sourcePositionOrder;
    Comparator targetPositionOrder;
    switch (positionMode) {
      case 1:
        sourcePositionOrder = new PositiveFirstComparator(sourcePositions);
        targetPositionOrder = new PositiveFirstComparator(targetPositions);
        break;
      case 2:
      default:
        sourcePositionOrder = new PositiveLastComparator(sourcePositions);
        targetPositionOrder = new PositiveLastComparator(targetPositions);
        break;
      case 3:
        sourcePositionOrder = new PositiveRankComparator(sourcePositions);
        targetPositionOrder = new PositiveRankComparator(targetPositions);
    }

    // The constructor takes quinary before quaternary, so source position lands in quinaryKey and
    // target state in quaternaryKey.
    return new OrderingFactory(layerIndices, new RankIndexComparator(layerIndices),
                               new PlainRankComparator(layerPositions), sourceStateOrder,
                               sourcePositionOrder, targetStateOrder, targetPositionOrder);
  }

  /**
   * layerIndices and layerPositions must be non-null and sized by node index. The four edge arrays
   * may be null and are then allocated at edge count here; callers that pass null get no reference
   * to the new arrays.
   */
  public static OrderingFactory fromGraph(
      LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, int[] layerIndices,
      int[] layerPositions, byte[] sourceStates, int[] sourcePositions, byte[] targetStates,
      int[] targetPositions) {
    // Scratch array reused for sorting each node's edge groups; the edge count bounds every group.
    Edge[] edgeBuffer = new Edge[graph.edges.count];
    ArrayList<Edge> increasing = new ArrayList<>(31);
    ArrayList<Edge> decreasing = new ArrayList<>(31);
    ArrayList<Edge> neutral = new ArrayList<>(31);
    BoundComparator sourceNeutralOrder = new BoundComparator(graph, true, true);
    BoundComparator sourceSideOrder = new BoundComparator(graph, true, false);
    BoundComparator targetNeutralOrder = new BoundComparator(graph, false, true);
    BoundComparator targetSideOrder = new BoundComparator(graph, false, false);
    if (null == sourceStates) {
      sourceStates = new byte[graph.edges.count];
    }

    // States are always reset to UNSET, even in caller arrays. Position arrays are left as given,
    // so edges without a strict constraint keep earlier values (zero in a fresh array).
    Arrays.fill(sourceStates, (byte)-2);
    if (null == sourcePositions) {
      sourcePositions = new int[graph.edges.count];
    }

    if (null == targetStates) {
      targetStates = new byte[graph.edges.count];
    }

    Arrays.fill(targetStates, (byte)-2);
    if (null == targetPositions) {
      targetPositions = new int[graph.edges.count];
    }

    // position counts nodes in the layer's border list order and is what layerPositions records.
    for (int layerNumber = 0; layerNumber < layers.size(); ++layerNumber) {
      Node3 layer = layers.getNode(layerNumber);
      int position = 0;

      for (ListNode2 cell = layer.getBorder().head; cell != null;
           cell = cell.next) {
        Node2 node = (Node2)cell.value;
        int nodeIndex = node.getIndex();
        layerIndices[nodeIndex] = layerNumber;
        layerPositions[nodeIndex] = position;
        increasing.clear();
        decreasing.clear();
        neutral.clear();
        // Positions assigned for this node's edges are multiples of degree + 1.
        int step = node.getDegree() + 1;

        Edge edge;
        Constraint constraint;
        int edgeIndex;
        // Every out edge gets a state; only strict constraints also join a group that receives
        // positions below.
        for (edge = node.firstOut; edge != null;
             edge = edge.nextOut) {
          edgeIndex = edge.index();
          if ((constraint
               = mapper.getEdgeInfo(edge).getSourceConstraint()) != null
              && !constraint.isDisabled()) {
            if (null != constraint) {
              if (!constraint.strict) {
                if (constraint.isIncreasing()) {
                  sourceStates[edgeIndex] = 1;
                } else if (constraint.isDecreasing()) {
                  sourceStates[edgeIndex] = -1;
                } else {
                  sourceStates[edgeIndex] = 0;
                }
              } else if (constraint.isIncreasing()) {
                sourceStates[edgeIndex] = 1;
                increasing.add(edge);
              } else if (constraint.isDecreasing()) {
                sourceStates[edgeIndex] = -1;
                decreasing.add(edge);
              } else {
                sourceStates[edgeIndex] = 0;
                neutral.add(edge);
              }
            }
          } else {
            sourceStates[edgeIndex] = -2;
          }
        }

        // strict edges get positions that step up whenever the port coordinate changes
        int rank;
        Edge current;
        double lastCoordinate;
        double coordinate;
        if (increasing.size() > 0) {
          increasing.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, increasing.size(), sourceSideOrder);
          rank = 0;
          // Sentinel below any ordinary coordinate, so the first edge opens the first rank.
          lastCoordinate = -1.7976931348623157E308D;

          // Consecutive sorted edges with the same secondary coordinate share a rank; e.g. step 4
          // and coordinates 10, 10, 20 give 4, 4, 8.
          for (int j = 0; j < increasing.size(); ++j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getSourcePoint(current).secondary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            sourcePositions[current.index()] = rank;
          }
        }

        if (decreasing.size() > 0) {
          decreasing.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, decreasing.size(), sourceSideOrder);
          rank = 0;
          lastCoordinate = -1.7976931348623157E308D;

          // Decreasing edges are numbered from the end of the sorted range, so the last edge gets
          // the smallest rank.
          for (int j = decreasing.size() - 1; j >= 0; --j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getSourcePoint(current).secondary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            sourcePositions[current.index()] = rank;
          }
        }

        if (neutral.size() > 0) {
          neutral.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, neutral.size(), sourceNeutralOrder);
          rank = 0;
          lastCoordinate = -1.7976931348623157E308D;

          // Neutral groups use the primary coordinate instead of the secondary one and are also
          // numbered from the end.
          for (int j = neutral.size() - 1; j >= 0; --j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getSourcePoint(current).primary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            sourcePositions[current.index()] = rank;
          }
        }

        // Cleared so target-side grouping starts empty.
        increasing.clear();
        decreasing.clear();
        neutral.clear();

        // In edges are walked backwards from lastIn, so the groups fill in reverse chain order
        // before sorting.
        for (edge = node.lastIn; edge != null;
             edge = edge.prevIn) {
          edgeIndex = edge.index();
          if ((constraint
               = mapper.getEdgeInfo(edge).getTargetConstraint())
              == null
              || constraint.isDisabled()) {
            targetStates[edgeIndex] = -2;
          } else if (null != constraint) {
            if (!constraint.strict) {
              if (constraint.isIncreasing()) {
                targetStates[edgeIndex] = 1;
              } else if (constraint.isDecreasing()) {
                targetStates[edgeIndex] = -1;
              } else {
                targetStates[edgeIndex] = 0;
              }
            } else if (constraint.isIncreasing()) {
              targetStates[edgeIndex] = 1;
              increasing.add(edge);
            } else if (constraint.isDecreasing()) {
              targetStates[edgeIndex] = -1;
              decreasing.add(edge);
            } else {
              targetStates[edgeIndex] = 0;
              neutral.add(edge);
            }
          }
        }

        int j;
        if (increasing.size() > 0) {
          increasing.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, increasing.size(), targetSideOrder);
          rank = 0;
          lastCoordinate = -1.7976931348623157E308D;

          // On the target side the directions swap: increasing is numbered from the end and
          // decreasing from the start.
          for (j = increasing.size() - 1; j >= 0; --j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getTargetPoint(current).secondary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            targetPositions[current.index()] = rank;
          }
        }

        if (decreasing.size() > 0) {
          decreasing.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, decreasing.size(), targetSideOrder);
          rank = 0;
          lastCoordinate = -1.7976931348623157E308D;

          for (j = 0; j < decreasing.size(); ++j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getTargetPoint(current).secondary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            targetPositions[current.index()] = rank;
          }
        }

        if (neutral.size() > 0) {
          neutral.toArray(edgeBuffer);
          Comparisons.sort(edgeBuffer, 0, neutral.size(), targetNeutralOrder);
          rank = 0;
          lastCoordinate = -1.7976931348623157E308D;

          for (j = neutral.size() - 1; j >= 0; --j) {
            current = edgeBuffer[j];
            if ((coordinate = graph.getTargetPoint(current).primary) != lastCoordinate) {
              lastCoordinate = coordinate;
              rank += step;
            }

            targetPositions[current.index()] = rank;
          }
        }

        // Advances only after both sides of the node are done.
        ++position;
      }
    }

    // stateMode 1 selects EdgeStateComparator, and positionMode 0 falls to the default branch,
    // which selects PositiveLastComparator.
    return fromArrays(layerIndices, layerPositions, sourceStates, sourcePositions, targetStates,
                      targetPositions, (byte)1, (byte)0);
  }

  /**
   * Takes keys in natural order and swaps quaternary and quinary into the constructor's parameter
   * order.
   */
  private static OrderingFactory create(int[] rankIndex, Comparator primaryKey, Comparator secondaryKey,
                                        Comparator tertiaryKey, Comparator quaternaryKey, Comparator quinaryKey,
                                        Comparator senaryKey) {
    return new OrderingFactory(rankIndex, primaryKey, secondaryKey, tertiaryKey, quinaryKey, quaternaryKey,
                               senaryKey);
  }

  private OrderingFactory(int[] rankIndex, Comparator primaryKey, Comparator secondaryKey,
                          Comparator tertiaryKey, Comparator quinaryKey, Comparator quaternaryKey,
                          Comparator senaryKey) {
    super();
    this.primaryKey = primaryKey;
    this.rankIndex = rankIndex;
    this.secondaryKey = secondaryKey;
    this.tertiaryKey = tertiaryKey;
    this.quaternaryKey = quaternaryKey;
    this.quinaryKey = quinaryKey;
    this.senaryKey = senaryKey;
  }

  /**
   * Outgoing comparators get the source-side state and position keys, and incoming ones the
   * target-side keys; both also get the in-layer position key.
   */
  public final Comparator makeOrderByPrimary(boolean outgoing) {
    return outgoing
               ? new PairComparator(
                   this.rankIndex, this.secondaryKey,
                   this.tertiaryKey, this.quinaryKey)
               : new OrderedPairComparator(
                     this.rankIndex, this.secondaryKey,
                     this.quaternaryKey, this.senaryKey);
  }

  /**
   * Passes all six keys; the incoming variant lists the target-side pair before the source-side
   * pair.
   */
  public final Comparator makeOrderBySecondary(boolean outgoing) {
    return outgoing ? new ChainedNodeComparator(
                          this.rankIndex, this.primaryKey,
                          this.secondaryKey, this.tertiaryKey,
                          this.quinaryKey, this.quaternaryKey,
                          this.senaryKey)
                    : new MirroredChainComparator(
                          this.rankIndex, this.primaryKey,
                          this.secondaryKey, this.quaternaryKey,
                          this.senaryKey, this.tertiaryKey,
                          this.quinaryKey);
  }

  /**
   * orderComparator, swapComparator and getComparator only delegate to the primary, secondary and
   * tertiary builders.
   */
  public final Comparator orderComparator(boolean outgoing) {
    return makeOrderByPrimary(outgoing);
  }

  public final Comparator swapComparator(boolean outgoing) {
    return makeOrderBySecondary(outgoing);
  }

  public final Comparator getComparator(boolean outgoing) {
    return makeOrderByTertiary(outgoing);
  }

  /**
   * Both variants get rankIndex as ranks, primaryKey as firstOrder and in-layer position as
   * secondOrder. For outgoing edges, thirdOrder and fourthOrder are the source state and position,
   * and fifthOrder and fallback the target ones; incoming edges swap these pairs.
   */
  public final Comparator makeOrderByTertiary(boolean outgoing) {
    if (outgoing) {
      return new OutgoingOrderComparator(
          this.rankIndex, this.primaryKey, this.secondaryKey,
          this.tertiaryKey, this.quinaryKey, this.quaternaryKey,
          this.senaryKey);
    }
    return new IncomingOrderComparator(
        this.rankIndex, this.primaryKey, this.secondaryKey,
        this.quaternaryKey, this.senaryKey, this.tertiaryKey,
        this.quinaryKey);
  }
}
