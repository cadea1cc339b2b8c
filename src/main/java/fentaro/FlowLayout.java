/*
 * Runs a delegate layout on a transformed copy of a partition grid of rows and cells, then writes
 * the results back onto the original rows and cells. layout saves the graph's offset and position
 * values and builds a copy of every row and cell, whose axes and index order depend on the mode
 * and reversed flag. It rebinds each node's group to the copies and installs them on the graph in
 * place of the originals. When the graph is indexable, nodes bound to several cells are taken out,
 * and cells bound by single-cell nodes become LayoutNode segments for the delegate. After
 * applyCore, the group nodes are sized to the rectangle of their cells, applyPositions maps each
 * copy's geometry back through nodeCopies and edgeCopies, and the saved graph values are put back.
 * The copy maps, mode, reversed flag and segment tables are instance fields that the earlier steps
 * of one layout call fill and the later steps read.
 */
package fentaro;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Layout stage that transforms the partition grid according to the current
 * mode, runs the delegate layout on the transformed grid and maps the
 * results back onto the original rows and cells.
 */
public final class FlowLayout extends AbstractDelegatingFilter {

    /**
     * Graph key under which layoutGroups publishes each single-cell node's LayoutNode. Its earlier
     * value is kept in savedProperty, and applyGroupPositions puts it back after the delegate has
     * run.
     */
    private static final Object KEY = Markers.SEGMENT_KEY;

    /**
     * OFFSETS_KEY as found on entry to layout. applyPositions reads the original grid from it
     * while the key itself holds the copy's cut set, and layout restores it at the end.
     */
    private PropertyReader savedOffsets;
    /**
     * POSITIONS_KEY as found on entry to layout, set back on the graph as the last step. Unlike
     * the other fields it is package-private.
     */
    PropertyReader savedPositions;
    /**
     * Copy lookups rebuilt on every layout call: edgeCopies maps each original row and nodeCopies
     * each original cell to its copy. The copy is a row or a cell depending on mode, so callers
     * cast according to the mode branch they are in.
     */
    private HashMap edgeCopies, nodeCopies;
    /**
     * Transformation chosen by AlignmentInfo.modeOf; only the values 0 to 3 have branches. layout
     * and applyPositions must see the same value, which is why it is kept as a field between them.
     */
    private byte mode = 0;
    /**
     * Whether the copied order is mirrored; each mode reacts to it differently, so check the
     * branch in question before changing it.
     */
    private boolean reversed = false;
    /**
     * When this is null after a run, applyGroupPositions leaves KEY removed from the graph rather
     * than setting it.
     */
    private PropertyReader savedProperty; // previous value for KEY
    /**
     * Filled by layoutGroups for boundary cells only; applyGroupPositions skips any cell that has
     * no entry here.
     */
    private HashMap segmentMap;   // Cell -> LayoutNode
    /**
     * Filled by layoutGroups with the run of non-boundary cells that precedes each boundary cell;
     * a run can be empty.
     */
    private HashMap groupItems;   // LayoutNode -> LinkedNodeList containing Cells
    /**
     * Reset to null at each layoutGroups call, and set only when the sorted cells end with a run
     * after the last boundary cell.
     */
    private LinkedNodeList trailingItems; // trailing portion of last group
    /**
     * Latest boundary cell seen by layoutGroups; applyGroupPositions packs the trailing run
     * against its end and shortens it.
     */
    private PartitionCell lastItem; // for resizing trailingItems

    public FlowLayout() {}

    /**
     * Returns false only when a filter is installed and rejects the graph; with no filter every
     * graph is accepted.
     */
    @Override
    public final boolean accepts(LayoutGraph graph) {
        Filter filter = getFilter();
        if (filter == null) {
            // Anything goes...
        } else {
            if (!filter.accept(graph)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Transforms the grid, lays it out and maps it back in one call. The steps must keep their
     * order, because each one reads graph values or fields that the step before it set.
     */
    @Override
    public final void layout(LayoutGraph graph) {
        // Without a grid the delegate runs unchanged, and none of the saving, copying or restoring
        // below happens.
        AlignmentInfo info = AlignmentInfo.infoOf(graph);
        if (info == null) {
            applyCore(graph);
            return;
        }
        // Both values are read before anything is changed, so that the end of this method can put
        // them back.
        savedOffsets = graph.getValue(AlignmentInfo.OFFSETS_KEY);
        savedPositions = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        if (!graph.nodes.isEmpty()) {
            // Start and end alignment are applied to the original grid before it is copied below.
            if (info.startAligned) {
                info.applyTo(graph, false);
            }
            if (info.endAligned) {
                info.applyTo(graph, true);
            }
            
            // Without single-cell bindings, fall back to a provider based on the first group
            boolean isSimple = isSimple(graph);
            // isSimple holds when there are no positions or every bound node spans several cells.
            // In that case a PositionProvider built from the group at (0, 0) and the group id
            // values becomes the positions value that the copy step reads.
            if (isSimple) {
                GroupInfo masterInfo = info.groupAt(0, 0);
                PropertyReader ids = graph.getValue(GroupingKeys.GROUP_KEY);
                PositionProvider provider = new PositionProvider(this, ids, masterInfo);
                graph.setValue(AlignmentInfo.POSITIONS_KEY, provider);
            }
        }
        
        // Determine and cache the situation we're presented with
        mode = AlignmentInfo.modeOf(graph);
        reversed = AlignmentInfo.reversedOf(graph);
        // Fresh maps on every call; applyPositions later looks up every original cell in
        // nodeCopies and every original row in edgeCopies, so both must be complete after this
        // step.
        edgeCopies = new HashMap();
        nodeCopies = new HashMap();
        
        // Build a transformed copy of the grid for the current mode
        PropertyReader positions = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        // positions holds either the original bindings or the provider set above; the map built
        // below replaces it for the delegate.
        AlignmentInfo rInfo = null;
        NodeMap map = NodeMaps.nodeMap();
        // Mode 0 keeps cells as cells and rows as rows; rInfo is sized from the row count and the
        // cell count, in that order.
        if (mode == 0) { // PartitionCell -> PartitionCell
            int max = info.cells.size() - 1;
            rInfo = new AlignmentInfo(
                    info.rows.size(),
                    info.cells.size());
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                int index = 0;
                PartitionCell copyCell = null;
                // When reversed, the cell order is mirrored and leading and trailing are swapped:
                // with 4 cells, max is 3, so original index 1 becomes copy index 2.
                if (reversed) {
                    index = (max - origCell.index);
                    copyCell = rInfo.cellAt(index);
                    copyCell.setLeading(origCell.trailing);
                    copyCell.setTrailing(origCell.leading);     
                } else {
                    index = origCell.index;
                    copyCell = rInfo.cellAt(index);
                    copyCell.setLeading(origCell.leading);
                    copyCell.setTrailing(origCell.trailing);                
                }
                // flag, minimum and weight carry over unchanged in every mode; only the index and
                // the leading/trailing pair depend on the direction.
                copyCell.flag = origCell.flag;
                copyCell.setMinimum(origCell.minimum);
                copyCell.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyCell);
            }
            
            // Duplicate the rows...
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow row = (PartitionRow) cur.current();
                // In this mode rows keep their index and margins, and reversed has no effect on
                // them.
                PartitionRow copyRow = rInfo.rowAt(row.index);
                copyRow.flag = row.flag;
                copyRow.setMinimum(row.minimum);
                copyRow.setLeading(row.leading);
                copyRow.setTrailing(row.trailing);
                copyRow.setWeight(row.weight);
                edgeCopies.put(row, copyRow);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                // Each bound node gets a GroupInfo over the copies. A multi group is rebuilt
                // member by member, and a single binding is rebuilt from its one row and cell.
                // Nodes without a GroupInfo get no entry in the new map.
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            rows.add(edgeCopies.get(member.row));
                            cells.add(nodeCopies.get(member.cell));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) edgeCopies.get(groupInfo.row()),
                            (PartitionCell) nodeCopies.get(groupInfo.cell())));                            
                    }
                }
            }
        } else if (mode == 1) { // PartitionCell <-> PartitionRow
            // Exchange the rows and the cells
            rInfo = new AlignmentInfo(
                    info.cells.size(),
                    info.rows.size());
            // Duplicate the cells...
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                // Mode 1 exchanges the axes: each original cell becomes the copy row with the same
                // index, with leading and trailing swapped, so nodeCopies holds PartitionRow
                // values here.
                PartitionCell origCell = (PartitionCell) cur.current();
                PartitionRow copyRow = rInfo.rowAt(origCell.index);
                copyRow.flag = origCell.flag;
                copyRow.setMinimum(origCell.minimum);
                copyRow.setLeading(origCell.trailing);
                copyRow.setTrailing(origCell.leading);
                copyRow.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyRow);
            }
            
            // Rows become copy cells. Without reversed the order is mirrored and the margins are
            // kept: with 3 rows, max is 2 and row 0 lands in copy cell 2. With reversed the index
            // is kept and the margins are swapped.
            int max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                PartitionCell copyCell = null;
                if (reversed) {
                    copyCell = rInfo.cellAt(origRow.index);
                    copyCell.setLeading(origRow.trailing);
                    copyCell.setTrailing(origRow.leading);
                } else {
                    copyCell = rInfo.cellAt(max - origRow.index);
                    copyCell.setLeading(origRow.leading);
                    copyCell.setTrailing(origRow.trailing);
                }
                copyCell.flag = origRow.flag;
                copyCell.setMinimum(origRow.minimum);
                copyCell.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyCell);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            // Because the axes are exchanged, a member's cell supplies the copy
                            // row and its row supplies the copy cell; the single-binding case
                            // below swaps them the same way.
                            rows.add(nodeCopies.get(member.cell));
                            cells.add(edgeCopies.get(member.row));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) nodeCopies.get(groupInfo.cell()),
                            (PartitionCell) edgeCopies.get(groupInfo.row())));                            
                    }
                }
            }
            
        } else if (mode == 3) { // PartitionCell -> PartitionRow (reverse cells)
            // Mode 3 also exchanges axes, so the copy is sized with the cell count first, as in
            // mode 1, but here the cell order is mirrored.
            rInfo = new AlignmentInfo(
                    info.cells.size(),
                    info.rows.size());
            int max = info.cells.size() - 1;
            // Duplicate the cells...
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                // Cell i becomes copy row max - i with its margins kept: with 5 cells, cell 0
                // becomes row 4 and cell 4 becomes row 0.
                PartitionRow copyRow = rInfo.rowAt(max - origCell.index);
                copyRow.flag = origCell.flag;
                copyRow.setMinimum(origCell.minimum);
                copyRow.setLeading(origCell.leading);
                copyRow.setTrailing(origCell.trailing);
                copyRow.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyRow);
            }
            // Duplicate the rows...
            max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                PartitionCell copyCell = null;
                // reversed works the opposite way from mode 1 here: reversed mirrors the row order
                // and keeps the margins, otherwise the index is kept and the margins are swapped.
                if (reversed) {
                    copyCell = rInfo.cellAt(max - origRow.index);
                    copyCell.setLeading(origRow.leading);
                    copyCell.setTrailing(origRow.trailing);
                } else {
                    copyCell = rInfo.cellAt(origRow.index);
                    copyCell.setLeading(origRow.trailing);
                    copyCell.setTrailing(origRow.leading);
                }
                copyCell.flag = origRow.flag;
                copyCell.setMinimum(origRow.minimum);
                copyCell.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyCell);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            // Groups are rebuilt with the same axis exchange as in mode 1: cell
                            // copies are the rows and row copies are the cells.
                            rows.add(nodeCopies.get(member.cell));
                            cells.add(edgeCopies.get(member.row));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) nodeCopies.get(groupInfo.cell()),
                            (PartitionCell) edgeCopies.get(groupInfo.row())));                            
                    }
                }
            }
        } else if (mode == 2) { // PartitionCell -> PartitionCell (reverse rows)
            // Mode 2 keeps both axes, like mode 0, but mirrors rows unconditionally.
            rInfo = new AlignmentInfo(
                    info.rows.size(),
                    info.cells.size());
            
            // Duplicate the cells...
            int max = info.cells.size() - 1;
            for (ListCursor cur = info.cells.cursor();
                cur.hasCurrent();
                cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                PartitionCell copyCell = null;
                // Cells are mirrored with swapped margins unless reversed, in which case they are
                // copied straight; this is the opposite of mode 0.
                if (reversed) {
                    copyCell = rInfo.cellAt(origCell.index);
                    copyCell.setLeading(origCell.leading);
                    copyCell.setTrailing(origCell.trailing);
                } else {
                    copyCell = rInfo.cellAt(max - origCell.index);
                    copyCell.setLeading(origCell.trailing);
                    copyCell.setTrailing(origCell.leading);
                }
                copyCell.flag = origCell.flag;
                copyCell.setMinimum(origCell.minimum);
                copyCell.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyCell);
            }
            
            max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                // Rows are always mirrored with their margins swapped in this mode, whatever
                // reversed says: with 3 rows, row 0 becomes copy row 2.
                PartitionRow copyRow = rInfo.rowAt(max - origRow.index);
                copyRow.flag = origRow.flag;
                copyRow.setMinimum(origRow.minimum);
                copyRow.setLeading(origRow.trailing);
                copyRow.setTrailing(origRow.leading);
                copyRow.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyRow);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            rows.add(edgeCopies.get(member.row));
                            cells.add(nodeCopies.get(member.cell));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) edgeCopies.get(groupInfo.row()),
                            (PartitionCell) nodeCopies.get(groupInfo.cell())));                            
                    }
                }
            }
        }
        // From here until the restore at the end, the delegate and the helpers below see only the
        // copies through these two keys.
        graph.setValue(AlignmentInfo.POSITIONS_KEY, map);
        graph.setValue(AlignmentInfo.OFFSETS_KEY, CutSetUtils.cutSetOf(rInfo));
        // info now refers to the copy grid, so layoutGroups and computeOffsets write positions
        // into the copies, which applyPositions reads later.
        info = rInfo;
        
        // Temporarily remove the group nodes...
        PropertyReader parentNodeIds = graph.getValue(GroupingKeys.PARENT_NODE_ID_KEY);
        // parentNodeIds is read first because buildOrder overwrites PARENT_NODE_ID_KEY. The queue
        // holds the nodes bound to several cells; they are removed so that the delegate never lays
        // them out.
        NodeQueue queue = buildOrder(graph);
        GraphRemover remover = new GraphRemover(graph);
        remover.removeNodeList(queue);
        
        // Layout the temporaries...
        if (graph.nodes.nodeCount > 0) {
            // While nodes remain, single-cell bindings become LayoutNode segments, the delegate
            // runs, and the segment results are written into the copy cells; the three calls
            // depend on this order.
            layoutGroups(info, graph);
            applyCore(graph);
            applyGroupPositions(graph);
        } else {
            // With no node left for the delegate, every copy row and cell is simply stacked at its
            // minimum size.
            computeOffsets(info);
        }
        
        // Restore the removed nodes
        remover.pruneNodesAndEdges();
        
        // Set up the group positions and edge routes...
        PropertyReader positions2 = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        // Positions are read again after the delegate has run, and the bounds of each removed
        // group node are computed from the members its GroupInfo lists.
        for (NodeIterator iter = queue.nodes(); iter.hasCurrent(); iter.advance()) {
            Node2 node = iter.node();
            GroupInfo groupInfo = (GroupInfo) positions2.getValue(node);
            
            // Find the boundaries of the group rectangle
            double leftX = Double.MAX_VALUE, topY = Double.MAX_VALUE;
            double rightX = -Double.MAX_VALUE, bottomY = -Double.MAX_VALUE;
            for (Iterator iterator = 
                    Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                GroupMember member = (GroupMember) iterator.next();
                PartitionCell cell = member.cell;
                // Cells span the horizontal axis and rows the vertical one, and the node's
                // rectangle is the union of its members. For example, members in cells [10, 30]
                // and [30, 50] and one row [0, 20] give location (10, 0) and size 40 by 20.
                double left = cell.position;
                double right = cell.position + cell.length;
                leftX = Math.min(leftX, left);
                rightX = Math.max(rightX, right);
                
                PartitionRow row = member.row;
                double top = row.position;
                double bottom = row.position + row.length;
                topY = Math.min(topY, top);
                bottomY = Math.max(bottomY, bottom);
            }
            graph.setSize(
                    node, 
                    rightX - leftX,
                    bottomY - topY);
            graph.setLocation(node, leftX, topY);
        }
        
        // Recompute the edges
        for (NodeIterator iter = queue.nodes(); iter.hasCurrent(); iter.advance()) {
            // Edges of the group nodes are reset only after those nodes have their final bounds,
            // because the delegate ran while they were removed.
            Node2 node = iter.node();
            for (EdgeCursor edges = node.edges(); edges.hasCurrent(); edges.advance()) {
                Edge edge = edges.edge();
                GraphLayoutUtils.resetEdge(graph, edge);
            }
        }
        
        // Set the values back to the grid positions
        applyPositions(graph);
        // PARENT_NODE_ID_KEY is reset only when it held a value before; otherwise the map that
        // buildOrder set, if any, stays on the graph.
        if (parentNodeIds != null) {
            graph.setValue(GroupingKeys.PARENT_NODE_ID_KEY, parentNodeIds);
        }
        // Positions and offsets are set back to the values saved at the start, after
        // applyPositions has already copied the geometry onto the original grid.
        graph.setValue(AlignmentInfo.POSITIONS_KEY, savedPositions);
        graph.setValue(AlignmentInfo.OFFSETS_KEY, savedOffsets);
    }

    /**
     * Returns true when no positions are set, or when every node that has a GroupInfo is a multi
     * group. A single node bound to one cell makes it false, and nodes without a GroupInfo do not
     * count.
     */
    private static boolean isSimple(LayoutGraph graph) {
        PropertyReader positions  
                = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        
        // First check if no custom positions are set...
        if (positions == null) {
            return true;
        }
            
        // No node may be bound to a single cell
        for (NodeIterator iter = graph.nodes.nodeIterator(); 
                iter.hasCurrent(); 
                iter.advance()) {
            Node2 node = iter.node();
            GroupInfo group = (GroupInfo) positions.getValue(node);
            if (group != null) {
                if (!group.multi) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Copies each copy's final position and length back onto the original grid, using nodeCopies
     * for cells and edgeCopies for rows. Lengths always pass over unchanged. Wherever layout
     * mirrored the index order, the original's position is the copy's far end, position plus
     * length, instead of its start: a copy at 10 with length 5 then gives 15.
     */
    private void applyPositions(LayoutGraph graph) {
        // The original grid comes from the saved reader, because the offsets key still holds the
        // copy's cut set at this point.
        AlignmentInfo info = (AlignmentInfo) savedOffsets.getValue(graph);
        // Mode 0: cells use the far end only when reversed, since only then were they mirrored;
        // rows were never mirrored.
        if (mode == 0) {
            for (ListCursor rcur = info.cells.cursor();
                    rcur.hasCurrent();
                    rcur.advance()) {
                PartitionCell cell = (PartitionCell) rcur.current();
                PartitionCell copyCell = (PartitionCell) nodeCopies.get(cell);
                if (reversed) {
                    cell.position = (copyCell.position + copyCell.length);
                } else {
                    cell.position = copyCell.position;
                }
                cell.length = copyCell.length;
            }
            for (ListCursor ccur = info.rows.cursor();
                    ccur.hasCurrent();
                    ccur.advance()) {
                PartitionRow row = (PartitionRow) ccur.current();
                PartitionRow copyRow = (PartitionRow) edgeCopies.get(row);
                row.position = copyRow.position;
                row.length = copyRow.length;
            }
        } else if (mode == 1) {
            // Mode 1: copy rows map back to cells by their start; copy cells map back to rows by
            // their far end unless reversed, matching the mirroring done in layout.
            for (ListCursor rcur = info.cells.cursor();
                    rcur.hasCurrent();
                    rcur.advance()) {
                PartitionCell cell = (PartitionCell) rcur.current();
                PartitionRow copyRow = (PartitionRow) nodeCopies.get(cell);
                cell.position = copyRow.position;
                cell.length = copyRow.length;
            }
            for (ListCursor ccur = info.rows.cursor();
                    ccur.hasCurrent();
                    ccur.advance()) {
                PartitionRow row = (PartitionRow) ccur.current();
                PartitionCell copyCell = (PartitionCell) edgeCopies.get(row);
                if (reversed) {
                    row.position = copyCell.position;
                } else {
                    row.position = (copyCell.position + copyCell.length);
                }
                row.length = copyCell.length;
            }
        } else if (mode == 3) {
            // Mode 3: cells were always mirrored, so they use the far end; rows use the far end
            // only when reversed.
            for (ListCursor rcur = info.cells.cursor();
                    rcur.hasCurrent();
                    rcur.advance()) {
                PartitionCell cell = (PartitionCell) rcur.current();
                PartitionRow copyRow = (PartitionRow) nodeCopies.get(cell);
                cell.position = copyRow.position + copyRow.length;
                cell.length = copyRow.length;
            }
            
            for (ListCursor ccur = info.rows.cursor();
                    ccur.hasCurrent();
                    ccur.advance()) {
                PartitionRow row = (PartitionRow) ccur.current();
                PartitionCell copyCell = (PartitionCell) edgeCopies.get(row);
                if (reversed) {
                    row.position = (copyCell.position + copyCell.length);
                } else {
                    row.position = copyCell.position;
                }
                row.length = copyCell.length;
            }
        } else if (mode == 2) {
            // Mode 2: cells use the far end unless reversed, and rows always do, because they were
            // always mirrored.
            for (ListCursor rcur = info.cells.cursor();
                    rcur.hasCurrent();
                    rcur.advance()) {
                PartitionCell cell = (PartitionCell) rcur.current();
                PartitionCell copyCell = (PartitionCell) nodeCopies.get(cell);
                if (reversed) {
                    cell.position = copyCell.position;
                } else {
                    cell.position = (copyCell.position + copyCell.length);
                }
                cell.length = copyCell.length;
            }
            for (ListCursor ccur = info.rows.cursor();
                    ccur.hasCurrent();
                    ccur.advance()) {
                PartitionRow row = (PartitionRow) ccur.current();
                PartitionRow copyRow = (PartitionRow) edgeCopies.get(row);
                row.position = (copyRow.position + copyRow.length);
                row.length = copyRow.length;
            }
        }        
    }
    
    /**
     * Writes the delegate's segment results into the grid cells. KEY is first set back to the
     * value layoutGroups saved, or left removed when there was none. For each cell that has a
     * LayoutNode, the run of cells before it is laid out from node.offset at minimum sizes, and
     * the cell itself takes the rest of node.height. The trailing run is then packed against the
     * end of the last boundary cell, which shrinks to make room.
     */
    private void applyGroupPositions(LayoutGraph graph) {
        AlignmentInfo info = AlignmentInfo.infoOf(graph);
        if (info == null) {
            return;
        }
        graph.removeValue(KEY);
        if (savedProperty != null) {
            graph.setValue(KEY, savedProperty);     
        }
        if (info.cells != null) {
            for (Iterator iter = info.cells.iterator(); iter.hasNext();) {
                PartitionCell seg = (PartitionCell) iter.next();
                LayoutNode node = (LayoutNode) segmentMap.get(seg);
                if (node != null) {
                    // With offset 0, items of minimum 5 and 7 and a height of 40, the items land
                    // at 0 and 5, and the boundary cell gets position 12 and length 28.
                    double position = node.offset;
                    double used = 0;

                    LinkedNodeList items = (LinkedNodeList) groupItems.get(node);
                    if (items != null) {
                        for (ListCursor cur = items.cursor();
                                cur.hasCurrent();
                                cur.advance()) {
                            PartitionCell cell = (PartitionCell) cur.current();
                            cell.position = position;
                            cell.length = cell.minimum;
                            used += cell.length;
                            position += cell.length;
                        }
                    }
                    seg.position = position;
                    seg.length = (node.height - used);
                }
            }
            if (trailingItems != null) {
                // The run is reversed so that cells are placed backwards from the end while
                // keeping their order. With the last boundary ending at 150 and trailing minima 10
                // then 20, the second cell goes to 130 and the first to 120, and the boundary then
                // ends at 120.
                double pos = lastItem.position + lastItem.length;
                trailingItems.reverse();
                for (ListCursor cur = trailingItems.cursor();
                        cur.hasCurrent();
                        cur.advance()) {
                    PartitionCell cell = (PartitionCell) cur.current();
                    pos -= cell.minimum;
                    cell.position = pos;
                    cell.length = cell.minimum;
                }
                lastItem.length = (pos - lastItem.position);
            }
        }
    }

    /**
     * Used when no node is left for the delegate: cells and rows are each stacked from 0 at their
     * minimum lengths in index order, so minima 3 and 4 give positions 0 and 3; leading, trailing
     * and weight are ignored.
     */
    private static void computeOffsets(AlignmentInfo info) {
        double pos = 0;
        for (int i = 0; i < info.cells.size(); i++) {
            PartitionCell cell = info.cellAt(i);
            cell.position = pos;
            cell.length = cell.minimum;
            pos += cell.length;
        }
        pos = 0;
        for (int i = 0; i < info.rows.size(); i++) {
            PartitionRow row = info.rowAt(i);
            row.position = pos;
            row.length = row.minimum;
            pos += row.length;
        }
    }
    
    /**
     * Returns the nodes bound to several cells, which layout removes. For each other node it
     * records under PARENT_NODE_ID_KEY its nearest ancestor that is not such a group node, or that
     * ancestor's NODE_ID_KEY value when it has one. On a graph that is not indexable the queue is
     * empty and nothing is recorded; without positions the queue is also empty.
     */
    private static NodeQueue buildOrder(LayoutGraph graph) {
        // We need to be indexable for this
        NodeQueue queue = new NodeQueue();
        if (AdjacencyIndex.isIndexable(graph)) {
            PropertyReader groups = 
                    graph.getValue(GroupingKeys.NODE_ID_KEY);
            AdjacencyIndex ai = new AdjacencyIndex(graph);
            PropertyReader positions  = 
                    graph.getValue(AlignmentInfo.POSITIONS_KEY);
            
            if (positions != null) {
                NodeMap map = NodeMaps.nodeMap();
                for (NodeIterator iter = graph.nodes.nodeIterator();
                        iter.hasCurrent();
                        iter.advance()) {
                    Node2 node = iter.node();
                    
                    GroupInfo groupInfo = 
                            (GroupInfo) positions.getValue(node);
                    if (groupInfo == null || !groupInfo.multi) {
                        // Not a group node!
                        Node2 parent = ai.parentOf(node);

                        // Find the highest level parent node...
                        GroupInfo parentGroupInfo = 
                                (GroupInfo) positions.getValue(parent);
                        // Ancestors that are multi-group nodes are skipped, because they are
                        // removed before the delegate runs and could not serve as a parent.
                        while (parentGroupInfo != null 
                                && parentGroupInfo.multi) {
                            parent = ai.parentOf(parent);
                            parentGroupInfo = 
                                    (GroupInfo) positions.getValue(parent);
                        }
                        
                        // When NODE_ID_KEY gives an id for the parent, that id is stored in its
                        // place, so a map value may be either a Node2 or an id.
                        Object obj = parent;
                        if (parent != null 
                                && groups != null
                                && groups.getValue(parent) != null) {
                            obj = groups.getValue(parent);
                        }
                        map.put(node, obj);
                    } else {
                        queue.add(node);
                    }
                }
                graph.setValue(GroupingKeys.PARENT_NODE_ID_KEY, map);
            }
            
            ai.close();
        }
        return queue;
    }

    /**
     * Turns the copy cells into LayoutNode segments for the delegate. Cells bound by single-cell
     * nodes are boundaries. After sorting, each run of other cells is attached to the boundary
     * that ends it, and its minimum sizes are added to both margins of that boundary's node. A run
     * after the last boundary becomes trailingItems and widens the last node instead. The fields
     * filled here are read by applyGroupPositions.
     */
    private void layoutGroups(AlignmentInfo info, LayoutGraph graph) {
        this.segmentMap = new HashMap();
        this.groupItems = new HashMap();
        
        SegmentRegistry registry = new SegmentRegistry();
        this.trailingItems = null;
        HashSet segs = new HashSet();
        segs.add(null); // null always counts as a group cell
        PropertyReader positions  
                = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        
        // Find the segments that'll mark the beginning and the end of each group
        for (NodeIterator iter = graph.nodes.nodeIterator();
                iter.hasCurrent();
                iter.advance()) {
            Node2 node = iter.node();
            GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
            if (groupInfo != null && !groupInfo.multi) {
                // Only single bindings add boundaries; cells reached only through multi groups end
                // up inside runs.
                segs.add(groupInfo.cell());
            }
        }

        if (info.cells != null && !info.cells.isEmpty()) {
            // The cells are sorted before grouping because the runs are defined by list order.
            Comparisons.sort(info.cells, null);
            for (Iterator iter = info.cells.iterator(); iter.hasNext();) {
                // This local list shadows the groupItems field; it collects the current run of
                // non-boundary cells, and used sums their minimum sizes.
                LinkedNodeList groupItems = new LinkedNodeList();
                double used = 0;
                PartitionCell current = (PartitionCell) iter.next();
                while (!segs.contains(current)) {
                    used += current.minimum;
                    groupItems.add(current);
                    if (iter.hasNext()) {
                        current = (PartitionCell) iter.next();
                    } else {
                        break;
                    }
                }
                // The run reached the end of the list without a boundary, so it becomes the
                // trailing part, and the node of the last boundary grows by the run's minimum in
                // width and in left margin.
                if (!segs.contains(current)) {
                    trailingItems = groupItems;
                    LayoutNode last = (LayoutNode) segmentMap.get(lastItem);
                    last.setWidth(last.width + used);
                    last.setLeftMargin(last.leftMargin + used);
                } else {
                    PartitionCell seg = current;
                    // Node ids are the registry size before adding, so they run 0, 1, 2 in
                    // creation order.
                    LayoutNode node = new LayoutNode(new Integer(registry.nodes.size()));
                    registry.nodes.add(node);
                    node.enabled = true;
    
                    // The node is seeded from the boundary cell: its minimum becomes the left
                    // margin, its trailing the right margin and its leading the width; its weight
                    // must lie in [0, 1] to become the ratio, otherwise an
                    // IllegalArgumentException is thrown.
                    node.setLeftMargin(seg.minimum);
                    node.setRightMargin(seg.trailing);
                    node.setWidth(seg.leading);
                    
                    double ratio = seg.weight;
                    if (ratio < 0 || ratio > 1) {
                        throw new IllegalArgumentException();
                    }
                    node.ratio = (ratio);
    
                    // The preceding run adds to both margins: a boundary with minimum 3 and
                    // trailing 2 after items of minimum 5 and 7 ends with left margin 15 and right
                    // margin 14.
                    node.setRightMargin(node.rightMargin + used);
                    node.setLeftMargin(node.leftMargin + used);
    
                    this.groupItems.put(node, groupItems);
                    segmentMap.put(seg, node);
                    // lastItem tracks the latest boundary, so that a trailing run found later can
                    // be attached to its node.
                    lastItem = seg;
                }
            }
            NodeMap map = NodeMaps.nodeMap();
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null && !groupInfo.multi) {
                    // Each single-cell node maps to the LayoutNode of its boundary cell;
                    // multi-group and unbound nodes get no entry.
                    map.put(node, segmentMap.get(groupInfo.cell()));
                }
            }
            // The previous KEY value is saved so that applyGroupPositions can restore it once the
            // delegate has read this map.
            savedProperty = graph.getValue(KEY);
            graph.setValue(KEY, map);
        }
    }

    /**
     * Performs the same copy step as the inline block in layout: it sets mode and reversed from
     * the graph, fills fresh nodeCopies and edgeCopies, installs the remapped positions and the
     * copy's cut set, and returns the copy grid. It reads the positions value for every node, so
     * that value must be present whenever the graph has nodes.
     */
    private AlignmentInfo transformGraph(LayoutGraph graph, AlignmentInfo info) {
        // Determine and cache the situation we're presented with
        mode = AlignmentInfo.modeOf(graph);
        reversed = AlignmentInfo.reversedOf(graph);
        edgeCopies = new HashMap();
        nodeCopies = new HashMap();
        
        // Build a transformed copy of the grid for the current mode
        PropertyReader positions = graph.getValue(AlignmentInfo.POSITIONS_KEY);
        AlignmentInfo rInfo = null;
        NodeMap map = NodeMaps.nodeMap();
        if (mode == 0) { // PartitionCell -> PartitionCell
            // max is the last cell index; a cell index is mirrored only when reversed.
            int max = info.cells.size() - 1;
            rInfo = new AlignmentInfo(
                    info.rows.size(),
                    info.cells.size());
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                int index = 0;
                PartitionCell copyCell = null;
                if (reversed) {
                    index = (max - origCell.index);
                    copyCell = rInfo.cellAt(index);
                    copyCell.setLeading(origCell.trailing);
                    copyCell.setTrailing(origCell.leading);     
                } else {
                    index = origCell.index;
                    copyCell = rInfo.cellAt(index);
                    copyCell.setLeading(origCell.leading);
                    copyCell.setTrailing(origCell.trailing);                
                }
                copyCell.flag = origCell.flag;
                copyCell.setMinimum(origCell.minimum);
                copyCell.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyCell);
            }
            
            // Duplicate the rows...
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow row = (PartitionRow) cur.current();
                // Rows keep their index, margins and weight unchanged in this mode.
                PartitionRow copyRow = rInfo.rowAt(row.index);
                copyRow.flag = row.flag;
                copyRow.setMinimum(row.minimum);
                copyRow.setLeading(row.leading);
                copyRow.setTrailing(row.trailing);
                copyRow.setWeight(row.weight);
                edgeCopies.put(row, copyRow);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            rows.add(edgeCopies.get(member.row));
                            cells.add(nodeCopies.get(member.cell));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) edgeCopies.get(groupInfo.row()),
                            (PartitionCell) nodeCopies.get(groupInfo.cell())));                            
                    }
                }
            }
        } else if (mode == 1) { // PartitionCell <-> PartitionRow
            // Exchange the rows and the cells
            rInfo = new AlignmentInfo(
                    info.cells.size(),
                    info.rows.size());
            // Duplicate the cells...
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                // Each cell becomes the copy row with the same index, with its leading and
                // trailing exchanged.
                PartitionRow copyRow = rInfo.rowAt(origCell.index);
                copyRow.flag = origCell.flag;
                copyRow.setMinimum(origCell.minimum);
                copyRow.setLeading(origCell.trailing);
                copyRow.setTrailing(origCell.leading);
                copyRow.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyRow);
            }
            
            // Rows go to copy cells at max - index unless reversed, where they keep their index
            // with swapped margins.
            int max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                PartitionCell copyCell = null;
                if (reversed) {
                    copyCell = rInfo.cellAt(origRow.index);
                    copyCell.setLeading(origRow.trailing);
                    copyCell.setTrailing(origRow.leading);
                } else {
                    copyCell = rInfo.cellAt(max - origRow.index);
                    copyCell.setLeading(origRow.leading);
                    copyCell.setTrailing(origRow.trailing);
                }
                copyCell.flag = origRow.flag;
                copyCell.setMinimum(origRow.minimum);
                copyCell.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyCell);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            // With exchanged axes, the member's cell copy is the row and the
                            // member's row copy is the cell.
                            rows.add(nodeCopies.get(member.cell));
                            cells.add(edgeCopies.get(member.row));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) nodeCopies.get(groupInfo.cell()),
                            (PartitionCell) edgeCopies.get(groupInfo.row())));                            
                    }
                }
            }
            
        } else if (mode == 3) { // PartitionCell -> PartitionRow (reverse cells)
            rInfo = new AlignmentInfo(
                    info.cells.size(),
                    info.rows.size());
            int max = info.cells.size() - 1;
            // Duplicate the cells...
            for (ListCursor cur = info.cells.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                // Cells map to copy rows in mirrored order: index i goes to max - i, with the
                // margins kept.
                PartitionRow copyRow = rInfo.rowAt(max - origCell.index);
                copyRow.flag = origCell.flag;
                copyRow.setMinimum(origCell.minimum);
                copyRow.setLeading(origCell.leading);
                copyRow.setTrailing(origCell.trailing);
                copyRow.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyRow);
            }
            // Duplicate the rows...
            max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                PartitionCell copyCell = null;
                if (reversed) {
                    // Rows are mirrored with their margins kept only when reversed; otherwise they
                    // keep their index with swapped margins.
                    copyCell = rInfo.cellAt(max - origRow.index);
                    copyCell.setLeading(origRow.leading);
                    copyCell.setTrailing(origRow.trailing);
                } else {
                    copyCell = rInfo.cellAt(origRow.index);
                    copyCell.setLeading(origRow.trailing);
                    copyCell.setTrailing(origRow.leading);
                }
                copyCell.flag = origRow.flag;
                copyCell.setMinimum(origRow.minimum);
                copyCell.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyCell);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            rows.add(nodeCopies.get(member.cell));
                            cells.add(edgeCopies.get(member.row));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) nodeCopies.get(groupInfo.cell()),
                            (PartitionCell) edgeCopies.get(groupInfo.row())));                            
                    }
                }
            }
        } else if (mode == 2) { // PartitionCell -> PartitionCell (reverse rows)
            rInfo = new AlignmentInfo(
                    info.rows.size(),
                    info.cells.size());
            
            // Duplicate the cells...
            int max = info.cells.size() - 1;
            for (ListCursor cur = info.cells.cursor();
                cur.hasCurrent();
                cur.advance()) {
                PartitionCell origCell = (PartitionCell) cur.current();
                PartitionCell copyCell = null;
                // The reverse of mode 0: reversed copies cells straight, otherwise they are
                // mirrored with swapped margins.
                if (reversed) {
                    copyCell = rInfo.cellAt(origCell.index);
                    copyCell.setLeading(origCell.leading);
                    copyCell.setTrailing(origCell.trailing);
                } else {
                    copyCell = rInfo.cellAt(max - origCell.index);
                    copyCell.setLeading(origCell.trailing);
                    copyCell.setTrailing(origCell.leading);
                }
                copyCell.flag = origCell.flag;
                copyCell.setMinimum(origCell.minimum);
                copyCell.setWeight(origCell.weight);
                nodeCopies.put(origCell, copyCell);
            }
            
            max = info.rows.size() - 1;
            for (ListCursor cur = info.rows.cursor();
                    cur.hasCurrent();
                    cur.advance()) {
                PartitionRow origRow = (PartitionRow) cur.current();
                // Rows are mirrored with swapped margins regardless of reversed.
                PartitionRow copyRow = rInfo.rowAt(max - origRow.index);
                copyRow.flag = origRow.flag;
                copyRow.setMinimum(origRow.minimum);
                copyRow.setLeading(origRow.trailing);
                copyRow.setTrailing(origRow.leading);
                copyRow.setWeight(origRow.weight);
                edgeCopies.put(origRow, copyRow);
            }
            
            // Repair the positions
            for (NodeIterator iter = graph.nodes.nodeIterator();
                    iter.hasCurrent();
                    iter.advance()) {
                Node2 node = iter.node();
                GroupInfo groupInfo = (GroupInfo) positions.getValue(node);
                if (groupInfo != null) {
                    if (groupInfo.multi) {
                        LinkedNodeList cells = new LinkedNodeList();
                        LinkedNodeList rows = new LinkedNodeList();
                        for (Iterator iterator = 
                                Collections.unmodifiableCollection(groupInfo.members).iterator(); iterator.hasNext();) {
                            GroupMember member = (GroupMember) iterator.next();
                            rows.add(edgeCopies.get(member.row));
                            cells.add(nodeCopies.get(member.cell));
                        }
                        map.put(node, AlignmentInfo.groupOf(rows, cells));                        
                    } else {
                        map.put(node, AlignmentInfo.groupOf(
                            (PartitionRow) edgeCopies.get(groupInfo.row()),
                            (PartitionCell) nodeCopies.get(groupInfo.cell())));                            
                    }
                }
            }
        }
        // Nothing in this method saves the previous values of these keys, so a later restore
        // depends on the caller having read them first, as layout does.
        graph.setValue(AlignmentInfo.POSITIONS_KEY, map);
        graph.setValue(AlignmentInfo.OFFSETS_KEY, CutSetUtils.cutSetOf(rInfo));
        
        return rInfo;
    }
}
