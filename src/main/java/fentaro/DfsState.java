package fentaro;

/**
 * Depth-first search number and low point of a node.
 */
final class DfsState {
    
    /**
     * 0 means not yet numbered. Numbers start at 1.
     */
    int dfsNum;
    int lowPoint;
}
