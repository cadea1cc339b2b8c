/*
 * Works out once per concrete class which name of each kind a Filter overrides, so the defaults of
 * Filter dispatch through a table lookup rather than reflection on every call. ClassValue computes
 * the four indices on the first call of of for a class and keeps them.
 */
package fentaro;

/**
 * Which of the names of {@link Filter} an implementation overrides, per class: for each kind
 * (can lay out, lay out, get the wrapped layouter, set it) the index of the first name in the
 * lists below that the class declares itself, -1 for none.
 */
final class FilterNames {

  static final String[] CAN = { "canLayout", "accept", "accepts", "appliesTo", "canExecute", "isReady",
      "layoutWithSelfLoops", "routeAndCheck" };
  static final String[] RUN = { "doLayout", "apply", "applyLayout", "layout", "process", "route", "convert",
      "routeGroupBorders" };
  static final String[] GET = { "getFilter", "getDelegate", "getLayouter", "getRestriction" };
  static final String[] SET = { "setFilter", "setDelegate", "setLayouter", "setRestriction", "setNext" };

  static final ClassValue<int[]> OVERRIDDEN = new ClassValue<int[]>() {
    @Override
    protected int[] computeValue( Class<?> type ) {
      // The parameter types must be exactly those of the Filter signatures, since getMethod
      // matches exact parameter types. The getters take none.
      return new int[] { find( type, CAN, LayoutGraph.class ), find( type, RUN, LayoutGraph.class ),
          find( type, GET, null ), find( type, SET, Filter.class ) };
    }
  };

  private FilterNames() {
  }

  /** Of the names a class overrides, the one declared nearest to the class itself wins. */
  private static int find( Class<?> type, String[] names, Class<?> parameter ) {
    int best = -1, bestDepth = Integer.MAX_VALUE;
    for (int i = 0; i < names.length; i++) {
      try {
        Class<?> owner = (parameter == null ? type.getMethod( names[i] ) : type.getMethod( names[i], parameter ))
            .getDeclaringClass();
        // A method still declared by Filter or LayoutAlgorithm is the inherited default, not an
        // override.
        if (owner != Filter.class && owner != LayoutAlgorithm.class) {
          int depth = 0;
          // Counts superclass steps from type up to the declarer. If class A overrides apply and
          // its subclass B overrides layout, then for B the depths are 1 and 0, so layout (index
          // 3) wins. On equal depth the earlier name stays, since the test is strict.
          for (Class<?> c = type; c != null && c != owner; c = c.getSuperclass()) depth++;
          if (depth < bestDepth) {
            best = i;
            bestDepth = depth;
          }
        }
      } catch (NoSuchMethodException e) {
        // every name is declared by Filter
      }
    }
    return best;
  }

  static int[] of( Filter f ) {
    return OVERRIDDEN.get( f.getClass() );
  }
}
// EOF
