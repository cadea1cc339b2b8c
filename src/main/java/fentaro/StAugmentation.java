/*
 * Turns a planar embedding with per-half-edge directions into an st-graph by inserting edges until
 * every face has one source and one sink. augment runs the steps in order: connectivity check,
 * classifyFaces to pick the outer face from angle counts, a work list of faces that saturateFace
 * splits at each LSS angle pattern, augmentOuterFace to split the outer face at each LSL pattern,
 * findGlobalSourceSink, then checkPreconditions. Each new edge is created on embedding, registered
 * and split into faces through graph, and written into orientation (direction plus first and last
 * edge at its ends), so later angle tests see it. The getters only answer after augment has set
 * assigned.
 */
package fentaro;

import java.util.ArrayList;

public final class StAugmentation {
    /**
     * Face-aware view of the embedding: faces, the outer face, edge reversal and face splitting
     * all go through it, while new edges are created on embedding.
     */
    private Flags2 graph;

    private Graph embedding;

    /**
     * Forward halves of every edge inserted by saturateFace or augmentOuterFace, in insertion
     * order; reverse halves are not stored here.
     */
    private EdgeList addedEdges;

    /**
     * Set only near the end of augment, after findGlobalSourceSink, and before checkPreconditions
     * runs.
     */
    private boolean assigned;

    /**
     * Holds a direction for each half-edge and the first and last edge at each node; the L/S angle
     * tests read the first and last edges, so every insertion must update them.
     */
    private EdgeRotation orientation;

    /**
     * Written by augmentOuterFace when it inserts an edge and again by findGlobalSourceSink; if
     * both stay null, checkPreconditions throws.
     */
    private Node2 globalSource = null;
    private Node2 globalSink = null;

    /**
     * Node labels stored in the per-pass node map of augmentOuterFace.
     */
    public static final int SOURCE = 0;
    public static final int INTERNAL = 1;
    public static final int SINK = 2;

    /**
     * Every inserted edge gets DIRECTION_IN on its forward half and DIRECTION_BOTH on its reverse;
     * the node tests in this class count only IN and BOTH, and DIRECTION_OUT is never compared
     * against.
     */
    public static final int DIRECTION_IN = 1;
    public static final int DIRECTION_OUT = 0;
    public static final int DIRECTION_BOTH = 2;

    /**
     * Only stores references; nothing is computed until augment runs.
     */
    private StAugmentation(final Flags2 graph,
            final EdgeRotation orientation) {
        this.orientation = orientation;
        this.graph = graph;

        this.embedding = graph.getGraph();
        this.addedEdges = new EdgeList();
        this.assigned = false;
    }

    /**
     * Throws until augment has completed, like the other two getters.
     */
    private EdgeList getAddedEdges() {
        if (this.assigned) {
            return this.addedEdges;
        } else {
            throw new RuntimeException(
                    "Invalid Execution Order: call 'assignUpward' first!");
        }
    }

    /**
     * Only valid after augment; returns the source found last, possibly overwritten by
     * findGlobalSourceSink.
     */
    private Node2 getGlobalSource() {
        if (this.assigned) {
            return this.globalSource;
        } else {
            throw new RuntimeException(
                    "Invalid Execution Order: call 'assignUpward' first!");
        }
    }

    /**
     * Only valid after augment; returns the sink found last, possibly overwritten by
     * findGlobalSourceSink.
     */
    private Node2 getGlobalSink() {
        if (this.assigned) {
            return this.globalSink;
        } else {
            throw new RuntimeException(
                    "Invalid Execution Order: call 'assignUpward' first!");
        }
    }

    /**
     * Any violated rule, such as a disconnected graph, a face whose angle balance is not plus or
     * minus 2, or a failed final check, ends in a RuntimeException.
     */
    private void augment() {
        final LinkedNodeList faces = new LinkedNodeList();

        DebugLog.log(this, 0,
                "STARTING ST-AUGMENTATION");

        if (!BiconnectedUtil.isConnected(this.embedding)) {
            throw new RuntimeException(
                    "graph is not connected: cannot handle this yet!");
        }

        // Must run before the face loop: it sets the outer face that saturateFace compares against
        // and rejects any face whose L minus S is not plus or minus 2.
        this.classifyFaces();

        // Snapshot of the current faces; faces created by later splits are appended by
        // saturateFace itself.
        for (FaceIterator fIt = this.graph.faces(); fIt
                .ok(); fIt.next()) {
            faces.add(fIt.face());
        }

        // Each call removes one face and either drops it or appends the two halves it was split
        // into. The outer face is read again on every call because splitting the outer face moves
        // it.
        while (!faces.isEmpty()) {
            this.saturateFace(faces, this.graph.outerFace());
        }

        // The outer face is left over by saturateFace when it has no LSS pattern, so it is handled
        // here by the separate LSL rule.
        this.augmentOuterFace();

        this.findGlobalSourceSink();
        this.assigned = true;

        // Runs after assigned is set, so a failure here happens with the getters already unlocked.
        this.checkPreconditions();
    }

    /**
     * Repeats whole passes over the outer face: each pass builds the L/S sequence of the corners
     * where the edge direction changes, finds the first LSL, inserts one edge across it and starts
     * over. A pass with no LSL reapplies the recorded directions, validates all faces and returns.
     */
    private void augmentOuterFace() {
        // calculate the symbol sequence of the outer face as you go

        final EdgeList sourceEdges = new EdgeList();
        final EdgeList sinkEdges = new EdgeList();

        final EdgeList addedSinks = new EdgeList();

        DebugLog.log(this, 0,
                "AUGMENTING OUTER FACE");

        // The sequence is rebuilt from scratch on every pass because the previous insertion
        // changed the outer face; the loop exits only through the branch where no LSL is found.
        while (true) {

            String lSymbolSequence = "";
            final ArrayList lSymbolVertices = new ArrayList();

            final ArrayList lSymbolEdges = new ArrayList();

            // A fresh map per pass holds the SOURCE, SINK or INTERNAL label of each corner node
            // seen in this pass.
            final NodeMap ndMap = this.embedding.createNodeMap();

            final EdgeCursor ecFace = this.graph.outerFace().edges
                    .cursor();
            // The walk starts at the face's first edge and stops at the corner whose outgoing edge
            // is this one again, i.e. after one full round.
            final Edge oldEdge = ecFace.edge();

            // Each step examines the corner at n between inEdge and the next face edge; cyclicNext
            // wraps past the end, so the last corner pairs the final edge with the first.
            while (ecFace.ok()) {
                final Edge inEdge = ecFace.edge();
                final Node2 n = inEdge.target;
                final int inDirection = this.orientation
                        .getDirection(inEdge);

                ecFace.cyclicNext();
                final Edge outEdge = ecFace.edge();

                final int outDirection = this.orientation
                        .getDirection(outEdge);

                DebugLog.log(this, 1,
                        "currentNode: " + n);

                DebugLog.log(this, 1,
                        "  inedge: " + inEdge
                                + " direction: "
                                + inDirection);

                DebugLog.log(this, 1,
                        "  outedge: " + outEdge
                                + "  direction: "
                                + outDirection);

                // Equal directions mean the face passes straight through n, so no symbol is
                // recorded.
                if (inDirection == outDirection) {
                    DebugLog.log(this, 0, n
                            + " is an INTERNAL NODE");

                } else {
                    String angletype;
                    // Angle rule: if the incoming half is IN, the corner is large (L) exactly when
                    // outEdge is the first edge at its source; otherwise it is large when outEdge
                    // is the last edge there.
                    if (inDirection == DIRECTION_IN) {
                        if (outEdge == this.orientation
                                .firstEdge(outEdge.source)) {
                            lSymbolSequence = lSymbolSequence
                                    .concat("L");
                            angletype = "1.1 angle is large";
                        } else {
                            lSymbolSequence = lSymbolSequence
                                    .concat("S");
                            angletype = "1.2 angle is small";
                        }
                    } else {
                        if (outEdge == this.orientation
                                .lastEdge(outEdge.source)) {
                            lSymbolSequence = lSymbolSequence
                                    .concat("L");
                            angletype = "2.1 angle is large";
                        } else {
                            lSymbolSequence = lSymbolSequence
                                    .concat("S");
                            angletype = "2.2 angle is small";
                        }
                    }

                    DebugLog.log(this, 2, "  "
                            + angletype);

                    // The label looks at all edges at n, not just the two on this face: only BOTH
                    // edges gives SINK, only IN edges gives SOURCE, and a mix or neither gives
                    // INTERNAL.
                    boolean hasIn = false;
                    boolean hasOut = false;
                    // now check whether node is ST or INTERNAL
                    for (EdgeCursor adjacentEdges = n
                            .allEdges(); adjacentEdges
                                    .ok(); adjacentEdges
                                            .next()) {
                        final int direction = this.orientation
                                .getDirection(adjacentEdges
                                        .edge());

                        if (direction == DIRECTION_IN) {
                            hasIn = true;
                        } else if (direction == DIRECTION_BOTH) {
                            hasOut = true;
                        }
                    }

                    if (!hasIn && hasOut) {
                        // always set to SINK, even if it already has that
                        // value
                        DebugLog.log(this, 0, n
                                + " is SINK");

                        ndMap.setInt(n, SINK);
                    } else if (hasIn && !hasOut) {
                        DebugLog.log(this, 0, n
                                + " is SOURCE");

                        ndMap.setInt(n, SOURCE);
                    } else {
                        DebugLog.log(this, 0, n
                                + " is INTERNAL NODE");

                        ndMap.setInt(n, INTERNAL);
                    }

                    // Kept in step with lSymbolSequence, so symbol i belongs to
                    // lSymbolVertices.get(i) and lSymbolEdges.get(i).
                    lSymbolVertices.add(n);
                    lSymbolEdges.add(inEdge);

                } // if

                if (outEdge == oldEdge) {
                    break;
                }
            }

            // Wrap-around copies of the first two corners let a three-symbol pattern span the end
            // of the cycle; this needs at least two recorded corners, otherwise get(1) and
            // substring(0, 2) throw.
            lSymbolVertices.add(lSymbolVertices.get(0));
            lSymbolEdges.add(lSymbolEdges.get(0));
            lSymbolVertices.add(lSymbolVertices.get(1));
            lSymbolEdges.add(lSymbolEdges.get(1));

            // Example: "LLS" becomes "LLSLL"; LSL is found at index 1, so endNode is entry 3, the
            // copy of entry 0.
            lSymbolSequence = lSymbolSequence
                    .concat(lSymbolSequence.substring(0, 2));
            DebugLog.log(this, 0,
                    "*** lSymbolSequence: "
                            + lSymbolSequence);

            int startindex;
            // In an LSL window the new edge joins the two nodes around the small corner, cutting
            // that corner off the outer face.
            if ((startindex = lSymbolSequence
                    .indexOf("LSL")) != -1) {
                DebugLog.log(this, 0,
                        "startindex: " + startindex);

                final Node2 startNode = (Node2) lSymbolVertices
                        .get(startindex);
                final Node2 endNode = (Node2) lSymbolVertices
                        .get(startindex + 2);
                final Edge startEdge = (Edge) lSymbolEdges
                        .get(startindex);
                final Edge endEdge = (Edge) lSymbolEdges
                        .get(startindex + 2);

                // The start label picks the direction: a SOURCE start gets an edge to endNode and
                // becomes globalSource; any other label gets an edge from endNode and becomes
                // globalSink.
                if (ndMap.getInt(startNode) == SOURCE) {
                    final Edge newEdge = this.embedding
                            .createEdge(startNode, endNode);
                    this.graph.registerEdge(newEdge);

                    // Splitting at the two corners' incoming edges places the new edge inside
                    // those angles on the outer face.
                    this.graph.splitFace(
                            this.graph.outerFace(), newEdge,
                            startEdge, endEdge);

                    this.orientation.setDirection(newEdge,
                            DIRECTION_IN);
                    this.orientation.setDirection(
                            this.graph.reverse(newEdge),
                            DIRECTION_BOTH);

                    // The outer face continues on the side of the forward half here and on the
                    // side of the reverse half in the other branch.
                    this.graph
                            .setOuterFace(this.graph
                                    .faceOf(newEdge));

                    // New edge becomes the last edge at startNode and its reverse the first edge
                    // at endNode, so the next pass classifies these corners with the new edge.
                    this.orientation.setLastEdge(startNode,
                            newEdge);
                    this.orientation
                            .setFirstEdge(endNode,
                                    this.graph
                                            .reverse(newEdge));

                    // Recorded so the final pass can rewrite the directions of every edge inserted
                    // here.
                    addedSinks.add(this.graph
                            .reverse(newEdge));
                    this.addedEdges.add(newEdge);

                    sourceEdges.add(newEdge);

                    this.globalSource = startNode;

                    DebugLog.log(this, 0, "connected "
                            + startNode + " with "
                            + endNode);

                    ndMap.setInt(endNode, INTERNAL);

                } else {
                    /*
                     * add edge, face always is outer face
                     */

                    final Edge newEdge = this.embedding
                            .createEdge(endNode, startNode);

                    this.graph.registerEdge(newEdge);

                    this.graph.splitFace(
                            this.graph.outerFace(), newEdge,
                            startEdge, endEdge);

                    this.orientation.setDirection(newEdge,
                            DIRECTION_IN);
                    this.orientation.setDirection(
                            this.graph.reverse(newEdge),
                            DIRECTION_BOTH);

                    // Mirror of the source branch: the edge runs from endNode, the outer face is
                    // taken on its reverse side, and first and last are set on the swapped nodes.
                    this.graph
                            .setOuterFace(this.graph
                                    .faceOf(this.graph
                                            .reverse(newEdge)));

                    this.orientation.setLastEdge(endNode,
                            newEdge);
                    this.orientation
                            .setFirstEdge(startNode,
                                    this.graph
                                            .reverse(newEdge));

                    addedSinks.add(this.graph
                            .reverse(newEdge));
                    this.addedEdges.add(newEdge);

                    sinkEdges.add(newEdge);

                    this.globalSink = startNode;

                    DebugLog.log(this, 0, "connected "
                            + endNode + " with "
                            + startNode);

                    ndMap.setInt(startNode, INTERNAL);

                }
            } else {
                // change directions
                for (EdgeCursor e = sourceEdges
                        .cursor(); e.ok(); e.next()) {
                    // Directions of every inserted edge and its reverse are written again from the
                    // recorded lists before all faces are validated.
                    this.orientation.setDirection(e.edge(),
                            DIRECTION_IN);
                }

                for (EdgeCursor e = sinkEdges.cursor(); e
                        .ok(); e.next()) {
                    this.orientation.setDirection(e.edge(),
                            DIRECTION_IN);
                }

                for (EdgeCursor e = addedSinks
                        .cursor(); e.ok(); e.next()) {
                    this.orientation.setDirection(e.edge(),
                            DIRECTION_BOTH);
                }

                /*
                 * check all faces for correct form
                 */
                this.graph.validateFaces();

                this.embedding.disposeNodeMap(ndMap);

                break;
            }
        }
    }

    /**
     * Counts IN and BOTH half-edges at each node: IN only makes it the global source, BOTH only
     * the global sink. When several nodes qualify, the last one in node order wins; when none do,
     * the values from augmentOuterFace stay.
     */
    private void findGlobalSourceSink() {
        for (NodeCursor ndCursor = this.embedding.nodes
                .cursor(); ndCursor.ok(); ndCursor
                        .next()) {
            final Node2 n = ndCursor.node();

            int incoming = 0;
            int outgoing = 0;

            for (EdgeCursor adjacentEdges = n
                    .allEdges(); adjacentEdges.ok(); adjacentEdges
                            .next()) {
                final int d = this.orientation
                        .getDirection(adjacentEdges.edge());

                if (d == DIRECTION_IN) {
                    incoming++;
                } else if (d == DIRECTION_BOTH) {
                    outgoing++;
                }
            }

            if ((incoming == 0) && (outgoing > 0)) {
                this.globalSink = n;
            } else if ((incoming > 0) && (outgoing == 0)) {
                this.globalSource = n;
            }
        }
    }

    /**
     * Counts large and small angles per face with the same corner rule as augmentOuterFace. A
     * difference of -2 marks an inner face, +2 makes it the outer face, and anything else throws.
     * Example: 3 L and 1 S gives 2, so that face becomes outer; if several faces give 2, the last
     * one visited stays outer.
     */
    private void classifyFaces() {
        for (FaceIterator fIt = this.graph.faces(); fIt
                .ok(); fIt.next()) {
            /*
             * Calculate the symbol sequence of this face
             */
            int numberOfLeftAngles = 0;
            int numberOfRightAngles = 0;

            final EdgeCursor ecFace = fIt.face().edges.cursor();
            final Edge oldEdge = ecFace.edge();

            String lSymbolSequence = "";
            int j = 0;

            final Node2[] vertices = new Node2[ecFace
                    .size() + 2];
            final Edge[] inEdges = new Edge[ecFace
                    .size() + 2];
            final int[] degrees = new int[ecFace.size()
                    + 2];

            while (ecFace.ok()) {
                final Edge inEdge = ecFace.edge();
                final Node2 n = inEdge.target;
                final int inDirection = this.orientation
                        .getDirection(inEdge);

                ecFace.cyclicNext();
                final Edge outEdge = ecFace.edge();

                final int outDirection = this.orientation
                        .getDirection(outEdge);

                if (inDirection != outDirection) {

                    if (inDirection == DIRECTION_IN) {
                        if (outEdge == this.orientation
                                .firstEdge(outEdge.source)) {
                            lSymbolSequence = lSymbolSequence
                                    .concat("L");
                            numberOfLeftAngles++;
                        } else {
                            lSymbolSequence = lSymbolSequence
                                    .concat("S");
                            numberOfRightAngles++;
                        }

                        degrees[j] = 2;

                    } else {
                        if (outEdge == this.orientation
                                .lastEdge(outEdge.source)) {
                            lSymbolSequence = lSymbolSequence
                                    .concat("L");
                            numberOfLeftAngles++;
                        } else {
                            lSymbolSequence = lSymbolSequence
                                    .concat("S");
                            numberOfRightAngles++;
                        }

                        degrees[j] = 0;
                    } // if

                    vertices[j] = n;
                    inEdges[j++] = inEdge;

                } // if

                if (outEdge == oldEdge) {
                    break;
                } // if
            } // for face

            // Only the counts decide the face type; the collected sequence and arrays are not
            // consulted.
            if ((numberOfLeftAngles
                    - numberOfRightAngles) == -2) {
                // case right bracket --> internal face
                DebugLog.log(this, 0, "Face "
                        + fIt.face() + " is internal !");
            } else if ((numberOfLeftAngles
                    - numberOfRightAngles) == 2) {
                // make outer face
                DebugLog.log(this, 0, "Face "
                        + fIt.face() + " is external !");

                this.graph.setOuterFace(fIt.face());

            } else {
                // error
                throw new RuntimeException("sum of angles ("
                        + (numberOfLeftAngles
                                - numberOfRightAngles)
                        + ") (L: " + numberOfLeftAngles
                        + " S: " + numberOfRightAngles
                        + ") wrong in face: " + fIt.face());
            }

        } // for faces of embedding
    }

    /**
     * Takes one face off the work list and, unless it already has one source and one sink, inserts
     * one edge across its first LSS pattern and queues both halves again. The outer face is exempt
     * from the angle check and is dropped when it has no LSS.
     */
    private void saturateFace(final LinkedNodeList faces,
            final Face outerFace) {
        int sources = 0;
        int sinks = 0;

        int numberOfLeftAngles = 0;
        int numberOfRightAngles = 0;

        // The outerFace argument is compared by identity with the polled face.
        Face f = (Face) faces.pollFirst();

        /*
         * Calculate the symbol sequence of this face
         */

        final EdgeCursor ecFace = f.edges.cursor();

        final Edge oldEdge = ecFace.edge();

        String lSymbolSequence = "";
        int j = 0;

        // One slot per corner with a direction change, at most one per face edge, plus two
        // wrap-around copies.
        final Node2[] vertices = new Node2[ecFace.size() + 2];
        final Edge[] inEdges = new Edge[ecFace.size() + 2];
        final int[] degrees = new int[ecFace.size() + 2];

        DebugLog.log(this, 0,
                "\nSATURATE FACE: " + f);
        Edge inEdge, outEdge;

        while (ecFace.ok()) {
            inEdge = ecFace.edge();
            final Node2 n = inEdge.target;
            final int inDirection = this.orientation
                    .getDirection(inEdge);

            ecFace.cyclicNext();
            outEdge = ecFace.edge();

            final int outDirection = this.orientation
                    .getDirection(outEdge);

            if (inDirection != outDirection) {

                if (inDirection == DIRECTION_IN) {
                    if (outEdge == this.orientation
                            .firstEdge(outEdge.source)) {
                        lSymbolSequence = lSymbolSequence
                                .concat("L");
                        numberOfLeftAngles++;
                    } else {
                        lSymbolSequence = lSymbolSequence
                                .concat("S");
                        numberOfRightAngles++;
                    }

                    // Degree 2 marks a corner entered through an IN half (counted as a sink),
                    // degree 0 the other case (a source); the start corner's value later picks the
                    // edge direction.
                    degrees[j] = 2;
                    sinks++;
                } else {
                    if (outEdge == this.orientation
                            .lastEdge(outEdge.source)) {
                        lSymbolSequence = lSymbolSequence
                                .concat("L");
                        numberOfLeftAngles++;
                    } else {
                        lSymbolSequence = lSymbolSequence
                                .concat("S");
                        numberOfRightAngles++;
                    }

                    degrees[j] = 0;
                    sources++;
                }

                vertices[j] = n;
                inEdges[j++] = inEdge;

            } // if

            if (outEdge == oldEdge) {
                break;
            }
        } // for face

        // Inner faces must have an absolute L minus S of 2; only the outer face may differ.
        if ((Math.abs(numberOfLeftAngles
                - numberOfRightAngles) == 2)
                || (f == outerFace)) {
            // do nothing
        } else {
            throw new RuntimeException("sum of angles ("
                    + Math.abs(numberOfLeftAngles
                            - numberOfRightAngles)
                    + ") (L: " + numberOfLeftAngles
                    + " S: " + numberOfRightAngles
                    + ") wrong in face: " + f);
        }

        // One source and one sink means the face is already saturated, so it is not requeued.
        if ((sources == 1) && (sinks == 1)) {
            DebugLog.log(this, 0,
                    "only one source and one sink -> face saturation not necessary!");

            return;

        }

        // Wrap-around copies for pattern matching across the end; they require at least two
        // recorded corners, or substring(0, 2) throws.
        vertices[j] = vertices[0];
        inEdges[j] = inEdges[0];
        degrees[j++] = degrees[0];
        vertices[j] = vertices[1];
        inEdges[j] = inEdges[1];
        degrees[j++] = degrees[1];

        // Example: "SSLS" becomes "SSLSSS"; LSS is at index 2, so startNode is vertices[2] and
        // endNode is vertices[4], the copy of vertices[0].
        lSymbolSequence = lSymbolSequence
                .concat(lSymbolSequence.substring(0, 2));
        int startindex;
        startindex = lSymbolSequence.indexOf("LSS");

        // No LSS is an error for inner faces; the outer face is left for augmentOuterFace.
        if (startindex == -1) {
            if (f != outerFace) {
                throw new RuntimeException("LSS not found in "
                        + f + " Sequence is "
                        + lSymbolSequence);
            }
            return;
        }

        final Node2 startNode = vertices[startindex];
        final Node2 endNode = vertices[startindex + 2];
        final Edge startEdge = inEdges[startindex];
        final Edge endEdge = inEdges[startindex + 2];
        final int startDegree = degrees[startindex];

        final EdgeList sourceEdges = new EdgeList();
        final EdgeList sinkEdges = new EdgeList();

        // now add the new edge
        Edge newEdge;

        // A source corner (degree 0) gets an edge from endNode into startNode; a sink corner gets
        // an edge from startNode to endNode.
        if (startDegree == 0) {
            newEdge = this.embedding.createEdge(endNode,
                    startNode);
        } else {
            newEdge = this.embedding.createEdge(startNode,
                    endNode);
        }

        this.graph.registerEdge(newEdge);

        // Split at the incoming edges of the two corners; the returned pair holds the two
        // resulting faces.
        final Face[] faceArr = this.graph.splitFace(f,
                newEdge, startEdge, endEdge);

        // First and last edges are updated so corners in the new halves are classified with the
        // new edge; if the split face was outer, the outer face moves to the half on the matching
        // side.
        if (startDegree == 0) { // degree 0
            this.orientation.setFirstEdge(startNode,
                    this.graph.reverse(newEdge));

            if (f == outerFace) {
                this.graph.setOuterFace(this.graph
                        .faceOf(this.graph.reverse(newEdge)));
            }

        } else { // degree 2
            this.orientation.setLastEdge(startNode, newEdge);

            if (f == outerFace) {
                this.graph.setOuterFace(this.graph
                        .faceOf(newEdge));
            }

        }

        this.orientation.setDirection(newEdge,
                DIRECTION_IN);
        this.orientation.setDirection(this.graph.reverse(newEdge),
                DIRECTION_BOTH);

        DebugLog.log(this, 0,
                "  inserted edge " + newEdge
                        + " direction "
                        + this.orientation
                                .getDirection(newEdge));
        DebugLog.log(this, 0,
                "  reverse edge  "
                        + this.graph.reverse(newEdge)
                        + " direction "
                        + this.orientation
                                .getDirection(this.graph
                                        .reverse(newEdge)));

        // Both halves go back on the work list, so each is checked again and split further while
        // it has more than one source and sink.
        faces.add(faceArr[0]);
        faces.add(faceArr[1]);

        this.addedEdges.add(newEdge);

        // These local lists hold only this edge and its reverse; the loops below write the same
        // directions set just above.
        sourceEdges.add(newEdge);
        sinkEdges.add(this.graph.reverse(newEdge));

        for (EdgeCursor e = sourceEdges.cursor(); e
                .ok(); e.next()) {
            this.orientation.setDirection(e.edge(),
                    DIRECTION_IN);
        }

        for (EdgeCursor e = sinkEdges.cursor(); e.ok(); e
                .next()) {
            this.orientation.setDirection(e.edge(),
                    DIRECTION_BOTH);
        }

    }

    /**
     * Throws on the first failed check: not an st-graph, not planar, or a missing global source or
     * sink.
     */
    private void checkPreconditions() {
        if (!this.orientation.isStGraph()) {
            throw new RuntimeException("No st-graph !");
        }

        if (!this.graph.isPlanar()) {
            throw new RuntimeException("Not planar !");
        }

        if (this.globalSource == null) {
            throw new RuntimeException(
                    "No global source defined !");
        }

        if (this.globalSink == null) {
            throw new RuntimeException(
                    "No global sink defined !");
        }
    }
}
