package fentaro;

/**
 * A layouter, or a stage that wraps another layouter (its core, or delegate): whether it can lay
 * out a graph, and laying it out.
 * <p>
 * Implementations answer under several names. The names of each kind form a ring whose defaults
 * pass the call on to the next name, so a call under any name reaches the one the implementation
 * overrides; an implementation must override at least one name of each kind it is asked for.
 */
public interface Filter extends LayoutAlgorithm {

  /** Key of the data provider that marks the edges a layouter is restricted to. */
  Object DEFAULT_SCOPE = "y.layout.Layouter.SELECTED_EDGES";

  // ---- can it lay out the graph: canLayout, accept, accepts, appliesTo, canExecute, isReady,
  // layoutWithSelfLoops, routeAndCheck

  @Override
  default boolean canLayout( LayoutGraph graph ) {
    return accept( graph );
  }

  default boolean accept( LayoutGraph graph ) {
    return accepts( graph );
  }

  default boolean accepts( LayoutGraph graph ) {
    return appliesTo( graph );
  }

  default boolean appliesTo( LayoutGraph graph ) {
    return canExecute( graph );
  }

  default boolean canExecute( LayoutGraph graph ) {
    return isReady( graph );
  }

  default boolean isReady( LayoutGraph graph ) {
    return layoutWithSelfLoops( graph );
  }

  default boolean layoutWithSelfLoops( LayoutGraph graph ) {
    return routeAndCheck( graph );
  }

  default boolean routeAndCheck( LayoutGraph graph ) {
    return canLayout( graph );
  }

  // ---- lay out the graph: doLayout, apply, applyLayout, layout, process, route, convert,
  // routeGroupBorders

  @Override
  default void doLayout( LayoutGraph graph ) {
    apply( graph );
  }

  default void apply( LayoutGraph graph ) {
    applyLayout( graph );
  }

  default void applyLayout( LayoutGraph graph ) {
    layout( graph );
  }

  default void layout( LayoutGraph graph ) {
    process( graph );
  }

  default void process( LayoutGraph graph ) {
    route( graph );
  }

  default void route( LayoutGraph graph ) {
    convert( graph );
  }

  default void convert( LayoutGraph graph ) {
    routeGroupBorders( graph );
  }

  default void routeGroupBorders( LayoutGraph graph ) {
    doLayout( graph );
  }

  // ---- the wrapped layouter of a stage: getFilter, getDelegate, getLayouter, getRestriction

  @SuppressWarnings("unchecked")
  default <T extends Filter> T getFilter() {
    return (T) getDelegate();
  }

  default Filter getDelegate() {
    return getLayouter();
  }

  default Filter getLayouter() {
    return getRestriction();
  }

  default Filter getRestriction() {
    return getFilter();
  }

  // setFilter, setDelegate, setLayouter, setRestriction, setNext

  default void setFilter( Filter f ) {
    setDelegate( f );
  }

  default void setDelegate( Filter f ) {
    setLayouter( f );
  }

  default void setLayouter( Filter f ) {
    setRestriction( f );
  }

  default void setRestriction( Filter f ) {
    setNext( f );
  }

  default void setNext( Filter f ) {
    setFilter( f );
  }
}
// EOF
