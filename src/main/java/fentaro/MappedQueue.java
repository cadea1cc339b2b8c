package fentaro;

/**
 * A queue of nodes, each with an attached datum.
 */

public interface MappedQueue {
	void put(Node2 key, Object datum);
	
	void set(Node2 key, Object datum);
	
	Node2 first();
	
	Node2 last();
	
	void clear();
	
	boolean contains(Node2 key);
	
	Object get(Node2 key);
	
	boolean isEmpty();
	
	int size();
}
