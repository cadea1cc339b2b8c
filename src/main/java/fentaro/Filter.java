/*
 * Lets a layouter implement any one of several method names per operation and still answer under
 * all of them. Each main default looks up, through FilterNames, which name the concrete class
 * overrides and calls it, while every alias default calls back into the main one. A call to an
 * alias therefore goes to the main default and from there to the overridden name, where it stops.
 * Getting and setting the wrapped layouter follow the same scheme.
 */
package fentaro;

/**
 * A layouter, or a stage that wraps another layouter (its core, or delegate): whether it can lay
 * out a graph, and laying it out.
 * <p>
 * Implementations answer under one of several names per kind (listed in {@link FilterNames}); a
 * call under any other name of the kind reaches the one the implementation overrides. Without
 * one, a layouter can lay out every graph, laying out does nothing and it wraps no layouter.
 */
public interface Filter extends LayoutAlgorithm {

  /** Key of the data provider that marks the edges a layouter is restricted to. */
  Object DEFAULT_SCOPE = "y.layout.Layouter.SELECTED_EDGES";

  // ---- can it lay out the graph

  @Override
  default boolean canLayout( LayoutGraph graph ) {
    // The first entry is the index in FilterNames.CAN of the name the class overrides. For
    // example, a class overriding only isReady gets 5, so canLayout calls isReady, and a call to
    // accepts goes to canLayout and then on to isReady. Index 0 (canLayout itself) and -1 (none)
    // both fall to true.
    switch (FilterNames.of( this )[0]) {
      case 1: return accept( graph );
      case 2: return accepts( graph );
      case 3: return appliesTo( graph );
      case 4: return canExecute( graph );
      case 5: return isReady( graph );
      case 6: return layoutWithSelfLoops( graph );
      case 7: return routeAndCheck( graph );
      default: return true;
    }
  }

  default boolean accept( LayoutGraph graph ) {
    // With no name overridden this ends in the true of canLayout rather than looping, since
    // canLayout then calls no alias.
    return canLayout( graph );
  }

  default boolean accepts( LayoutGraph graph ) {
    return canLayout( graph );
  }

  default boolean appliesTo( LayoutGraph graph ) {
    return canLayout( graph );
  }

  default boolean canExecute( LayoutGraph graph ) {
    return canLayout( graph );
  }

  default boolean isReady( LayoutGraph graph ) {
    return canLayout( graph );
  }

  default boolean layoutWithSelfLoops( LayoutGraph graph ) {
    return canLayout( graph );
  }

  default boolean routeAndCheck( LayoutGraph graph ) {
    return canLayout( graph );
  }

  // ---- lay out the graph

  @Override
  default void doLayout( LayoutGraph graph ) {
    // Same scheme over FilterNames.RUN; with no name overridden, laying out does nothing. If a
    // class overrides two names, FilterNames has already picked the one declared nearest the
    // class.
    switch (FilterNames.of( this )[1]) {
      case 1: apply( graph ); break;
      case 2: applyLayout( graph ); break;
      case 3: layout( graph ); break;
      case 4: process( graph ); break;
      case 5: route( graph ); break;
      case 6: convert( graph ); break;
      case 7: routeGroupBorders( graph ); break;
      default: break;
    }
  }

  default void apply( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void applyLayout( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void layout( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void process( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void route( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void convert( LayoutGraph graph ) {
    doLayout( graph );
  }

  default void routeGroupBorders( LayoutGraph graph ) {
    doLayout( graph );
  }

  // ---- the wrapped layouter of a stage

  /** The layouter this stage wraps, typed as the caller expects it; null for a plain layouter. */
  @SuppressWarnings("unchecked")
  default <T extends Filter> T getFilter() {
    // Index into FilterNames.GET. The cast to T is unchecked, so a wrapped layouter of another
    // type fails only where the caller assigns the result.
    switch (FilterNames.of( this )[2]) {
      case 1: return (T) getDelegate();
      case 2: return (T) getLayouter();
      case 3: return (T) getRestriction();
      default: return null;
    }
  }

  default Filter getDelegate() {
    return getFilter();
  }

  default Filter getLayouter() {
    return getFilter();
  }

  default Filter getRestriction() {
    return getFilter();
  }

  /** Sets the layouter this stage wraps; a plain layouter wraps none. */
  default void setFilter( Filter f ) {
    switch (FilterNames.of( this )[3]) {
      case 1: setDelegate( f ); break;
      case 2: setLayouter( f ); break;
      case 3: setRestriction( f ); break;
      case 4: setNext( f ); break;
      // A class overriding no setter name cannot hold a layouter, so setting one fails instead of
      // being silently dropped.
      default: throw new UnsupportedOperationException( getClass().getName() + " wraps no layouter" );
    }
  }

  default void setDelegate( Filter f ) {
    setFilter( f );
  }

  default void setLayouter( Filter f ) {
    setFilter( f );
  }

  default void setRestriction( Filter f ) {
    setFilter( f );
  }

  default void setNext( Filter f ) {
    setFilter( f );
  }
}
// EOF
