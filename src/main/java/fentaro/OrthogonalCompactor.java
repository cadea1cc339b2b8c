/*
 * Prepares an orthogonal representation for compaction, runs a compaction strategy over it and
 * writes the resulting grid coordinates back into the layout graph. compact first makes sure every
 * edge has a label and resets grid distances to one. When fixed node sizes are present, it
 * rewrites faces marked as split nodes (edge swaps, corner size constraints, creases) and nodes
 * with a fixed size (split edge pairs and linking ring edges with bends). It then gives the
 * labeling to a CompactionRun whose strategy depends on compactorType, multiplies the grid
 * coordinates by gridUnit and copies timings and metrics into the statistics. setLabeling and
 * setStatistics must be called before compact, because compact reads the cached layout graph and
 * writes into the statistics object.
 */
package fentaro;

public final class OrthogonalCompactor implements Compactor {

  /**
   * Chooses the strategy in compact's switch; any value other than the three constants only logs a
   * message and leaves the run's strategy unset.
   */
  public short compactorType;
  /**
   * Copied unchanged into CompactionRun.passes; the constructor starts it at 3.
   */
  public int passes;
  /**
   * Holds angles, label boxes, shapes, grid distances and constraints; compact both reads and
   * rewrites them.
   */
  private AnalysisContext labeling;
  /**
   * Cached by setLabeling from the labeling's graph, so a later change of labeling.graph is not
   * seen until setLabeling is called again.
   */
  private LayoutGraph orthoGraph;
  /* grid unit
   */
  public int gridUnit;
  // mate/twin representation of the graph
  SourceGraph embedding;
  // modifier methods for the global compactorType flag
  private void resetCompactorType() {
    // Puts back the default strategy that the constructor also selects.
    compactorType = COMPACTOR_BASIC;
  }

  private void setPasses(int passes) {
    this.passes = passes;
  }

  private int getPasses() {
    return passes;
  }

  /**
   * Forwarded to CompactionRun.compacted; it is false after construction and changes only through
   * setCompacted.
   */
  private boolean compacted;

  private void setCompacted(boolean compacted) {
    this.compacted = compacted;
  }

  private boolean isCompacted() {
    return compacted;
  }

  // Constructor
  public OrthogonalCompactor() {
    compactorType = COMPACTOR_BASIC;
    passes = 3;
    compacted = false;
  }

  private Statistics statistics;

  @Override
  public final void setLabeling(AnalysisContext labeling) {
    this.labeling = labeling;
    // Throws a NullPointerException on a null labeling, because the graph is read from it right
    // away.
    orthoGraph = this.labeling.graph.getLayoutGraph();
  }

  @Override
  public final void setGridUnit(int gridUnit) {
    this.gridUnit = gridUnit;
  }

  @Override
  public final void setStatistics(Statistics statistics) {
    this.statistics = statistics;
  }

  @Override
  public final void compact() {

    DebugLog.log(this, "------->>> Entering Compaction Phase");
    Stopwatch stopwatch = new Stopwatch();

    // add for each edge a label to the labeling
    Edge[] mainEdges = orthoGraph.edgeArray();
    // Guarantees a label for each edge before the angle and label box reads below; edges that
    // already have one are left alone.
    for (int index = 0; index < mainEdges.length; index++) {
      Edge e = mainEdges[index]; // index-th entry of the array

      if (!labeling.hasLabel(e)) {
        labeling.addLabel(e);
      }
    }

    // Marks faces that stand for split nodes; it is read only inside the fixed-size branch further
    // down.
    PropertyReader isNodeSplit = orthoGraph.getProperty("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");

    // RING PREPROCESSING

    // retrieve mate embedding
    embedding = (SourceGraph) labeling.graph;

    // set all edge grid distances to 1
    EdgeCursor gridDistanceCursor;
    // Every edge starts at distance one, so the later steps only need to raise the distances of
    // edges they build or change.
    gridDistanceCursor = labeling.graph.getLayoutGraph().edges.cursor();
    while (gridDistanceCursor.hasCurrent()) {
      labeling.setGridDistance(gridDistanceCursor.current(), 1);
      gridDistanceCursor.advance();
    }

    // normalize faces of degree two (topology attention and resizing!)
    PropertyReader nodeSize;

    // When this property is absent, all the topology and size preprocessing is skipped and only
    // the minimum distance reset runs before compaction.
    nodeSize = orthoGraph.getProperty("y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE");

    // change topology
    if (nodeSize != null) {
      FaceCursor splitFaceCursor;
      splitFaceCursor = labeling.graph.faces();
      // find all splitted vertices (faces of degree two) and swap the edges when necessary

      while (splitFaceCursor.hasCurrent()) {
        Face f = splitFaceCursor.current();

        if (isNodeSplit.getBoolean(f)) {
          EdgeCursor swapCursor;
          swapCursor = f.boundary.cursor();

          // swap if necessary: edges with angle 1 at a node of out-degree greater than two
          while (swapCursor.hasCurrent()) {
            Edge ed;
            ed = swapCursor.current();

            // A swap is needed only for an edge that turns by one unit at a source with more than
            // two out edges.
            if ((labeling.getAngle(ed) == 1) && (ed.source.outDegree > 2)) {
              Edge e1label, e0label, parallelEdge;
              // Next out edge after ed around its source, wrapping to the first one.
              e0label = getTwinNode(ed);
              LabelBox l0, l1;
              l0 = labeling.getLabelBox(e0label);
              l1 = labeling.getLabelBox(ed);

              Edge mateEdge;
              mateEdge = ed;

              // When ed's orientation differs from its neighbour's, the edge used is the twin of
              // ed's previous out edge, so both have the same orientation.
              if (labeling.getLabelBox(mateEdge).isVertical() != l0.isVertical()) {
                mateEdge = getOpposite(getMateNode(mateEdge));
              }

              // Registering comes first because nodeOf is asked for this edge on the next line.
              embedding.registerEdge(mateEdge);

              Node2 baseNode;
              baseNode = embedding.nodeOf(mateEdge);

              // The base node's edge leaving the mate edge's source and its edge entering the mate
              // edge's target become the pair whose labels are rewritten.
              parallelEdge = baseNode.findEdgeFrom(mateEdge.source);
              e1label = baseNode.findEdgeTo(mateEdge.target);

              // modify labels
              LabelBox lb = labeling.getLabelBox(mateEdge);

              // Both angles are read before any setAngle call below overwrites them.
              int a1 = labeling.getAngle(mateEdge);
              int a0 = labeling.getAngle(getOpposite(mateEdge));

              // If no mate switch happened, parallelEdge takes the next label box and e1label
              // keeps lb. Otherwise parallelEdge keeps lb and e1label takes the previous one, and
              // the saved angle moves to the matching half edge.
              if (mateEdge == ed) {
                labeling.setLabelBox(parallelEdge, lb.next());
                labeling.setLabelBox(e1label, lb);

                // update labels
                labeling.updateLabel(parallelEdge);
                labeling.updateLabel(e1label);
                // set angles
                labeling.setAngle(e1label, 1);
                labeling.setAngle(parallelEdge, 2);
                labeling.setAngle(getOpposite(parallelEdge), 3);
                labeling.setAngle(getOpposite(e1label), a0);
                labeling.setAngle(e0label, 1);
              } else {

                labeling.setLabelBox(parallelEdge, lb);
                labeling.setLabelBox(e1label, lb.previous());

                labeling.updateLabel(parallelEdge);
                labeling.updateLabel(e1label);

                // set angles
                labeling.setAngle(e1label, 1);
                labeling.setAngle(parallelEdge, a1);
                labeling.setAngle(getOpposite(parallelEdge), 3);
                labeling.setAngle(getOpposite(e1label), 1);
                labeling.setAngle(ed, 2);
              }

              // define geometric properties
              labeling.setGridDistance(parallelEdge, 1);
              labeling.setGridDistance(e1label, 1);
              labeling.setGridDistance(getOpposite(parallelEdge), 1);
              labeling.setGridDistance(getOpposite(e1label), 1);

            }
            swapCursor.advance();
          }

          // find the corners to add constraints 
          Node2[] v4 = new Node2[4];
          EdgeCursor cornerCursor;
          cornerCursor = f.boundary.cursor();
          while (cornerCursor.hasCurrent()) {
            Edge ee;
            ee = cornerCursor.current();

            if (labeling.getAngle(ee) == 1) {
              // get the label
              LabelBox gl;
              gl = labeling.getLabelBox(ee);

              v4[gl.outDegreeIndex] = ee.source;
            }

            cornerCursor.advance();
          }

          // MERGE SIZE constraints
          GridCell cell;

          // A null value means no size constraint is added for this face.
          cell = (GridCell) nodeSize.getValue(f);

          if (cell != null) {
            // calculate grid size 
            int cellWidth = (int) Math.floor((float) cell.column / gridUnit) + 1;
            int cellHeight = (int) Math.floor((float) cell.row / gridUnit) + 1;

            Constraint m1;
            // The width constraint ties corners 1 and 0, and the height constraint ties corners 2
            // and 1.
            m1 = new Constraint(v4[1], v4[0], cellWidth, 1, LabelBox.LEFT);
            labeling.addConstraint(m1);

            Constraint m2;
            m2 = new Constraint(v4[2], v4[1], cellHeight, 1, LabelBox.RIGHT);
            labeling.addConstraint(m2);
          }

        }
        splitFaceCursor.advance();

      }

      // bend creaser setup
      FaceCursor creaseFaceCursor;
      creaseFaceCursor = labeling.graph.faces();

      // find all splitted vertices (faces of degree two)
      while (creaseFaceCursor.hasCurrent()) {
        Face f = creaseFaceCursor.current();

        if (isNodeSplit.getBoolean(f)) {
          Edge e0 = null;

          EdgeCursor creaseCursor;
          creaseCursor = f.boundary.cursor();
          // The boundary size is taken before the cursor moves, so the loop makes exactly that
          // many steps starting at the first edge with angle one.
          int boundarySize = creaseCursor.size();

          // find first edge with angle one
          while ((creaseCursor.hasCurrent()) && (labeling.getAngle(creaseCursor.current()) != 1)) {
            creaseCursor.advance();
          }

          Edge e1;
          for (int step = 0; step < boundarySize; step++) {
            Edge label;
            label = creaseCursor.current();

            // e1 is the next out edge around the source of the current boundary edge.
            e1 = getTwinNode(label);

            // find opposite
            Edge op;
            // op is the twin of the edge before the current edge's twin around its source.
            op = getOpposite(getMateNode(embedding.twinEdge(label)));
            // new edge to insert
            Edge newEdge;

            LabelBox labelBox1, labelBox2;
            // A swap is tried only when op's opposite label box can be swapped with e1's label
            // box.
            labelBox1 = labeling.getLabelBox(op).getOpposite();

            labelBox2 = labeling.getLabelBox(e1);

            // check if swap is possible
            if (labelBox1.canSwap(labelBox2)) {
              // do the swap
              Face face;
              face = embedding.faceOf(op);

              // swap if degree two OR a previous swap was done
              if (((e0 == null) && (e1.target.getDegree() == 2)) || (e0 == e1)) {
                // swap if possible (also check if degree-two link exists)
                if (op.source.getDegree() == 2) {
                  // Remembered so that the next step can continue the chain; it is cleared
                  // whenever the label boxes cannot be swapped.
                  e0 = getOpposite(op);

                  // The crease edge runs from e1's target to op's source and is inserted into op's
                  // face.
                  newEdge = orthoGraph.createEdge(e1.target, op.source);

                  // insert, set up embedding and set attributes
                  embedding.registerEdge(newEdge);
                  embedding.insertEdge(face, newEdge, null, null);

                  labeling.setAngle(newEdge, 1);
                  labeling.setAngle(getOpposite(newEdge), 3);
                  labeling.setAngle(op, 1);
                  // The new edge claims one unit of angle at its source, so the next out edge
                  // gives up one unit; for example 3 becomes 2, keeping the sum at that node.
                  int s0 = labeling.getAngle(getTwinNode(newEdge));

                  labeling.setAngle(getTwinNode(newEdge), s0 - 1);

                  labeling.setLabelBox(newEdge, labeling.getLabelBox(label));
                  labeling.setLabelBox(getOpposite(newEdge), labeling.getLabelBox(getOpposite(label)));

                  labeling.setGridDistance(newEdge, 1);
                  labeling.setGridDistance(getOpposite(newEdge), 1);

                  // consistency check of shapes, face angle sums and planarity
                  EdgeCursor checkEdges;
                  // Every edge must have a shape of exactly one segment; a null or longer shape
                  // stops compaction with an exception.
                  checkEdges = labeling.graph.getLayoutGraph().edges.cursor();
                  while (checkEdges.hasCurrent()) {
                    Edge checkEdge = checkEdges.current();
                    if (labeling.getShape(checkEdge) == null) {
                      throw new RuntimeException("Null shape !");
                    }
                    if (labeling.getShape(checkEdge).length() != 1) {
                      throw new RuntimeException("non-simple shape !");
                    }
                    checkEdges.advance();
                  }

                  FaceListCursor checkFaces;
                  checkFaces = labeling.graph.faces();
                  while (checkFaces.hasCurrent()) {
                    Face checkFace = checkFaces.face();
                    int angleSum = 0;
                    int edgeCount = 0;
                    EdgeCursor boundaryCursor;
                    boundaryCursor = checkFace.boundary.cursor();
                    while (boundaryCursor.hasCurrent()) {
                      angleSum += labeling.getAngle(boundaryCursor.current());
                      edgeCount++;
                      boundaryCursor.advance();
                    }
                    // An inner face with k edges must sum to 2k - 4 and the outer face to 2k + 4;
                    // for example a rectangle with four angle-one corners sums to 4 = 2 * 4 - 4.
                    if (labeling.graph.getOuterFace() != checkFace && angleSum != 2 * edgeCount - 4) {
                      throw new RuntimeException("Inner Face ( " + checkFace + " ) has wrong angle sum (" + angleSum
                          + " != " + (2 * edgeCount - 4) + " ) !");
                    }
                    if (labeling.graph.getOuterFace() == checkFace && angleSum != 2 * edgeCount + 4) {
                      throw new RuntimeException("Outer Face ( " + checkFace + " ) has wrong angle sum (" + angleSum
                          + " != " + (2 * edgeCount + 4) + " ) !");
                    }
                    checkFaces.advance();
                  }

                  if (!labeling.graph.isPlanar()) {
                    throw new RuntimeException("Graph is not planar !");
                  }

                  // update shapes
                  labeling.update();
                }

              }
            } else {
              e0 = null;
            }
            creaseCursor.skipForward();

          }

        }
        creaseFaceCursor.advance();
      }

      // SPLITTINGS
      NodeCursor splitNodeCursor;
      splitNodeCursor = orthoGraph.nodes.cursor();
      while (splitNodeCursor.hasCurrent()) {
        Node2 node;
        node = splitNodeCursor.current();

        Size fixedSize;
        // Only nodes with a Size value take part in the splitting; the property is known to exist
        // because this code runs inside the nodeSize branch.
        fixedSize = (Size) orthoGraph.getProperty("y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE").getValue(node);

        if (fixedSize != null) {
          EdgeCursor outCursor;

          outCursor = new EdgeList(node.outEdges()).cursor();

          while (outCursor.hasCurrent()) {
            Edge e0;
            e0 = outCursor.current();

            // get attributes of old edge
            LabelBox l1;
            l1 = labeling.getLabelBox(e0);

            int ie1, ie2;
            // Angles and shape of the old edge are saved before its split pair is relabelled.
            ie1 = labeling.getAngle(e0);
            ie2 = labeling.getAngle(getOpposite(e0));

            String oldShape;
            oldShape = labeling.getShape(e0);

            Edge e1, e2;

            Node2 baseNode;
            // The twin is used when one exists, so both directions of an edge resolve to the same
            // base node.
            baseNode = embedding.nodeOf(embedding.hasTwin(e0) ? embedding.twinEdge(e0) : e0);
            /* Base edge of the split pair
             | */
            e1 = baseNode.findEdgeFrom(e0.source);
            /* mate of the split pair*/
            e2 = baseNode.findEdgeTo(e0.target);

            // The first half takes the old label box as its shape and the second half keeps the
            // old edge's shape.
            labeling.setShape(e1, l1.toString());
            labeling.updateLabel(e1);

            labeling.setShape(e2, oldShape);
            labeling.updateLabel(e2);

            // set angle
            labeling.setAngle(embedding.twinEdge(e2), ie2);
            labeling.setAngle(e1, ie1);
            labeling.setAngle(e2, 2);
            labeling.setAngle(embedding.twinEdge(e1), 2);
            labeling.setMinDist(e1, 1.0);
            labeling.setMinDist(embedding.twinEdge(e1), 1.0);
            labeling.setMinDist(e2, 1.0);
            labeling.setMinDist(embedding.twinEdge(e2), 1.0);

            double g1;
            if (l1.isHorizontal()) {
              // Half the node extent in cells; for example width 30 and gridUnit 10 give
              // floor(1.5) + 1 = 2.
              g1 = Math.floor(0.5 * fixedSize.width / (float) gridUnit) + 1;
            } else {
              g1 = Math.floor(0.5 * fixedSize.height / (float) gridUnit) + 1;
            }

            // set up labeling
            labeling.setGridDistance(e1, (int) g1);
            labeling.setGridDistance(embedding.twinEdge(e1), (int) g1);
            labeling.setGridDistance(e2, 1);
            labeling.setGridDistance(embedding.twinEdge(e2), 1);

            outCursor.advance();
          }

          // a node with a single edge gets an additional edge to a new node inside the same face
          if (node.outDegree == 1) {
            Edge firstEdge = node.firstOut;
            Face face = embedding.faceOf(firstEdge);
            LabelBox firstBox = labeling.getLabelBox(firstEdge);
            Node2 newNode = orthoGraph.createNode();
            Edge newEdge = orthoGraph.createEdge(node, newNode);
            embedding.registerEdge(newEdge);

            Edge newTwin = embedding.createTwin(newEdge);
            // The pair is inserted in the face with the edge that points to the new node first.
            if (newEdge.target.equals(newNode)) {
              face.insertPair(newEdge, newTwin);
            } else {
              face.insertPair(newTwin, newEdge);
            }
            embedding.infoOf(newEdge).face = face;
            embedding.infoOf(newTwin).face = face;

            // The node's full turn of four units is split 2 + 2 between the first edge and the
            // stub, and the leaf end of the stub turns all 4 units.
            labeling.setAngle(newEdge, 2);
            labeling.setAngle(getOpposite(newEdge), 4);
            labeling.setAngle(firstEdge, 2);
            labeling.setLabelBox(newEdge, firstBox.getOpposite());
            labeling.updateLabel(newEdge);

            int halfWidth = (int) Math.floor(0.5 * fixedSize.width / (float) gridUnit) + 1;
            int halfHeight = (int) Math.floor(0.5 * fixedSize.height / (float) gridUnit) + 1;
            // The stub length is half the node's height when the first edge is vertical and half
            // its width otherwise.
            if (firstBox.isVertical()) {
              labeling.setGridDistance(newEdge, halfHeight);
              labeling.setGridDistance(getOpposite(newEdge), halfHeight);
            } else {
              labeling.setGridDistance(newEdge, halfWidth);
              labeling.setGridDistance(getOpposite(newEdge), halfWidth);
            }
          }

          // connect the targets of consecutive edges around the node
          Edge previous = node.lastOut;
          EdgeCursor linkCursor;
          linkCursor = new EdgeList(node.outEdges()).cursor();
          while (linkCursor.hasCurrent()) {
            Edge edge;
            edge = linkCursor.current();

            LabelBox box = labeling.getLabelBox(edge);
            int angle = labeling.getAngle(edge);
            labeling.getShape(edge);
            Node2 target = edge.target;
            Node2 previousTarget = previous.target;
            Face face = embedding.faceOf(edge);
            embedding.twinEdge(previous);
            // before and after fix where the link enters the face's boundary in insertEdge.
            Edge before = getOpposite(getMateNode(getOpposite(previous)));
            Edge after = edge;
            Edge nextEdge = getTwinNode(getOpposite(edge));
            int nextAngle = labeling.getAngle(nextEdge);
            Edge previousTwin = getOpposite(previous);
            int previousTwinAngle = labeling.getAngle(previousTwin);

            Edge link = orthoGraph.createEdge(previousTarget, target);
            embedding.registerEdge(link);
            embedding.insertEdge(face, link, before, after);

            // split the new edge according to the angle at the node
            if (angle == 1) {
              Node2 linkNode;
              Edge s0 = (linkNode = embedding.nodeOf(link)).findEdgeFrom(link.source);
              Edge s1 = linkNode.findEdgeTo(link.target);
              labeling.setShape(s0, box.toString());
              labeling.updateLabel(s0);
              labeling.setShape(s1, box.next().toString());
              labeling.updateLabel(s1);
              labeling.setAngle(nextEdge, 1);
              labeling.setAngle(s0, 1);
              labeling.setAngle(getOpposite(s0), 1);
              labeling.setAngle(s1, 3);
              labeling.setAngle(getOpposite(s1), 1);
              labeling.setAngle(getOpposite(previous), 1);
              // The pieces take their lengths from the minimum distances of the neighbouring ring
              // edges.
              labeling.setGridDistance(s0, labeling.getMinDist(previous));
              labeling.setGridDistance(embedding.twinEdge(s0), labeling.getMinDist(s0));
              labeling.setGridDistance(s1, labeling.getMinDist(edge));
              labeling.setGridDistance(embedding.twinEdge(s1), labeling.getMinDist(s1));
            } else if (angle == 2) {
              EdgeList parts;
              Edge p0 = (parts = embedding.splitEdge(link, 2)).popFirst();
              Edge p1 = parts.popFirst();
              Edge p2 = parts.popFirst();
              labeling.setShape(p0, box.previous().toString());
              labeling.updateLabel(p0);
              labeling.setShape(p1, box.toString());
              labeling.updateLabel(p1);
              labeling.setShape(p2, box.next().toString());
              labeling.updateLabel(p2);
              labeling.setAngle(nextEdge, nextAngle - 1);
              labeling.setAngle(p0, previousTwinAngle - 1);
              labeling.setAngle(embedding.twinEdge(p0), 1);
              labeling.setAngle(p1, 3);
              labeling.setAngle(embedding.twinEdge(p1), 1);
              labeling.setAngle(p2, 3);
              labeling.setAngle(embedding.twinEdge(p2), 1);
              labeling.setAngle(embedding.twinEdge(previous), 1);
              // For example width 40, height 20 and gridUnit 10 give cellsX 5 and cellsY 3; a
              // horizontal box swaps them to 3 and 5, so the pieces get lengths 3 / 2 + 1 = 2,
              // then 5, then 2.
              int cellsX = (int) Math.floor(fixedSize.width / (float) gridUnit) + 1;
              int cellsY = (int) Math.floor(fixedSize.height / (float) gridUnit) + 1;
              if (box.isHorizontal()) {
                int swap = cellsX;
                cellsX = cellsY;
                cellsY = swap;
              }
              labeling.setGridDistance(p0, cellsX / 2 + 1);
              labeling.setGridDistance(embedding.twinEdge(p0), labeling.getMinDist(p0));
              labeling.setGridDistance(p1, cellsY);
              labeling.setGridDistance(embedding.twinEdge(p1), labeling.getMinDist(p1));
              labeling.setGridDistance(p2, cellsX / 2 + 1);
              labeling.setGridDistance(embedding.twinEdge(p2), labeling.getMinDist(p2));
            } else if (angle == 3) {
              EdgeList parts;
              Edge p0 = (parts = embedding.splitEdge(link, 3)).popFirst();
              Edge p1 = parts.popFirst();
              Edge p2 = parts.popFirst();
              Edge p3 = parts.popFirst();
              labeling.setShape(p0, box.getOpposite().toString());
              labeling.updateLabel(p0);
              labeling.setShape(p1, box.previous().toString());
              labeling.updateLabel(p1);
              labeling.setShape(p2, box.toString());
              labeling.updateLabel(p2);
              labeling.setLabelBox(p3, box.next());
              labeling.updateLabel(p3);
              labeling.setAngle(nextEdge, 1);
              labeling.setAngle(p0, 1);
              labeling.setAngle(embedding.twinEdge(p0), 1);
              labeling.setAngle(p1, 3);
              labeling.setAngle(embedding.twinEdge(p1), 1);
              labeling.setAngle(p2, 3);
              labeling.setAngle(embedding.twinEdge(p2), 1);
              labeling.setAngle(p3, 3);
              labeling.setAngle(embedding.twinEdge(p3), 1);
              labeling.setAngle(embedding.twinEdge(previous), 1);
              int cellsX = (int) Math.floor(fixedSize.width / (float) gridUnit) + 1;
              int cellsY = (int) Math.floor(fixedSize.height / (float) gridUnit) + 1;
              if (box.isHorizontal()) {
                int swap = cellsX;
                cellsX = cellsY;
                cellsY = swap;
              }
              // Same cell counts as above: the two end pieces get half a side plus one and the two
              // middle pieces a full side plus one, all with integer division.
              labeling.setGridDistance(p0, cellsY / 2 + 1);
              labeling.setGridDistance(embedding.twinEdge(p0), labeling.getMinDist(p0));
              labeling.setGridDistance(p1, cellsX + 1);
              labeling.setGridDistance(embedding.twinEdge(p1), labeling.getMinDist(p1));
              labeling.setGridDistance(p2, cellsY + 1);
              labeling.setGridDistance(embedding.twinEdge(p2), labeling.getMinDist(p2));
              labeling.setGridDistance(p3, cellsX / 2 + 1);
              labeling.setGridDistance(embedding.twinEdge(p3), labeling.getMinDist(p3));
            }
            // The current edge becomes the predecessor for the next link around the node.
            previous = edge;
            linkCursor.advance();
          }
        }
        splitNodeCursor.advance();
      }

    }

    // reset the minimum distance of all edges
    EdgeCursor minDistCursor;
    // Minimum distances changed during preprocessing are all put back to one before compaction
    // starts.
    minDistCursor = labeling.graph.getLayoutGraph().edges.cursor();

    while (minDistCursor.hasCurrent()) {
      labeling.setMinDist(minDistCursor.current(), 1.0);

      minDistCursor.advance();
    }

    // The reset after reading makes compactTime measure only the compaction run.
    statistics.splitTime = (int) (stopwatch.elapsed());
    stopwatch.reset();
    // ---------------------------------------------------------------------
    // compactify graph

    CompactionRun run;
    run = new CompactionRun();

    // set some parameters
    run.passes = passes;

    switch (compactorType) {
      case COMPACTOR_BASIC:
        run.strategy = new LinearCompaction();
        run.helper = new CompactionHelper();
        break;
      case COMPACTOR_NODE_SWAP:
        run.strategy = new FlowCompaction();
        run.helper = new CompactionHelper();
        break;
      case COMPACTOR_ADVANCED:
        run.strategy = new SweepLineCompaction();
        run.helper = new CompactionHelper();
        break;
      // An unknown type is only logged; the run still executes with its strategy unset.
      default:
        DebugLog.log("Unknown Compactor !");
        break;
    }

    NodeMap skeletonCoordinates;
    // run.run fills this map with a grid Point per node, which the scaling loop reads back.
    skeletonCoordinates = orthoGraph.createNodeMap();

    run.labeling = labeling;
    run.compacted = compacted;

    run.run(skeletonCoordinates);

    statistics.compactTime = (int) (stopwatch.elapsed());
    stopwatch.reset();
    // -------------------------------------------------------
    // (3) scale up coordinates
    // -------------------------------------------------------
    int gridX;
    int gridY;

    gridX = gridUnit;
    gridY = gridUnit;

    NodeCursor scaleCursor;
    scaleCursor = orthoGraph.nodes.cursor();

    while (scaleCursor.hasCurrent()) {
      Node2 node;
      node = scaleCursor.current();

      Point pointValue;
      pointValue = (Point) skeletonCoordinates.getValue(node);

      Point scaled;
      // Grid to layout units; for example grid point (3, 2) with gridUnit 10 becomes (30, 20).
      scaled = new Point(pointValue.x * gridX, pointValue.y * gridY);

      orthoGraph.setNodeLocation(node, scaled.x, scaled.y);

      skeletonCoordinates.setValue(node, scaled);

      scaleCursor.advance();
    }

    // apply the scaled coordinates
    orthoGraph.applyLocations(skeletonCoordinates);

    // Result metrics are copied from the run after scaling, so they are the values the run itself
    // reported.
    statistics.width = run.width;
    statistics.height = run.height;
    statistics.area = run.area;
    statistics.edgeLength = run.edgeLength;
  }

  // next out edge of the source node, falling back to its first out edge
  private static Edge getTwinNode(Edge edge) {
    Edge next;

    next = edge.nextOut;
    if (next == null) {
      return edge.source.firstOut;
    }

    return next;
  }

  // neighbouring edge at the source node, falling back to its last edge
  private static Edge getMateNode(Edge edge) {
    Edge prev;

    prev = edge.prevOut;
    if (prev == null) {
      return edge.source.lastOut;
    }

    return prev;
  }

  // twin edge in the embedding
  private Edge getOpposite(Edge edge) {
    return embedding.twinEdge(edge);
  }

  /**
   * Debug helpers print edges, faces and nodes with their angles, shapes and minimum distances.
   */
  private void logEdgeLabeled(Edge edge, String str) {
    DebugLog.print(str + ' ');
    logEdge(edge);
  }

  private void logEdge(Edge edge) {
    DebugLog.log(
       edge + " angle=" + labeling.getAngle(edge) + " shape=" + labeling.getShape(edge) + " minDist=" + labeling.getMinDist(edge));
  }

  private void logFace(Face face) {
    DebugLog.log(">>>face size=" + face.boundary.cursor().size());
    EdgeCursor boundaryCursor;
    boundaryCursor = face.boundary.cursor();

    while (boundaryCursor.hasCurrent()) {
      logEdge(boundaryCursor.current());

      boundaryCursor.advance();
    }

    DebugLog.log("<<<face");
  }

  private void logNodeLabeled(Node2 node, String str) {
    DebugLog.print(str + ' ');
    logNode(node);

  }

  /**
   * Logs each out edge and the total of their angles at the node, for checking angle sums by hand.
   */
  private void logNode(Node2 node) {

    DebugLog.log(">>>node " + node + " outDeg=" + node.outDegree);

    int angleSum = 0;

    EdgeCursor outCursor;
    outCursor = node.outEdges();

    while (outCursor.hasCurrent()) {
      logEdge(outCursor.current());

      angleSum += labeling.getAngle(outCursor.current());

      outCursor.advance();
    }

    DebugLog.log("<<<node " + node + " angleSum=" + angleSum);
  }

  /**
   * Values read by compactorType's switch: basic uses LinearCompaction, node swap uses
   * FlowCompaction and advanced uses SweepLineCompaction.
   */
  static final public short COMPACTOR_BASIC = 0;
  static final public short COMPACTOR_NODE_SWAP = 1;
  static final public short COMPACTOR_ADVANCED = 2;
}
