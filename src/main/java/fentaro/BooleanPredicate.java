package fentaro;

/**
 * Adapter for a {@link PropertyReader} that computes its values: every method has a default. A
 * subclass overrides the getter it answers under one of the names below; each getter falls back
 * to the next name of its kind, so a read through the PropertyReader methods reaches it. Values
 * not computed read as null, false, 0 or 0.0.
 */
public abstract class BooleanPredicate implements PropertyReader {

  protected BooleanPredicate() {
  }

  // ---- values: getValue, get, apply, lookup, transform, transformValue, unwrap, mapToIndex, getIndex

  @Override
  public Object getValue( Object key ) {
    return get( key );
  }

  @Override
  public Object get( Object key ) {
    return apply( key );
  }

  public Object apply( Object key ) {
    return lookup( key );
  }

  public Object lookup( Object key ) {
    return transform( key );
  }

  public Object transform( Object key ) {
    return transformValue( key );
  }

  public Object transformValue( Object key ) {
    return unwrap( key );
  }

  public Object unwrap( Object key ) {
    return mapToIndex( key );
  }

  public Object mapToIndex( Object key ) {
    return getIndex( key );
  }

  public Object getIndex( Object key ) {
    return null;
  }

  // ---- booleans: getBoolean, accept, accepts, acceptsKey, test, isUnlabeled

  @Override
  public boolean getBoolean( Object key ) {
    return accept( key );
  }

  public boolean accept( Object key ) {
    return accepts( key );
  }

  public boolean accepts( Object key ) {
    return acceptsKey( key );
  }

  public boolean acceptsKey( Object key ) {
    return test( key );
  }

  public boolean test( Object key ) {
    return isUnlabeled( key );
  }

  public boolean isUnlabeled( Object key ) {
    return false;
  }

  // ---- numbers: getInt, costOf, degree, keyOf; getDouble reads getInt

  @Override
  public int getInt( Object key ) {
    return costOf( key );
  }

  public int costOf( Object key ) {
    return degree( key );
  }

  public int degree( Object key ) {
    return keyOf( key );
  }

  public int keyOf( Object key ) {
    return 0;
  }

  @Override
  public double getDouble( Object key ) {
    return getInt( key );
  }
}
// EOF
