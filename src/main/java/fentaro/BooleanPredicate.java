/*
 * Within each kind, every alias forwards to the primary method (getValue, getBoolean or getInt).
 * The primary then switches on a per-class cached index to call the one alias the subclass
 * overrides. Because base aliases never call each other directly, the forwarding cannot loop:
 * whichever name is called reaches the override once. The reflection runs once per class, and
 * ClassValue caches the result.
 */
package fentaro;

/**
 * Adapter for a {@link PropertyReader} that computes its values: every method has a default. A
 * subclass answers a kind of value (object, boolean, int, double) under one of several names; a
 * call under any other name of that kind reaches the one the subclass overrides. Values not
 * computed read as null, false, 0 or 0.0; getDouble reads getInt when the subclass computes ints.
 */
public abstract class BooleanPredicate implements PropertyReader {

  /**
   * A name's position in its list is the index the switch below uses; slot 0 is the primary method
   * itself.
   */
  private static final String[] VALUE_NAMES = { "getValue", "get", "apply", "lookup", "transform",
      "transformValue", "unwrap", "mapToIndex", "getIndex" };
  private static final String[] BOOLEAN_NAMES = { "getBoolean", "accept", "accepts", "acceptsKey",
      "test", "isUnlabeled" };
  private static final String[] INT_NAMES = { "getInt", "costOf", "degree", "keyOf" };

  /** Per subclass: which name of each kind it overrides (index into the name lists, -1: none). */
  private static final ClassValue<int[]> OVERRIDDEN = new ClassValue<int[]>() {
    @Override
    protected int[] computeValue( Class<?> type ) {
      // The three slots, in order, are for the value, boolean and int kinds.
      return new int[] { find( type, VALUE_NAMES ), find( type, BOOLEAN_NAMES ), find( type, INT_NAMES ) };
    }
  };

  /**
   * The result is the first name in list order whose public one-argument method is declared
   * outside this class. For example, a subclass overriding test gives index 4 in BOOLEAN_NAMES, so
   * getBoolean calls test. If a subclass overrides two names, the earlier one wins.
   */
  private static int find( Class<?> type, String[] names ) {
    for (int i = 0; i < names.length; i++) {
      try {
        // getMethod also searches superclasses, so an override in an intermediate subclass counts
        // too.
        if (type.getMethod( names[i], Object.class ).getDeclaringClass() != BooleanPredicate.class) {
          return i;
        }
      } catch (NoSuchMethodException e) {
        // every name is declared here
      }
    }
    return -1;
  }

  protected BooleanPredicate() {
  }

  // ---- values

  @Override
  public Object getValue( Object key ) {
    switch (OVERRIDDEN.get( getClass() )[0]) {
      case 1: return get( key );
      case 2: return apply( key );
      case 3: return lookup( key );
      case 4: return transform( key );
      case 5: return transformValue( key );
      case 6: return unwrap( key );
      case 7: return mapToIndex( key );
      case 8: return getIndex( key );
      // Index 0 means the subclass overrides getValue itself, so this body runs only through
      // super.getValue and, like -1, gives null.
      default: return null;
    }
  }

  @Override
  public Object get( Object key ) {
    return getValue( key );
  }

  public Object apply( Object key ) {
    return getValue( key );
  }

  public Object lookup( Object key ) {
    return getValue( key );
  }

  public Object transform( Object key ) {
    return getValue( key );
  }

  public Object transformValue( Object key ) {
    return getValue( key );
  }

  public Object unwrap( Object key ) {
    return getValue( key );
  }

  public Object mapToIndex( Object key ) {
    return getValue( key );
  }

  public Object getIndex( Object key ) {
    return getValue( key );
  }

  // ---- booleans

  @Override
  public boolean getBoolean( Object key ) {
    switch (OVERRIDDEN.get( getClass() )[1]) {
      case 1: return accept( key );
      case 2: return accepts( key );
      case 3: return acceptsKey( key );
      case 4: return test( key );
      case 5: return isUnlabeled( key );
      // As with values, an override of getBoolean itself or of no name at all lands here and reads
      // false.
      default: return false;
    }
  }

  public boolean accept( Object key ) {
    return getBoolean( key );
  }

  @Override
  public boolean accepts( Object key ) {
    return getBoolean( key );
  }

  public boolean acceptsKey( Object key ) {
    return getBoolean( key );
  }

  public boolean test( Object key ) {
    return getBoolean( key );
  }

  public boolean isUnlabeled( Object key ) {
    return getBoolean( key );
  }

  // ---- numbers

  @Override
  public int getInt( Object key ) {
    switch (OVERRIDDEN.get( getClass() )[2]) {
      case 1: return costOf( key );
      case 2: return degree( key );
      case 3: return keyOf( key );
      // A subclass that overrides no int name reads 0 for every key.
      default: return 0;
    }
  }

  public int costOf( Object key ) {
    return getInt( key );
  }

  public int degree( Object key ) {
    return getInt( key );
  }

  public int keyOf( Object key ) {
    return getInt( key );
  }

  @Override
  public double getDouble( Object key ) {
    // The result passes through getInt, so a subclass computing ints also yields doubles. No
    // fractional value appears unless getDouble itself is overridden.
    return getInt( key );
  }
}
// EOF
