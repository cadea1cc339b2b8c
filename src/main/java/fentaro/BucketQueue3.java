/*
 * Queues graph nodes in a list of Bucket holders, one per consecutive int key, so the minimum lies
 * in the first nonempty bucket from the head. Each queued node holds two handles: its cell in its
 * bucket and its bucket's list cell. These handles let moves and removals skip any search. The
 * builders create buckets for a whole key range. insert extends the list one key at a time at
 * either end. promote and demote shift a node one bucket, and update repeats demote. peek and
 * popMin drop empty head buckets lazily.
 */
package fentaro;

/**A PriorityStore that keeps its nodes in buckets held in a linked list in ascending key order.
 * Each node is mapped to its cell inside its bucket and to the list cell of its bucket.*/

public final class BucketQueue3 implements PriorityStore{
	/**The buckets in ascending key order.*/
	public LinkedNodeList buckets;
	
	/**first: node to its cell inside its bucket; last: node to the list cell of its bucket.*/
	public NodeMap first, last;
	 
	/**The graph whose nodes are queued.*/
	Graph source;
	
	/**
	 * Number of queued nodes. It is raised by insert and the builders, lowered only by popMin and
	 * popMax, and reset by clear.
	 */
	public int count;
	
	private BucketQueue3(Graph src) {
		source = src;
		first = src.createNodeMap();
		last = src.createNodeMap();
		buckets = new LinkedNodeList();
		count = 0;
	}
	
	public BucketQueue3(Graph src, PropertyReader keyFn, int maxKey) {
		this(src, keyFn, maxKey, null);
	}
	
	/**
	 * Works in two passes because a node's list handle exists only after its bucket is appended. A
	 * key outside 0..maxKey indexes past holders. Example: maxKey 2 and keys a=1, b=0, c=1 give
	 * buckets 0:[b], 1:[a,c], 2:[].
	 */
	public BucketQueue3(Graph src, PropertyReader keyFn, int maxKey, PropertyReader filter) {
		this(src);
		
		//buckets şu an boş
		NodeList[] holders = new NodeList[maxKey - 0 + 1]; 
		for (int i = 0; i <=maxKey ; i++) holders[i] = new Bucket(i);
		NodeIterator iter = source.nodeSet.cursor();
		while (iter.valid()) {
			Node2 n = iter.node();
			// A null filter queues every node; rejected nodes get no handles at all.
			if (filter == null || (filter.getBoolean(n))) {
				first.set(n, holders[keyFn.getInt(n) - 0].addLast(n));
				count++;
			}
			iter.next();
		}
		
		for (int i = 0; i < holders.length; i++) {
			NodeList holder = holders[i];
			ListNode2 bucketHandle = buckets.addLast(holder);
			iter = holder.nodes();
			while (iter.valid()) {
				last.set(iter.node(), bucketHandle);
				iter.next();
			}
		}
	}

	/**
	 * Same two-pass build for keys minKey..maxKey, with key k at holders[k - minKey]; for example,
	 * minKey 3 puts key 5 in holders[2].
	 */
	private void buildBuckets(PropertyReader keyFn, int minKey, int maxKey, PropertyReader filter) {
		NodeList[] holders = new NodeList[maxKey - minKey + 1]; 
		for (int i = minKey; i <=maxKey ; i++) holders[i - minKey] = new Bucket(i);
		NodeIterator iter = source.nodeSet.cursor();
		while (iter.valid()) {
			Node2 n = iter.node();
			if (filter == null || (filter.getBoolean(n))) {
				first.set(n, holders[keyFn.getInt(n) - minKey].addLast(n));
				count++;
			}
			iter.next();
		}
		
		for (int i = 0; i < holders.length; i++) {
			NodeList holder = holders[i];
			ListNode2 bucketHandle = buckets.addLast(holder);
			iter = holder.nodes();
			while (iter.valid()) {
				last.set(iter.node(), bucketHandle);
				iter.next();
			}
		}
	}
	
	@Override
	public final void release() {
		source.disposeNodeMap(last);
		source.disposeNodeMap(first);
	}
	
	@Override
	public final boolean isEmpty() {
		if (count == 0) return true;
		else return false;
	}
	
	/**
	 * Membership is read from last, which the builders and link set and which unlink, popMax and
	 * clear reset to null.
	 */
	@Override
	public final boolean contains(Node2 item) {
		if (last.get(item) != null) return true;
		else return false;
	}
	
	@SuppressWarnings("unused")
	private int size() {
		return count;
	}
	
	/**
	 * A key below the head or above the tail adds one bucket per missing key at that end, keeping
	 * keys consecutive. Example: head key 4 and n = 2 adds buckets 3 then 2 at the front and files
	 * the node in 2.
	 */
	@Override
	public final void insert(Node2 item, int n) {
		count++;
		if (buckets.isEmpty()) {
			Bucket bak = new Bucket(n);
			link(buckets.addFirst(bak), bak.addLast(item), item);
			return;
		} else {
			Bucket bak = (Bucket) buckets.head.value;
			if (bak.key > n) {
				while (bak.key > n) {
					bak = new Bucket(bak.key - 1);
					buckets.addFirst(bak);
				}
				link(buckets.head, bak.addLast(item), item);
				return;
			}
			
			bak = (Bucket) buckets.tail.value;
			if (bak.key < n) {
				while (bak.key < n) {
					bak = new Bucket(bak.key + 1);
					buckets.addLast(bak);
				}
				link(buckets.tail, bak.addLast(item), item);
				return;
			}
			//bucket must be in between
			ListNode2 cursor = buckets.head;
			// The end checks above leave head key <= n <= tail key, so with consecutive keys this
			// scan stops on a match.
			while (cursor != null) {
				bak = (Bucket) cursor.value;
				if (bak.key == n) break;
				cursor = cursor.next;
			}
			link(cursor, bak.addLast(item), item);
			return;
		}
	}
	
	private void link(ListNode2 toBucket, ListNode2 toPayload, Node2 item) {
		last.set(item, toBucket);
		first.set(item, toPayload);
		return;
	}
	
	/**
	 * Only decreases take effect, one demote per unit. For example, key 5 to 3 demotes twice, and
	 * a newKey at or above the current key does nothing.
	 */
	@Override
	public final void update(Node2 item, int newKey) {
		first.get(item);
		int current = ((Bucket) ((ListNode2) last.get(item)).value).key;
		while (newKey < current) {
			demote(item);
			current--;
		}
		return;
	}
	
	/**
	 * No key is stored per node; it is the key of the bucket whose list cell last holds.
	 */
	@Override
	public final int keyOf(Node2 item) {
		return ((Bucket) ((ListNode2) last.get(item)).value).key;
	}

	/**
	 * Mirror of update for increases, promoting once per unit until the bucket key reaches newKey.
	 */
	@SuppressWarnings("unused")
	private void increaseBucket(Node2 item, int newKey) {
		first.get(item);
		int current = ((Bucket) ((ListNode2) last.get(item)).value).key;
		while (newKey > current) {
			promote(item);
			current++;
		}
	}
	
	/**
	 * Discards empty head buckets, then returns without removing the first node of the head
	 * bucket.
	 */
	@Override
	public final Node2 peek() {
		while (((NodeList) buckets.head.value).isEmpty()) {
			buckets.pollFirst();
		}
		return ((NodeList) buckets.head.value).first();
	}
	
	/**
	 * Resets handles for every graph node, queued or not, then empties the bucket list.
	 */
	@Override
	public final void clear() {
		NodeIterator iter = source.nodeSet.cursor();
		while (iter.valid()) {
			first.set(iter.node(), null);
			last.set(iter.node(), null);
			iter.next();
		}
		buckets.clear();
		count = 0;
	}
	
	/**
	 * Both handles are read before being nulled, because the bucket and the node's cell are needed
	 * for removeCell.
	 */
	private void unlink(Node2 item) {
		ListNode2 bucketPayload = (ListNode2) first.get(item);
		ListNode2 bucket = (ListNode2) last.get(item);
		first.set(item, null);
		last.set(item, null);
		((NodeList) bucket.value).removeCell(bucketPayload);
	}
	
	@Override
	public final Node2 pop() {
		return popMin();
	}
	
	/**removes minimal item*/
	public final Node2 popMin() {
		while (((NodeList) buckets.head.value).isEmpty()) {
			buckets.pollFirst();
		}
		count--;
		// Among equal keys this returns the earliest appended node, since buckets append at the
		// end and read from first().
		Node2 cand = ((NodeList) buckets.head.value).first();
		unlink(cand);
		return cand;
	}

	/**removes maximal item*/
	@SuppressWarnings("unused")
	private Node2 popMax() {
		// Discards empty tail buckets, then takes the first node of the highest-key bucket and
		// clears its two handles.
		while (((NodeList) buckets.tail.value).isEmpty()) {
			buckets.pollLast();
		}
		count--;
		Node2 cand = ((NodeList) buckets.tail.value).first();
		last.set(cand, null);
		first.set(cand, null);
		return cand;
	}
	
	/**
	 * The target is the next list cell or, at the tail, a new bucket with key+1. last is
	 * repointed, the old cell is removed, and first gets the cell from appending to the target.
	 */
	public final void promote(Node2 item) {
		ListNode2 bp = (ListNode2) first.get(item);
		ListNode2 lb = (ListNode2) last.get(item);
		Bucket oldBucket = (Bucket) lb.value;
		
		NodeList newBucket;
		ListNode2 nextBucketHandle = lb.next;
		if (nextBucketHandle != null) {
			newBucket = (NodeList) nextBucketHandle.value;
			last.set(item, nextBucketHandle);
		} else {
			newBucket = new Bucket(oldBucket.key + 1);
			last.set(item, buckets.addLast(newBucket));
		}
		oldBucket.removeCell(bp);
		first.set(item, newBucket.addLast(item));
	}
	
	/**
	 * Mirror of promote toward lower keys, using the previous cell or a new key-1 bucket added at
	 * the head.
	 */
	public final void demote(Node2 item) {
		ListNode2 bp = (ListNode2) first.get(item);
		ListNode2 bh = (ListNode2) last.get(item);
		Bucket curBucket = (Bucket) bh.value;
		
		NodeList nextBucket;
		ListNode2 nextBucketHandle = bh.prev;
		if (nextBucketHandle != null) {
			nextBucket = (NodeList) nextBucketHandle.value;
			last.set(item, nextBucketHandle);
		} else {
			nextBucket = new Bucket(curBucket.key - 1);
			last.set(item, buckets.addFirst(nextBucket));
		}
		curBucket.removeCell(bp);
		first.set(item, nextBucket.addLast(item));
	}
	
	/**
	 * Largest node degree in g, never below 1; degrees 0 and 0 give 1.
	 */
	@SuppressWarnings("unused")
	private static int maxKey(Graph g) {
		int k = 1;
		NodeIterator iter = g.nodeSet.cursor();
		while (iter.valid()) {
			k = Math.max(k, iter.node().degree());
			iter.next();
		}
		return k;
	}
}
