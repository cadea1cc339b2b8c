package fentaro;

/**
 * Lays out the marked part of a graph component by component; its stages (LayoutStage2) and
 * filters read and write their state on it. Only the state the compiling helpers use is here;
 * the layouter's own steps (prepareNodes, placeNodes, routeEdges, ...) are still missing.
 */
final class ComponentLayout2 {

    /**
     * The key whose provider marks the nodes that are laid out (the partition); unmarked nodes
     * keep their place.
     */
    public static final Object PARTITION_KEY = "ComponentLayout2.PARTITION_KEY";

    /**
     * The group hierarchy of the graph being laid out, set when a layout starts and released
     * when it ends.
     */
    AdjacencyIndex adjacency;
}
