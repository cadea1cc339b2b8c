/*
 * Chooses one graph node per stage group by simulated annealing so that a combined node and
 * conflict cost is as low as it can get, and returns the chosen nodes as a NodeList. solve builds
 * each group's candidate array from its region cells and seeds a selection, either at random or
 * from primary cells. It then computes the starting cost once with totalCost() and hands over to
 * anneal, which runs cooling rounds of metropolisPassGrouped at falling temperatures. The fields
 * selection, marked, groupCost and totalCost are shared state that every move updates in step, and
 * marked holds the currently selected nodes. prepare must run before solve, because solve scales
 * the time limit by the tick count recorded there.
 */
package fentaro;

import java.util.Map;

/**
  * A Simulated-Annealing based global solver.
  */
public final class AnnealingSolver extends BaseSolver
{
    /**
      * tunable parameter
      */
    private double initialTemperature = 2.5;
    /**
     * anneal keeps running rounds past the deadline until this many have run, as long as the
     * previous round lowered the cost.
     */
    private int minCoolingRounds = 3;
    /**
     * anneal stops once the round count exceeds this value, so with 20 as many as 21 rounds can
     * run.
     */
    private int maxCoolingRounds = 20;
    /**
     * Each pass makes at least this many move attempts, even when the deadline has already passed.
     */
    private int minMoves = 6;
    /**
     * The move budget of one pass is this value times the group count; for example, 50 with 10
     * groups gives 500 attempts.
     */
    private int movesPerNode = 50;
    /**
     * When set, solve builds the random source with the constant seed 11 instead of the
     * no-argument constructor.
     */
    private boolean fixedSeed = false;
    /**
     * Chooses randomInit rather than groupInit to build the starting selection.
     */
    private boolean randomStart = true;

    private boolean isFixedSeed() { return this.fixedSeed; }
    private void setFixedSeed(boolean b) { this.fixedSeed = b; }
    private void setTimeLimit(long timeLimit) { this.timeLimit = timeLimit; }
    private long getTimeLimit() { return this.timeLimit; }

    /**
      * Operating
      */
    private BaseStage[] groups;
    /**
     * Marks exactly the nodes in selection; the cost loops treat a marked neighbour as another
     * group's current choice. It is created in solve and handed back to the workspace at its end.
     */
    private NodeMap marked;
    /**
     * Drives the initial random picks, the group and candidate drawn for each move, and the
     * acceptance draw.
     */
    private ShuffleRandom random;
    /**
      * time constraint
      */
    private long startTime;
    /**
      * time limit in milliseconds, scaled by the tick ratio at solve time.
      */
    private long timeLimit = Integer.MAX_VALUE;

    /**
     * hasTimeLeft returning false does not stop work by itself. anneal and the passes combine it
     * with their minimum counts, so those minimums are still met after the deadline.
     */
    private boolean hasTimeLeft()
    {
        final long time = System.currentTimeMillis();
        // The comparison uses deadline, the tick-scaled limit, not timeLimit directly.
        if (time - this.startTime > this.deadline) { return false; }
        return true;
    }

    /**
     * The number of milliseconds allowed after startTime. It is recomputed at the start of every
     * solve.
     */
    private long deadline;

    /**
     * The tick count seen in prepare. solve divides later tick counts by it to stretch or shrink
     * the time limit.
     */
    private int baseTicks;
    /**
      * group to possible node mapping
      */
    private Node2[][] groupCandidates;
    /**
     * Indexed like groups: entry i is the node chosen for group i, or null when that group has no
     * candidates.
     */
    private Node2[] selection;
    /**
     * The running objective, which sums the node costs of all chosen nodes. Outside mode 4 it also
     * adds each cross-group edge between chosen nodes once from each end. In mode 4 it instead
     * adds one for each group that has any conflict. totalCost() sets it once, and each move then
     * adjusts it.
     */
    private double totalCost;
    /**
     * The share of each group. Outside mode 4 it is the summed cost of edges from the group's
     * choice to other chosen nodes; in mode 4 it is the number of such chosen neighbours.
     */
    private double[] groupCost;

    private static final boolean VERBOSE = false;
    private static final boolean DEBUG = false;
    private static final boolean TRACE = false;

    /**
      * Accept initial solution and create setup.
      */
    @Override
    final void prepare(BaseStage[] stages)
    {
        super.prepare(stages);
        // Recorded here so that solve can measure how the tick count changed since setup.
        this.baseTicks = this.workspace.info.ticks;
    }

    /**
      * Solve the problem.
      */
    @Override
    final NodeList solve(BaseStage[] stages)
    {
        // Leaving timeLimit at the sentinel Integer.MAX_VALUE skips scaling and sets the deadline
        // to that same value.
        if (this.timeLimit != Integer.MAX_VALUE)
        {
            // The cast to double keeps the fractional ratio. For example, timeLimit 1000,
            // baseTicks 200 and current ticks 300 give a ratio of 1.5 and a deadline of 1500 ms.
            final double ratio = (double) (this.workspace.info.ticks) / this.baseTicks;
            this.deadline = (long) (this.timeLimit * ratio);
        }
        else { this.deadline = Integer.MAX_VALUE; }
        // The clock starts here, so building the candidates and the start selection counts against
        // the deadline.
        this.startTime = System.currentTimeMillis();

        this.groups = stages;
        // One candidate array per group, filled in the cursor order of the group's region cells,
        // so slot a holds the node of the a-th cell.
        this.groupCandidates = new Node2[this.groups.length][];
        for (int i = 0; i < this.groups.length; i += 1)
        {
            final LinkedNodeList gv = this.groups[i].getRegion();
            this.groupCandidates[i] = new Node2[gv.size()];
            // ---------------------------------------------------
            int a = 0;
            final ListCursor iter = gv.cursor();
            while (iter.hasCurrent())
            {
                // Each region element is cast to Cell and mapped to its graph node through
                // cellToNode.
                final Cell cv_i = (Cell) iter.current();
                final Node2 nv_i = (Node2) cellToNode.get(cv_i);
                this.groupCandidates[i][a++] = nv_i;
                iter.advance();
            }
        }

        // One slot per stage; slots of groups without candidates stay null.
        this.selection = new Node2[stages.length];
        // Starts empty for this run; the initialisers and moves are the only code that marks or
        // unmarks nodes here.
        this.marked = this.workspace.createNodeMap();
        this.random = this.fixedSeed ? new ShuffleRandom(11L) : new ShuffleRandom();
        // ---------------------------------------------------
        // initial
        // ---------------------------------------------------
        boolean trivial;
        // Either initialiser fills selection, marks each pick, and returns true when no group has
        // a candidate.
        if (this.randomStart) { trivial = this.randomInit(this.selection); }
        else { trivial = this.groupInit(this.selection); }
        // With nothing to choose, an empty list is returned before any cost state is built.
        if (trivial) { return new NodeList(); }
        // stats
        this.totalCost = 0;
        // groupCost must exist before totalCost() runs, because that method writes every entry
        // while it sums.
        this.groupCost = new double[stages.length];
        this.totalCost = this.totalCost();
        // main
        this.anneal(this.selection);

        // copy
        final NodeList ret = new NodeList();
        // Only non-null slots are copied, so the result holds one node per group that had
        // candidates, in group order.
        for (int i = 0; i < this.selection.length; i += 1)
        {
            if (this.selection[i] != null) { ret.add(this.selection[i]); }
        }

        // The map goes back to the workspace only after selection has been read out.
        this.workspace.release(this.marked);
        return ret;
    }

    private void buildCandidates()
    {
        this.groupCandidates = new Node2[this.groups.length][];
        for (int i = 0; i < this.groups.length; i += 1)
        {
            final LinkedNodeList gv = this.groups[i].getRegion();
            this.groupCandidates[i] = new Node2[gv.size()];
            // ---------------------------------------------------
            int a = 0;
            final ListCursor iter = gv.cursor();
            while (iter.hasCurrent())
            {
                final Cell cv_i = (Cell) iter.current();
                final Node2 nv_i = (Node2) cellToNode.get(cv_i);
                this.groupCandidates[i][a++] = nv_i;
                iter.advance();
            }
        }
    }

    /**
     * Picks a uniformly random candidate for each non-empty group and marks it. Returns true when
     * every group is empty, which includes the case of no groups at all.
     */
    private boolean randomInit(final Node2[] chosen)
    {
        boolean trivial = true;
        for (int i = 0; i < this.groups.length; i += 1)
        {
            if (this.groupCandidates[i].length == 0) { continue; }
            trivial = false;
            final int index = this.random.nextInt(this.groupCandidates[i].length);
            chosen[i] = this.groupCandidates[i][index];
            // Marking makes the pick visible to the neighbour tests in totalCost() and the passes.
            this.marked.mark(chosen[i], true);
        }
        return trivial;
    }

    /**
      * @return trivial
      */
    private boolean groupInit(final Node2[] chosen)
    {
        final PriorityOrderSolver pos;
        (pos = new PriorityOrderSolver()).resetOnRun = false;

        // configure a scanner with the same settings
        pos.mode = mode;
        if (this.mode == 4) { pos.perNodeCost = false; }
        else { pos.perNodeCost = true; }
        pos.limit = this.limit;
        pos.order = this.order;
        pos.setSource(this.source);
        pos.scale = this.scale;
        pos.bias = this.bias;
        pos.tieBreak = this.tieBreak;
        pos.configure(this.regions, this.groups);

        // Stays true only if every group is skipped for having no candidates.
        boolean trivial = true;
        for (int i = 0; i < this.groups.length; i += 1)
        {
            final BaseStage gv = this.groups[i];
            if (this.groupCandidates[i].length == 0) { continue; }
            trivial = false;
            // next choice: the primary cell of the region, if any
            Cell cv = null;
            // Finds the first cell flagged primary. Each non-primary cell resets cv to null before
            // the cursor advances, so cv ends null when no primary cell exists.
            final ListCursor iter = gv.getRegion().cursor();
            while (iter.hasCurrent())
            {
                if ((cv = (Cell) iter.current()).primary) { break; }
                else { cv = null; }
                iter.advance();
            }
            Node2 nv = cv == null ? null : (Node2) cellToNode.get(cv);
            // otherwise a random candidate
            if (nv == null)
            {
                // Used only when no primary cell gave a node; the pick is uniform over the group's
                // candidates.
                final int index = this.random.nextInt(this.groupCandidates[i].length);
                nv = this.groupCandidates[i][index];
            }
            chosen[i] = nv;
            // As in randomInit, the pick is marked so the cost code sees it.
            this.marked.mark(chosen[i], true);
        }
        return trivial;
    }

    private Node2 findRepresentative(final BaseStage gv)
    {
        Cell cv = null;
        final ListCursor iter = gv.getRegion().cursor();
        while (iter.hasCurrent())
        {
            if ((cv = (Cell) iter.current()).primary) { break; }
            else { cv = null; }
            iter.advance();
        }
        if (cv == null) { return null; }
        return (Node2) cellToNode.get(cv);
    }

    /**
      * cost of choosing a node: one minus its cell value, plus one for a positive cell in mode 4
      */
    private double nodeCost(final Node2 nv)
    {
        final Cell cv;
        double r = 0;
        // A positive cell value adds a flat 1, but only in mode 4.
        if ((cv = (Cell) this.nodeToCell.get(nv)).value() > 0 && this.mode == 4)
        {
            r += 1;
        }
        // Example: if value(cv) gives 0.3, the cost is 0.7; in mode 4 with a positive cv.value()
        // it is 1.7.
        r += 1.0 - value(cv);
        return r;
    }

    /**
     * Recomputes the objective from scratch and refills groupCost. solve calls it once; after
     * that, moves only adjust the stored values.
     */
    private double totalCost()
    {
        double rs = 0;
        for (int i = 0; i < this.groups.length; i += 1)
        {
            this.groupCost[i] = 0;
            // ---------------------------------------------------
            final Node2 nv = this.selection[i];
            // A group without a choice adds nothing, neither edge cost nor node cost.
            if (nv == null) { continue; }
            EdgeCursor it;
            it = nv.edges();
            while (it.ok())
            {
                final Edge ev_i = it.edge();
                final Node2 nv_i = ev_i.opposite(nv);
                // Only edges to chosen nodes count. An edge between the choices of groups i and j
                // is therefore added once in i's turn and once in j's turn.
                if (this.marked.isMarked(nv_i))
                {
                    if (this.mode != 4)
                    {
                        // Example: an edge cost of 3 with edgeScale 2 adds 6 to groupCost[i] and
                        // to rs, and another 6 in j's turn, 12 in total.
                        final double c = this.costModel.cost(ev_i) * this.edgeScale();
                        this.groupCost[i] += c;
                        rs += c;
                    }
                    else
                    {
                        // In mode 4 only a neighbour count is kept. If that count is positive, the
                        // group adds a flat 1 to the total right after this loop.
                        this.groupCost[i] += 1;
                    }
                }
                it.next();
            }
            // unit cost ..
            if (this.groupCost[i] > 0 && this.mode == 4) { rs += 1; }
            // node cost
            rs += this.nodeCost(this.selection[i]);
        }
        return rs;
    }

    /**
     * Runs cooling rounds until one fails to lower the cost, until the round count exceeds
     * maxCoolingRounds, or until time is up once minCoolingRounds rounds have run.
     */
    private void anneal(final Node2[] chosen)
    {
        double currTemp = this.initialTemperature;
        int rounds = 0;

        boolean improved = true;
        while (improved)
        {
            // Stops only when time is up and the minimum number of rounds has been reached.
            if (!(this.hasTimeLeft() || rounds < this.minCoolingRounds)) { break; }
            final int groupCount = this.groups.length;
            // A round counts as improved if any single move in it lowered totalCost, even if later
            // moves raised it again.
            improved = this.metropolisPassGrouped(chosen, currTemp, groupCount);
            // reduce temperature for next round
            currTemp *= 0.25;
            // Each round uses a quarter of the previous temperature: 2.5, 0.625, 0.15625, and so
            // on.
            rounds += 1;
            if (rounds > this.maxCoolingRounds) { improved = false; }
        }
    }

    /**
      * Tries a random node per group; keeps it if better,
      * otherwise with the Metropolis probability.
      */
    private boolean metropolisPass(final Node2[] chosen, final double temp, final int groupCount)
    {
        int moves = 0;
        boolean improved = false;

        while (moves < this.movesPerNode * groupCount)
        {
            if (!(this.hasTimeLeft() || moves < this.minMoves)) { break; }
            final int gid = this.random.nextInt(groupCount);
            if (this.groupCandidates[gid].length <= 1) { moves += 1; continue; }

            final int nextIndex = this.random.nextInt(this.groupCandidates[gid].length);
            final Node2 oldNode = chosen[gid];
            final Node2 newNode = this.groupCandidates[gid][nextIndex];

            // tentative apply
            chosen[gid] = newNode;
            this.marked.mark(oldNode, false);
            this.marked.mark(newNode, true);

            // local delta computations
            final double oldTotalCost = this.totalCost;
            final double oldGroupCost = this.groupCost[gid];

            // swap node costs
            this.totalCost = ((this.totalCost - this.nodeCost(oldNode)) + this.nodeCost(newNode));

            // activate edges to newNode; each edge contributes 2
            // we must not double count each edges that connects to newNode
            EdgeCursor it;

            // oldNode
            it = oldNode.edges();
            while (it.ok())
            {
                final Edge ev_i = it.edge();
                final Node2 nv_i = ev_i.opposite(oldNode);
                if (this.marked.isMarked(nv_i))
                {
                    final int nid = this.groupOf.of(nv_i);
                    if (nid != gid)
                    {
                        final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                        this.groupCost[nid] -= cost;
                        // first count
                        this.groupCost[gid] -= cost;
                        this.totalCost -= 2 * cost;
                    }
                }
                it.next();
            }

            // newNode
            it = newNode.edges();
            while (it.ok())
            {
                final Edge ev_i = it.edge();
                final Node2 nv_i = ev_i.opposite(newNode);
                if (this.marked.isMarked(nv_i))
                {
                    final int nid = this.groupOf.of(nv_i);
                    if (nid != gid)
                    {
                        final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                        this.groupCost[nid] += cost;
                        // second count
                        this.groupCost[gid] += cost;
                        this.totalCost += 2 * cost;
                    }
                }
                it.next();
            }

            // accept?
            final double delta = this.totalCost - oldTotalCost;
            if (delta > 0)
            {
                final double prob = 1. - Math.exp(-delta / temp);
                final double rand = this.random.nextDouble();
                if (rand < prob)
                {
                    // rollback
                    this.totalCost = oldTotalCost;
                    this.marked.mark(oldNode, true);
                    this.marked.mark(newNode, false);
                    chosen[gid] = oldNode;
                    this.groupCost[gid] = oldGroupCost;

                    // here we only need to undo those edges activated above:
                    // CAREFUL to avoid double counting .. as above remark

                    // oldNode
                    it = oldNode.edges();
                    while (it.ok())
                    {
                        final Edge ev_i = it.edge();
                        final Node2 nv_i = ev_i.opposite(oldNode);
                        if (this.marked.isMarked(nv_i))
                        {
                            final int nid = this.groupOf.of(nv_i);
                            if (nid != gid)
                            {
                                final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                this.groupCost[nid] += cost;
                            }
                        }
                        it.next();
                    }
                    // newNode
                    it = newNode.edges();
                    while (it.ok())
                    {
                        final Edge ev_i = it.edge();
                        final Node2 nv_i = ev_i.opposite(newNode);
                        if (this.marked.isMarked(nv_i))
                        {
                            final int nid = this.groupOf.of(nv_i);
                            if (nid != gid)
                            {
                                final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                this.groupCost[nid] -= cost;
                            }
                        }
                        it.next();
                    }
                }
                else { /* accepted */ }
            }
            else /* delta <= 0 improving */ { /* nothing to do */ }

            // improved in local move?
            if (oldTotalCost > this.totalCost) { improved = true; }

            moves += 1;
        }
        return improved;
    }

    /**
     * Makes one pass of random single-group moves at temperature temp and reports whether any move
     * lowered totalCost. Mode 4 uses conflict counting; every other mode uses edge-cost
     * bookkeeping.
     */
    private boolean metropolisPassGrouped(final Node2[] chosen, final double temp, final int groupCount)
    {
        boolean improved = false;
        if (this.mode != 4)
        {
            // edge-cost pass
            {
                int moves = 0;
                // The budget is movesPerNode times groupCount; a pass past the deadline still
                // makes minMoves attempts.
                while (moves < this.movesPerNode * groupCount)
                {
                    if (!(this.hasTimeLeft() || moves < this.minMoves)) { break; }
                    final int gid = this.random.nextInt(groupCount);
                    // A group with zero or one candidate cannot change, and it still uses up one
                    // attempt.
                    if (this.groupCandidates[gid].length <= 1) { moves += 1; continue; }

                    final int nextIndex = this.random.nextInt(this.groupCandidates[gid].length);
                    final Node2 oldNode = chosen[gid];
                    // Drawing the current node again is allowed. Its removal and re-addition
                    // cancel out, so delta is 0 and the move is kept.
                    final Node2 newNode = this.groupCandidates[gid][nextIndex];

                    // tentative apply
                    chosen[gid] = newNode;
                    // oldNode is unmarked and newNode marked before the loops, so the loops see
                    // the other groups' choices. The nid != gid test skips any node of the moving
                    // group itself.
                    this.marked.mark(oldNode, false);
                    this.marked.mark(newNode, true);

                    // local delta computations
                    final double oldTotalCost = this.totalCost;
                    // Snapshots for rollback. Other groups' shares are not saved and are undone
                    // edge by edge instead.
                    final double oldGroupCost = this.groupCost[gid];

                    // swap node costs
                    this.totalCost = ((this.totalCost - this.nodeCost(oldNode)) + this.nodeCost(newNode));

                    // activate edges to newNode; each edge contributes 2
                    // we must not double count each edges that connects to newNode
                    EdgeCursor it;

                    // oldNode
                    it = oldNode.edges();
                    // Each edge from oldNode to another group's choice was counted once from each
                    // end, so 2 × cost leaves the total, and each end's share drops by cost.
                    while (it.ok())
                    {
                        final Edge ev_i = it.edge();
                        final Node2 nv_i = ev_i.opposite(oldNode);
                        if (this.marked.isMarked(nv_i))
                        {
                            final int nid = this.groupOf.of(nv_i);
                            if (nid != gid)
                            {
                                final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                this.groupCost[nid] -= cost;
                                // first count
                                this.groupCost[gid] -= cost;
                                this.totalCost -= 2 * cost;
                            }
                        }
                        it.next();
                    }

                    // newNode
                    it = newNode.edges();
                    // The mirror of the loop above: each edge from newNode to another group's
                    // choice adds 2 × cost to the total and cost to both shares.
                    while (it.ok())
                    {
                        final Edge ev_i = it.edge();
                        final Node2 nv_i = ev_i.opposite(newNode);
                        if (this.marked.isMarked(nv_i))
                        {
                            final int nid = this.groupOf.of(nv_i);
                            if (nid != gid)
                            {
                                final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                this.groupCost[nid] += cost;
                                // second count
                                this.groupCost[gid] += cost;
                                this.totalCost += 2 * cost;
                            }
                        }
                        it.next();
                    }

                    // accept?
                    final double delta = this.totalCost - oldTotalCost;
                    // Example: old node cost 0.2 with one edge of cost 3, new node cost 0.5 with
                    // one edge of cost 1: delta = 0.3 − 6 + 2 = −3.7, so the move is kept without
                    // a draw.
                    if (delta > 0)
                    {
                        // The rollback chance is 1 − exp(−delta/temp), so a worse move survives
                        // with chance exp(−delta/temp). A delta of 1 survives about 67% of the
                        // time at 2.5, but only about 0.17% at 0.15625.
                        final double prob = 1. - Math.exp(-delta / temp);
                        final double rand = this.random.nextDouble();
                        if (rand < prob)
                        {
                            // rollback
                            this.totalCost = oldTotalCost;
                            // Rolling back restores the marks, the selection slot, totalCost and
                            // gid's share from the snapshot.
                            this.marked.mark(oldNode, true);
                            this.marked.mark(newNode, false);
                            chosen[gid] = oldNode;
                            this.groupCost[gid] = oldGroupCost;

                            // here we only need to undo those edges activated above:
                            // CAREFUL to avoid double counting .. as above remark

                            // oldNode
                            it = oldNode.edges();
                            // The other groups' choices did not change, so these loops visit the
                            // same neighbours as the forward loops. Adding back old edges and
                            // removing new edges undoes the forward changes to their shares.
                            while (it.ok())
                            {
                                final Edge ev_i = it.edge();
                                final Node2 nv_i = ev_i.opposite(oldNode);
                                if (this.marked.isMarked(nv_i))
                                {
                                    final int nid = this.groupOf.of(nv_i);
                                    if (nid != gid)
                                    {
                                        final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                        this.groupCost[nid] += cost;
                                    }
                                }
                                it.next();
                            }
                            // newNode
                            it = newNode.edges();
                            while (it.ok())
                            {
                                final Edge ev_i = it.edge();
                                final Node2 nv_i = ev_i.opposite(newNode);
                                if (this.marked.isMarked(nv_i))
                                {
                                    final int nid = this.groupOf.of(nv_i);
                                    if (nid != gid)
                                    {
                                        final double cost = this.costModel.cost(ev_i) * this.edgeScale();
                                        this.groupCost[nid] -= cost;
                                    }
                                }
                                it.next();
                            }
                        }
                        else { /* accepted */ }
                    }
                    else /* delta <= 0 improving */ { /* nothing to do */ }

                    // improved in local move?
                    if (oldTotalCost > this.totalCost) { improved = true; }

                    // Every attempt counts toward the budget, whether it was kept or rolled back.
                    moves += 1;
                }

            }

        }
        else
        {
            // mode 4: unit cost per conflicting group
            final NodeMap unitIndex = this.marked;

            // unitIndex is the same map as marked, so marks made here are seen by every other
            // pass.
            int moves = 0;
            while (moves < this.movesPerNode * groupCount)
            {
                if (!(this.hasTimeLeft() || moves < this.minMoves)) { break; }
                // Drawn uniformly. Unlike the edge-cost branch, an empty group here is retried
                // without using up an attempt.
                final int gid = this.random.nextInt(groupCount);
                // empty groups are skipped without counting a move
                if (this.groupCandidates[gid].length == 0) { continue; }

                // The index is drawn before the single-candidate test, so the random stream
                // advances even for a group that cannot change.
                final int nextIndex = this.random.nextInt(this.groupCandidates[gid].length);
                if (this.groupCandidates[gid].length == 1) { moves += 1; continue; }
                final Node2 oldNode = chosen[gid];
                final Node2 newNode = this.groupCandidates[gid][nextIndex];

                // tentative apply
                chosen[gid] = newNode;
                // This branch uses the same mark swap as the edge-cost branch.
                unitIndex.mark(oldNode, false);
                unitIndex.mark(newNode, true);

                // local delta computations
                final double oldTotalCost = this.totalCost;
                // The snapshot is needed because gid's count is later overwritten, not adjusted.
                // Its flat 1 stays in totalCost for now and is settled after the new count is
                // known.
                final double oldGroupCost = this.groupCost[gid];

                // old group-cost 1 is not removed here
                // will be wiped out for the new group-cost
                this.totalCost = ((this.totalCost - this.nodeCost(oldNode)) + this.nodeCost(newNode));

                // remove old
                NodeCursor it;

                // old
                it = oldNode.neighbors();
                // Each chosen neighbour in another group loses one conflict. A group whose count
                // drops to 0 removes its flat 1 from totalCost.
                while (it.ok())
                {
                    final Node2 nv_i = it.node();
                    // The test against oldNode keeps a node from counting itself.
                    if (unitIndex.isMarked(nv_i) && nv_i != oldNode)
                    {
                        final int nid = this.groupOf.of(nv_i);
                        if (nid != gid)
                        {
                            this.groupCost[nid] -= 1; // should be >= 1
                            if (this.groupCost[nid] == 0) { this.totalCost -= 1; }
                        }
                    }
                    it.next();
                }

                // add new neighbors
                double nextGroupCost = 0;
                // Counts newNode's conflicts with other groups' choices. Each neighbour group
                // gains one, and a count rising from 0 to 1 adds that group's flat 1.
                it = newNode.neighbors();
                while (it.ok())
                {
                    final Node2 nv_i = it.node();
                    if (unitIndex.isMarked(nv_i) && nv_i != newNode)
                    {
                        final int nid = this.groupOf.of(nv_i);
                        if (nid != gid)
                        {
                            this.groupCost[nid] += 1;
                            nextGroupCost += 1;
                            if (this.groupCost[nid] == 1) { this.totalCost += 1; }
                        }
                    }
                    it.next();
                }
                // gid's flat 1 changes only on a change between zero and positive. Example: counts
                // 2 → 0 lower totalCost by 1, 0 → 3 raise it by 1, and 2 → 3 leave it unchanged.
                this.groupCost[gid] = nextGroupCost;
                if (oldGroupCost == 0 && nextGroupCost > 0) { this.totalCost += 1; }
                if (oldGroupCost > 0 && nextGroupCost == 0) { this.totalCost -= 1; }

                // accept?
                final double delta = this.totalCost - oldTotalCost;
                if (delta > 0)
                {
                    // This is the same acceptance rule as the edge-cost branch, with delta now
                    // counted in whole conflicts plus node costs.
                    final double prob = 1. - Math.exp(-delta / temp);
                    final double rand = this.random.nextDouble();
                    if (rand < prob)
                    {
                        // rollback
                        this.totalCost = oldTotalCost;
                        // totalCost and gid's count come from the snapshot, so none of the flat-1
                        // changes need undoing here.
                        unitIndex.mark(oldNode, true);
                        unitIndex.mark(newNode, false);
                        chosen[gid] = oldNode;
                        this.groupCost[gid] = oldGroupCost;

                        // here we only need to undo those neighbors activated above:

                        // old
                        it = oldNode.neighbors();
                        // Gives back the conflict each of oldNode's chosen neighbours in other
                        // groups lost in the forward step.
                        while (it.ok())
                        {
                            final Node2 nv_i = it.node();
                            int nid;
                            if ((nid = this.groupOf.of(nv_i)) != gid && unitIndex.isMarked(nv_i))
                            {
                                this.groupCost[nid] += 1; // should be >= 1
                            }
                            it.next();
                        }
                        // remove new
                        it = newNode.neighbors();
                        // Takes away the conflict each of newNode's chosen neighbours in other
                        // groups gained in the forward step.
                        while (it.ok())
                        {
                            final Node2 nv_i = it.node();
                            int nid;
                            if ((nid = this.groupOf.of(nv_i)) != gid && unitIndex.isMarked(nv_i))
                            {
                                this.groupCost[nid] -= 1;
                            }
                            it.next();
                        }
                    }
                    else { /* accepted */ }
                }
                else /* delta <= 0 improving */ { /* nothing to do */ }

                // improved in local move?
                if (oldTotalCost > this.totalCost) { improved = true; }

                // end of group moves
                moves += 1;
            }
        }
        // anneal uses this result to decide whether to start another round.
        return improved;
    }
}
