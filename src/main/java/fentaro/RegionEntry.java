package fentaro;

/**
 * A region together with its order and weight.
 */
final class RegionEntry {
    /**
     * There is no constructor, so order and weight start at 0 and region at null until assigned.
     */
    int order;
    Region2 region;
    int weight;	
}
