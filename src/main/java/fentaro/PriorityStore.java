package fentaro;

/**<p>
 * A priority queue of nodes with integer keys.</p>
 */

public interface PriorityStore {
	/**test if store is empty.*/
	boolean isEmpty();
	
	/**test membership.*/
	boolean contains(Node2 target);
	
	/**insert with key.*/
	void insert(Node2 target, int priority);
	
	/**peek at head.*/
	Node2 peek();
	
	/**remove from head.*/
	Node2 pop();
	
	/**update key.*/
	void update(Node2 target, int priority);
	
	/**clear the store.*/
	void clear();
	
	/**get key of element.*/
	int keyOf(Node2 target);
	
	/**release the resources.*/
	void release();
}
