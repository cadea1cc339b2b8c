/*
 * Holds a grid of rows and columns and hands out one shared cell object per row and column pair.
 * It publishes itself on a graph through a reader that ignores its key. Rows and columns are
 * created in index order, by the constructor or by addRow and addColumn, and getCell caches cells
 * by their packed indices. applyTo can reorder rows or columns by where their bound nodes
 * currently sit; it renumbers them and drops the cell cache, so cells must be fetched again
 * afterwards. Static helpers read the grid or the orientation layouter back from a graph.
 */
package fentaro;

import java.util.HashMap;

/**
 * The partition grid of a layout: rows and columns (cells) that the nodes are assigned to, like
 * the lanes of a pool. The grid is registered on the graph under PARTITION_GRID_KEY (a reader
 * that returns the grid for any key), and the node map under PARTITION_CELL_KEY gives each node
 * its cell (getCell(row, column)). A layouter keeps the nodes of one row (or column) together in a
 * band of its own.
 */
public final class AlignmentInfo {

    /**
     * Property keys. Here register and fromGraph use PARTITION_GRID_KEY and applyTo reads
     * POSITIONS_KEY, while AlignmentStage stores its node-to-cell map under PARTITION_CELL_KEY.
     */
    public static final Object PARTITION_GRID_KEY = "y.layout.grid.PartitionGrid.PARTITION_GRID_DPKEY";
    public static final Object PARTITION_CELL_KEY = "y.layout.grid.PartitionGrid.PARTITION_CELL_DPKEY";
    public static final Object ALIGNMENT_KEY = "y.layout.grid.PartitionGrid.ALIGNMENT_DPKEY";
    public static final Object ROW_KEY = "y.layout.grid.PartitionGrid.ROW_INDEX_DPKEY";
    public static final Object NODE_DESCRIPTOR_KEY = "y.layout.grid.PartitionGrid.NODE_DESCRIPTOR_DPKEY";
    public static final Object OFFSETS_KEY = "y.layout.grid.PartitionGrid.OFFSETS_DPKEY";
    public static final Object POSITIONS_KEY = "y.layout.grid.PartitionGrid.POSITIONS_DPKEY";

    /** The rows, PartitionRow in index order. */
    public final LinkedNodeList rows = new LinkedNodeList();
    /** The columns, PartitionCell in index order. */
    public final LinkedNodeList cells = new LinkedNodeList();
    /**
     * An alias of cells: it is the same list object, so additions through either name show in
     * both.
     */
    public final LinkedNodeList columns = cells;
    /** The lanes of a layered layout, one per row. */
    public final LinkedNodeList entries = rows;

    /**
     * Cell cache keyed by the packed row and column index (see getCell). applyTo clears it because
     * the indices change there.
     */
    private final HashMap<Long, CellId> ids = new HashMap<Long, CellId>();

    /**
     * The cell where a row and a column meet.
     */
    public static final class CellId extends PartitionCell implements PartitionData {
        public final PartitionRow row;
        public final PartitionCell column;

        /**
         * A cell takes its column's index as its own, so cells of one column share an index
         * whatever their row.
         */
        CellId(PartitionRow row, PartitionCell column) {
            super(column.index);
            this.row = row;
            this.column = column;
        }

        public PartitionRow getRow() {
            return row;
        }
    }

    /**
     * Reader that returns the grid for every key, the form in which the grid is registered.
     */
    public static final class GridProvider implements PropertyReader {
        private final AlignmentInfo grid;

        public GridProvider(AlignmentInfo grid) {
            this.grid = grid;
        }

        @Override
        public Object getValue(Object key) {
            // The key is ignored and every lookup yields the grid, which is why fromGraph can pass
            // null.
            return grid;
        }

        /**
         * No numeric data is stored, so numeric reads always give 0.
         */
        @Override
        public int getInt(Object key) {
            return 0;
        }

        @Override
        public double getDouble(Object key) {
            return 0;
        }

        @Override
        public boolean getBoolean(Object key) {
            // True exactly when a grid was supplied to the constructor.
            return grid != null;
        }
    }

    /**
     * Creates rowCount rows and then columnCount columns, indexed from 0 upwards; a zero or
     * negative count creates none.
     */
    public AlignmentInfo(int rowCount, int columnCount) {
        for (int i = 0; i < rowCount; i++) {
            addRow();
        }
        for (int i = 0; i < columnCount; i++) {
            addColumn();
        }
    }

    public final PartitionRow addRow() {
        // The new row's index is the current row count, so indices stay contiguous as long as rows
        // are only appended.
        PartitionRow row = new PartitionRow(rows.size());
        rows.add(row);
        return row;
    }

    public final PartitionCell addColumn() {
        PartitionCell column = new PartitionCell(cells.size());
        cells.add(column);
        return column;
    }

    public final PartitionRow rowAt(int index) {
        return (PartitionRow) rows.get(index);
    }

    public final PartitionCell cellAt(int index) {
        return (PartitionCell) cells.get(index);
    }

    /**
     * The cell of row rowIndex and column columnIndex; the same object for the same pair.
     */
    public final PartitionCell getCell(int rowIndex, int columnIndex) {
        // Packs the row into the upper 32 bits and the column into the lower 32; masking the
        // column keeps a negative column from sign-extending into the row bits. Row 2, column 3
        // gives the key 0x0000000200000003.
        Long key = ((long) rowIndex << 32) | (columnIndex & 0xffffffffL);
        CellId id = ids.get(key);
        // The first request creates and caches the cell, and later requests with the same pair
        // return that instance, so cells from the same grid can be compared by identity.
        if (id == null) {
            id = new CellId(rowAt(rowIndex), cellAt(columnIndex));
            ids.put(key, id);
        }
        return id;
    }

    /**
     * The cell for the span from (fromRow, fromColumn) to (toRow, toColumn). The layout keeps a
     * node in the partition of the span's first row and column.
     */
    public final PartitionCell getCell(int fromRow, int fromColumn, int toRow, int toColumn) {
        // Rows from 3 to 1 and columns from 4 to 1 give getCell(1, 1), whatever order the corners
        // are passed in.
        return getCell(Math.min(fromRow, toRow), Math.min(fromColumn, toColumn));
    }

    /**
     * Registers this grid on graph under PARTITION_GRID_KEY.
     */
    public final void register(Graph graph) {
        graph.setProperty(PARTITION_GRID_KEY, new GridProvider(this));
    }

    /**
     * The grid registered on graph, or null.
     */
    public static AlignmentInfo fromGraph(Graph graph) {
        // A graph without the grid key, or whose reader yields something other than a grid, gives
        // null.
        PropertyReader reader = graph.getProperty(PARTITION_GRID_KEY);
        if (reader == null) {
            return null;
        }
        // A null key is enough because GridProvider ignores its key.
        Object grid = reader.getValue(null);
        return grid instanceof AlignmentInfo ? (AlignmentInfo) grid : null;
    }

    /**
     * find, get, getInfo, infoOf and of all delegate to fromGraph unchanged.
     */
    public static AlignmentInfo find(Graph graph) {
        return fromGraph(graph);
    }

    public static AlignmentInfo get(Graph graph) {
        return fromGraph(graph);
    }

    public static AlignmentInfo getInfo(Graph graph) {
        return fromGraph(graph);
    }

    public static AlignmentInfo infoOf(Graph graph) {
        return fromGraph(graph);
    }

    public static AlignmentInfo of(Graph graph) {
        return fromGraph(graph);
    }

    /** Rows (startAligned) or columns (endAligned) take their order from the drawing: see applyTo. */
    public boolean startAligned;
    public boolean endAligned;

    /**
     * Orders the rows (columns false) or the columns (true) by the mean center y (x) of the nodes
     * the positions bind to them in the current drawing, and numbers them anew. The sort is
     * stable; a row or column without nodes stays right after the one before it.
     */
    public final void applyTo(LayoutGraph graph, boolean columns) {
        PropertyReader positions = graph.getValue(POSITIONS_KEY);
        LinkedNodeList list = columns ? cells : rows;
        // Without a positions reader, or with fewer than two entries, there is nothing to order,
        // and the indices stay as they are.
        if (positions == null || list.size() < 2) {
            return;
        }
        // Per row or column: [0] is the sum of node centres along the sort axis and [1] the number
        // of bindings counted.
        final HashMap<Object, double[]> sums = new HashMap<Object, double[]>();
        for (NodeIterator it = graph.nodes.nodeIterator(); it.hasCurrent(); it.advance()) {
            Node2 node = it.node();
            Object value = positions.getValue(node);
            // Nodes whose position value is not a GroupInfo are not bound to the grid and do not
            // count.
            if (!(value instanceof GroupInfo)) {
                continue;
            }
            for (Object o : ((GroupInfo) value).members) {
                GroupMember m = (GroupMember) o;
                // A member may hold a combined CellId. It is reduced to its row or column so that
                // the sums collect on the list entries themselves.
                Object key = columns ? m.cell : m.row;
                if (key instanceof CellId) {
                    key = columns ? ((CellId) key).column : ((CellId) key).row;
                }
                double[] sum = sums.get(key);
                if (sum == null) {
                    sums.put(key, sum = new double[2]);
                }
                sum[0] += columns ? graph.getCenterX(node) : graph.getCenterY(node);
                // A node bound to several cells of the same row adds its centre once per binding,
                // which weights the mean.
                sum[1]++;
            }
        }
        final HashMap<Object, Double> keys = new HashMap<Object, Double>();
        // Starts below every real coordinate, so leading entries without nodes sort to the front.
        double last = -Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            double[] sum = sums.get(item);
            // An entry without nodes inherits the previous entry's mean. Example: row 0 with node
            // centres 100 and 200 gets 150, an empty row 1 also gets 150, and row 2 with one node
            // at 50 gets 50, so the sorted order is row 2, row 0, row 1.
            if (sum != null) {
                last = sum[0] / sum[1];
            }
            keys.put(item, last);
        }
        list.sort(new java.util.Comparator() {
            @Override
            public int compare(Object a, Object b) {
                // Every list item was given a key in the loop above, so the unboxing here never
                // meets null.
                return Double.compare(keys.get(a), keys.get(b));
            }
        });
        // Indices are rewritten to the new positions. CellIds built earlier keep their old index,
        // so the cache is emptied below and getCell builds new ones.
        for (int i = 0; i < list.size(); i++) {
            ((PartitionCell) list.get(i)).index = i;
        }
        ids.clear();
    }

    /** The single-cell binding to the cell of row rowIndex and column columnIndex. */
    public final GroupInfo groupAt(int rowIndex, int columnIndex) {
        // Builds a fresh binding on every call; nothing is cached.
        return new GroupInfo(rowAt(rowIndex), cellAt(columnIndex));
    }

    public static GroupInfo groupOf(PartitionRow row, PartitionCell cell) {
        return new GroupInfo(row, cell);
    }

    /** A binding to the cells where the i-th row and the i-th column of the lists meet. */
    public static GroupInfo groupOf(LinkedNodeList rows, LinkedNodeList cells) {
        GroupInfo group = new GroupInfo();
        // Pairs entries by position and stops at the shorter list, so extra rows or columns are
        // left out.
        for (int i = 0; i < Math.min(rows.size(), cells.size()); i++) {
            group.add((PartitionRow) rows.get(i), (PartitionCell) cells.get(i));
        }
        return group;
    }

    /**
     * The orientation (0 to 3) of the orientation layouter the graph is laid out in, 0 outside
     * one.
     */
    public static byte modeOf(LayoutGraph graph) {
        PartitionOrientationLayouter layouter = orientationOf(graph);
        return layouter == null ? 0 : layouter.orientation;
    }

    /** Whether the orientation layouter the graph is laid out in mirrors its orientation. */
    public static boolean reversedOf(LayoutGraph graph) {
        PartitionOrientationLayouter layouter = orientationOf(graph);
        return layouter != null && layouter.hasFlag(layouter.orientation);
    }

    private static PartitionOrientationLayouter orientationOf(LayoutGraph graph) {
        // The reader is asked with the graph itself as the key. A missing reader or a value of
        // another type gives null, which modeOf and reversedOf treat as no layouter.
        PropertyReader reader = graph.getValue(PartitionOrientationLayouter.PARTITION_KEY_NAME);
        Object value = reader == null ? null : reader.getValue(graph);
        return value instanceof PartitionOrientationLayouter ? (PartitionOrientationLayouter) value : null;
    }
}
