/*
 * Presents a PropertyBinding as a PropertyMap. Reads consult the binding's reader and then its
 * storage, writes go to the storage alone, and every primitive getter or setter throws
 * IllegalStateException.
 */
package fentaro;

// reads from the binding's reader first and falls back to its storage;
// only object access is supported
final class LookupAdapter2 implements PropertyMap {
	/**
	 * Supplies both the reader and the storage; its fields are looked up on each call rather than
	 * cached here.
	 */
	final PropertyBinding structureMap;
	
	private LookupAdapter2(PropertyBinding structureMap)
	{
		this.structureMap = structureMap;
	}

    @Override
    public final Object getValue(Object key) {
    	PropertyReader readForwarder;
    	Object value;
    	if((readForwarder = structureMap.reader) != null)
    	{
    		// A null from the reader falls through to storage, so the reader can override a stored
    		// value but cannot hide it.
    		value = readForwarder.getValue(key);
    		if(value != null) return value;
    	}
    	return structureMap.storage.getValue(key);
    }
    @Override
    public final int getInt(Object key) {
    	throw new IllegalStateException("Only get(Object) may be used"); 
    }
    @Override
    public final double getDouble(Object key) {
    	throw new IllegalStateException("Only get(Object) may be used"); 
    }
    @Override
    public final boolean getBoolean(Object key) {
    	throw new IllegalStateException("Only get(Object) may be used"); 
    }
    /**
     * Storage must also be a PropertyWriter, or the cast throws ClassCastException.
     */
    @Override
    public final void put(Object key, Object value) {
		((PropertyWriter)structureMap.storage).put(key, value);
	}
    @Override
    public final void put(Object key, int value) {
    	throw new IllegalStateException("Only set(Object) may be used");
    }
    @Override
    public final void put(Object key, double value) {
    	throw new IllegalStateException("Only set(Object) may be used");
    }
    @Override
    public final void put(Object key, boolean value) {
    	throw new IllegalStateException("Only set(Object) may be used");
    }
}
