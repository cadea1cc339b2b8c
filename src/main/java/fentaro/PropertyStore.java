package fentaro;

/**
 * Redeclares the read and write methods of PropertyMap without adding members.
 */
public interface PropertyStore extends PropertyWriter, PropertyMap, PropertyReader {

  @Override
  public void put( Object key, Object value );

  @Override
  public Object getValue( Object key );

  @Override
  public void put( Object key, boolean value );

  @Override
  public boolean getBoolean( Object key );

  @Override
  public void put( Object key, double value );

  @Override
  public double getDouble( Object key );

  @Override
  public void put( Object key, int value );

  @Override
  public int getInt( Object key );
  
}
