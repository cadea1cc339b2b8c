package fentaro;

/**
 * Supplies a value on request.
 */
public interface ValueSource {
	
	/**
	 * TreeBase's walkers and dumpers take this as a filter.
	 */
	Object get();
        
}
