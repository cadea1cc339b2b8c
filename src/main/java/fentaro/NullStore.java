/*
 * Property store that discards every write, and whose reads return null, false, 0.0 or 0 whatever
 * was put. The boolean and int getters are not final, so a subclass can supply other defaults for
 * those two reads; the other members are final.
 */
package fentaro;

/**
 * A <code>PropertyStore</code> that stores nothing and always yields
 * default values.
 */
public abstract class NullStore implements PropertyStore {
  @Override
  public final void put(final Object key, final Object value) {
    /* nada */
  }

  @Override
  public final Object getValue(final Object key) {
    return null;
  }

  @Override
  public final void put(final Object key, final boolean value) {
    /* nada */
  }

  @Override
  public boolean getBoolean(final Object key) {
    return false;
  }

  @Override
  public final void put(final Object key, final double value) {
    /* nada */
  }
  
  @Override
  public final double getDouble(final Object key) {
    return 0.0d;
  }

  @Override
  public final void put(final Object key, final int value) {
    /* nada */
  }
  
  @Override
  public int getInt(final Object key) {
    return 0;
  }
}
