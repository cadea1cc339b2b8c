package fentaro;

/**
 * A layouter that lays out a whole graph, under the names of {@link Filter}: canLayout and
 * doLayout, or apply.
 */
public interface GraphLayouter extends Filter
{
}
