/*
 * Keeps values in a self-balancing binary search tree ordered through compare. Each ListNode3
 * holds a value, its smaller subtree in next, its larger subtree in child, its parent in prev, and
 * in flag the height of child minus the height of next. add descends to a free slot and hands any
 * growth upward to rebalanceAfterInsert. delete and removeNode reduce a removal to a leaf or
 * one-child node and hand the shrinkage to rebalanceAfterDelete. The four rotations swap values
 * instead of relinking the top node, so a rotated subtree keeps its place under its parent.
 */
package fentaro;

import java.util.Comparator;

final class AvlTree extends TreeQueue
{
    public AvlTree( final Comparator c ) {
        super( c );
    }

    /**
     * Runs the balance check before the order check; an empty tree is skipped because checkHeight
     * dereferences its argument at once.
     */
    private void checkTree()
    {
        if (!isEmpty())
        {
            checkHeight(root);
            checkOrder(root);
        }
    }

    /**
     * Asks contains for every stored value, recursing into next subtrees and looping down child
     * links; the first value not found raises a RuntimeException that names it.
     */
    private void checkContainment(ListNode3 n)
    {
        while( n != null )
        {
            if( !contains( n.value ) )
            {
            	throw new RuntimeException(new StringBuilder().append("Internal error: containment trouble").append(n.value).toString());
            }
            checkContainment(n.next);
            n = n.child;
        }
    }

    /**
     * Compares each node only with its direct next and child: next must sort strictly lower and
     * child strictly higher, so equal keys also fail, which matches add replacing a value on
     * equality.
     */
    private void checkOrder( ListNode3 n )
    {
        while( n != null )
        {
            if( ( n.next != null && compare( n.next.value, n.value ) >= 0 ) ||
                 ( n.child != null && compare( n.child.value, n.value ) <= 0 ) )
                throw new IllegalStateException( "Internal error: compare values trouble" );
            checkOrder( n.next );
            n = n.child;
        }
    }

    /**
     * Walks prev links from n up to the root, printing for each step whether n was its parent's
     * next (left) or child (right) link.
     */
    private static void printParentChain( ListNode3 n )
    {
        while( n.prev != null )
        {
            if(  n.prev.next == n )
                System.out.println(new StringBuilder().append("left up ").append(n.prev).toString());
            else
                System.out.println(new StringBuilder().append("right up ").append(n.prev).toString());
            n = n.prev;
        }
    }

    /**
     * Prints the tree in preorder, one node per line, with one more space of indent per level;
     * non-root nodes are tagged [l] when they are their parent's next and [r] otherwise, and the
     * root gets no tag since it has no parent.
     */
    private void dumpTree( ListNode3 n, String pre)
    {
        while( n != null )
        {
            if( n != root)
                System.out.println(new StringBuilder().append(pre).append(n.prev.next == n ? "[l] " : "[r] ").append(n).toString());
            else
                System.out.println(new StringBuilder().append(pre).append(n).toString());
            dumpTree( n.next, pre + ' ' );
            n = n.child;
            pre = pre + ' ';
        }
    }

    /**
     * Returns the height of n's subtree, where a leaf counts 1, and throws when a stored flag
     * differs from child height minus next height. With a single child, that child must be a leaf,
     * because a taller one would leave the node two levels out of balance.
     */
    private int checkHeight( final ListNode3 n )
    {
        if( n.next == null && n.child == null )
        {
            if( n.flag != 0 )
                throw new RuntimeException( "Internal error: balance trouble" );
            return 1;
        }
        if( n.child == null )
        {
            final int heightNext = checkHeight( n.next );
            if( heightNext>1 || n.flag != -1 )
	            throw new RuntimeException( "Internal error: balance trouble" );
    	    return heightNext+1;
        }
        if( n.next == null )
        {
	        final int heightChild = checkHeight( n.child );
	        if( heightChild>1 || n.flag != 1 )
	            throw new RuntimeException( "Internal error: balance trouble" );
    	    return heightChild+1;
        }
        final int heightNext = checkHeight( n.next );
        final int heightChild = checkHeight( n.child );
        // Example: a next height of 2 and a child height of 3 require flag 1.
        if( heightChild - heightNext != n.flag )
            throw new RuntimeException(new StringBuilder().append("Internal error: balance trouble ").append(heightNext).append(" ").append(heightChild).toString());
        return Math.max( heightNext, heightChild ) + 1;

    }

	@Override
	public final void add( final Object value )
    {
        ListNode3 n = root;
        if(n == null)
            root = new ListNode3(value);
        else
        {
        	ListNode3 p = null;
            // Smaller values go to next and larger ones to child; an equal key overwrites the
            // stored value and returns before size changes, so duplicates never add nodes.
            while( n != null )
            {
                p = n;
                if( compare( value, n.value ) < 0 )
                    n = n.next;
                else
                    if( compare( value, n.value ) > 0 )
                        n = n.child;
                    else {
                        n.value = value;
                        return;
                    }
            }
            // p is the last node visited and has a free slot on the side where value belongs.
            n = new ListNode3(value);
            if( compare( value, p.value ) < 0 )
            {
                p.setNext( n );
                // If p leaned toward child, the new left leaf evens it out and p's height is
                // unchanged, so nothing above needs updating; otherwise p grew by one level and
                // that growth is passed upward.
                if( p.flag == 1 )
                    p.flag = 0;
                else
                {
                    p.flag = -1;
                    rebalanceAfterInsert( p );
                }
            }
            else
            {
                // Mirror of the left case: a p that leaned left absorbs the new right leaf,
                // anything else grows and is rebalanced.
                p.setChild( n );
                if( p.flag == -1 )
                    p.flag = 0;
                else
                {
                    p.flag = 1;
                    rebalanceAfterInsert( p );
                }
            }
        }
        // size counts only newly linked nodes; the replace path has already returned.
        size++;
    }

    /**
     * p's subtree has just grown by one level. Each pass moves to the parent: a parent leaning the
     * other way becomes 0 and stops, a balanced parent leans toward n and the loop climbs, and a
     * parent already leaning toward n is rotated, which restores its former height and ends the
     * walk. Example: adding 3, 2, 1 leaves the node holding 3 at flag -1 over 2 at flag -1, so a
     * right rotation puts 2 on top with both flags 0.
     */
    private static void rebalanceAfterInsert( ListNode3 p )
    {
        do
        {
            if( p.prev == null )
                return;

            final ListNode3 n = p;
            p = n.prev;
            if( p.next == n )
            {
                switch( p.flag )
                {
                case -1:
                    switch( n.flag )
                    {
                    case -1: {
                        // Left-left: one right rotation; p now holds the former left child's
                        // value, and p.child holds the old top value, both balanced.
                        rotateRight( p );
                        p.flag = 0;
                        p.child.flag = 0;
                        break;
                    }
                    case 1: {
                        // Left-right: the grandchild's lean is saved first because that node is
                        // reused as p.child by the rotation. If it leaned left (-1), its taller
                        // left part ends under p.next, so p.child is left one deeper on its right
                        // side, hence flag 1.
                        byte bal = p.next.child.flag;
                        rotateLeftRight( p );
                        p.flag = 0;
                        switch( bal )
                        {
                        case -1:
                            p.child.flag = 1;
                            p.next.flag = 0;
                            break;
                        case 0:
                            p.next.flag = 0;
                            p.child.flag = 0;
                            break;
                        case 1:
                            p.next.flag = -1;
                            p.child.flag = 0;
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                    default:
                        return;
                    }
	                return;
                // A balanced parent now leans left and its height grew, so the loop climbs again.
                case 0:
                    p.flag = -1;
                	break;
                case 1:
                    p.flag = 0;
                	return;
                default:
                	return;
                }
            }
            else
            {
                if( p.child != n )
                    return;
                switch( p.flag )
                {
                case -1:
                    p.flag = 0;
                	return;
                case 0:
                    p.flag = 1;
                    break;
                case 1:
                    switch(n.flag)
                    {
	                case -1: {
	                    // Right-left mirror of the left-right case, with the saved grandchild lean
	                    // again deciding the two child flags.
	                    byte bal = p.child.next.flag;
	                    rotateRightLeft( p );
	                    p.flag = 0;
	                    switch( bal )
	                    {
	                    case -1:
		                    p.child.flag = 1;
		                    p.next.flag = 0;
	                        break;
	                    case 0:
	                        p.child.flag = 0;
	                        p.next.flag = 0;
	                        break;
	                    case 1:
	                        p.child.flag = 0;
	                        p.next.flag = -1;
	                        break;
	                    default:
	                        break;
	                    }
	                    break;
	                }
	                // Right-right: one left rotation balances both p and the demoted old top in
	                // p.next.
	                case 1: 
	                    rotateLeft( p );
	                    p.flag = 0;
	                    p.next.flag = 0;
	        		    break;
		            default:
		            	break;
		    	    }
                    return;
	            default:
	            	return;
                }
            }
        }
        while( true );
    }

    /**
     * Acts only when findNode returns a node; for an absent value nothing changes, including size.
     */
    @Override
    public final void delete( final Object value ) {
        ListNode3 keyNode = findNode( value );
        if( keyNode != null ) {
	    	ListNode3 p = keyNode;
    		AvlTree helper = this;
	        do {
    			final ListNode3 up = p.prev;
	            // A leaf is handled last: rebalancing runs while it is still attached, so the walk
	            // starts from its parent, and only then is the link cut.
	            if( p.next == null && p.child == null )
	            {
	                if( up == null )
	                {
	                    helper.root = null;
	                    break;
	                }
	                rebalanceAfterDelete(p);
	                // rebalancing may have moved p below a different parent
	                if (p.prev.next==p)
	                    p.prev.next=null;
	                else
	                    p.prev.child=null;
	                break;
	            }
	            else
	            {
	                // With one child, that child must be a leaf in a balanced tree, so its value
	                // is pulled into p and both links are dropped. This turns p into a leaf whose
	                // height fell from 2 to 1.
	                if( p.next == null || p.child == null )
	                {
		                if( p.next != null )
		                    p.value = p.next.value;
		                else
		                    p.value = p.child.value;
		                p.child= null;
		                p.next = null;
	    		        p.flag = 0;
    					rebalanceAfterDelete( p );
	                	break;
	                }
    				// Two children: p swaps values with the node minNode returns for its right
    				// subtree, and the loop repeats at that node.
    				final ListNode3 min = minNode( p.child );
	    			swapValues( p, min );
	    			p = min;
	            }
	        }
	        while( true );
	        // Reached only after a matching node was found and removed.
	        size--;
        }
    }
    
	/**
	 * Runs the same removal steps as delete on a node the caller already holds; it neither
	 * searches nor changes size.
	 */
	private void removeNode( ListNode3 p )
    {
    	do
    	{
    		final ListNode3 up = p.prev;
            if( p.next == null && p.child == null )
            {
            	if( up == null )
            	{
            	    root = null;
            	    break;
            	}
            	rebalanceAfterDelete( p );
            	// rebalancing may have moved p below a different parent
            	if (p.prev.next==p)
            	    p.prev.next=null;
            	else
            	    p.prev.child=null;
            	break;
    	    }
            else
    	    {
    	        if( p.next == null || p.child == null )
    	        {
        	        if( p.next != null )
        	            p.value = p.next.value;
        	        else
        	            p.value = p.child.value;
        	        p.child= null;
        	        p.next = null;
    		        p.flag = 0;
					rebalanceAfterDelete( p );
        	        break;
		       	}
				final ListNode3 min = minNode( p.child );
    			swapValues( p, min );
    			p = min;
    	    }
        }
        while( true );
    }

    /**
     * p's subtree is one level shorter, or p is about to be cut off as a leaf. Each pass moves to
     * the parent. A parent leaning toward n becomes 0 and has shrunk too, so the loop climbs. A
     * balanced parent now leans away and keeps its height, so the walk stops. A parent leaning
     * away is rotated, and the walk continues unless the sibling was balanced.
     */
    private static void rebalanceAfterDelete( ListNode3 p )
    {
        do
        {
            if( p.prev == null )
                return;

            final ListNode3 n = p;
            p = n.prev;
            if( p.next == n )
            {
                switch( p.flag )
                {
                case -1:
                    p.flag = 0;
                    break;
                case 0: 
                    p.flag= 1;
                    return;
                case 1:
                    switch( p.child.flag )
                    {
	                case -1: {
	                    final byte bal = p.child.next.flag;
	                    rotateRightLeft( p );
	                    p.flag = 0;
	                    switch( bal )
	                    {
	                    case -1:
		                    p.next.flag = 0;
	                    	p.child.flag = 1;
	                        break;
	                    case 0:
							p.child.flag = 0;
	                        break;
	                    case 1:
	                        p.next.flag = -1;
	                        p.child.flag = 0;
	                        break;
	                    default:
	                        break;
	                    }
	                    break;
	                }
	                // Sibling balanced: a single left rotation keeps the subtree height, leaving p
	                // leaning left and the demoted node leaning right, so no ancestor changes.
	                case 0: 
			    		rotateLeft( p );
	                    p.flag = -1;
	                    p.next.flag = 1;
	                    return;
	                case 1: {
					    rotateLeft( p );
	                    p.flag = 0;
	                    p.next.flag = 0;
    	                break;
	    	        }
		            default: return;
		        }
		        // The double and right-right rotations lower the subtree height by one, so the
		        // loop continues upward.
		        break;
                default:
                	return;
                }
            }
            else
            {
                if( p.child != n )
                    return;
                switch( p.flag )
                {
	            case -1:
                    switch( p.next.flag )
                    {
	                case -1: {
	                    rotateRight( p );
	                    p.flag = 0;
	                    p.child.flag = 0;
	                    break;
	                }
	                // Sibling balanced: a single right rotation keeps the height, so the walk ends
	                // with p leaning right and p.child leaning left.
	                case 0: {
	                    rotateRight( p );
	                    p.flag = 1;
	                    p.child.flag = -1;
	                    return;
	                }
	                case 1: {
	                    final byte bal= p.next.child.flag;
	                    rotateLeftRight( p );
	                    p.flag = 0;
	                    switch( bal )
	                    {
	                    case -1:
	                    	p.child.flag = 1;
		                    p.next.flag = 0;
		                    break;
	                    case 0:
		                    p.next.flag = 0;
		                    break;
	                    case 1:
	                        p.child.flag = 0;
	                        p.next.flag = -1;
	                        break;
	                    default:
	                        break;
	                    }
	                    break;
	                }
	                default:
                    	return;
               	}
               	// The double and left-left rotations lowered the height, so the walk goes on to
               	// the next ancestor.
               	break;
                case 0:
                    p.flag = -1;
                    return;
                case 1:
                    p.flag = 0;
                    break;
                default:
                	return;
                }
            }
        }
        while( true );
    }

    /**
     * Rotates left in place: b's value moves into a, and b, now holding a's old value, becomes
     * a.next over a's old left and b's old left subtrees, while a.child takes b's old right. The
     * parent's link to a therefore stays valid without being rewritten.
     */
    private static void rotateLeft( final ListNode3 a )
    {
        final ListNode3 b = a.child;
        a.setChild(b.child);
        b.setChild(b.next);
        b.setNext(a.next);
        a.setNext(b);
        swapValues( a, b );
    }

    /**
     * Mirror of rotateLeft: b, the old left child, ends up at a.child holding a's old value over
     * b's old right and a's old right subtrees.
     */
    private static void rotateRight( final ListNode3 a )
    {
        final ListNode3 b = a.next;
        a.setNext(b.next);
        b.setNext(b.child);
        b.setChild(a.child);
        a.setChild(b);
        swapValues( a, b );
    }

    /**
     * Does a double rotation in one step: c, the left child of a.child, gives its value to a and
     * moves to a.next over a's old left and c's old left. b keeps c's old right as its next.
     */
    private static void rotateRightLeft( final ListNode3 a )
    {
        final ListNode3 b = a.child;
        final ListNode3 c = b.next;
        b.setNext(c.child);
        c.setChild(c.next);
        c.setNext(a.next);
        a.setNext(c);
        swapValues( a, c );
    }

    /**
     * Mirror: c, the right child of a.next, gives its value to a and moves to a.child over c's old
     * right and a's old right, while b takes c's old left as its child.
     */
    private static void rotateLeftRight( final ListNode3 a )
    {
        final ListNode3 b = a.next;
        final ListNode3 c = b.child;
        b.setChild(c.next);
        c.setNext(c.child);
        c.setChild(a.child);
        a.setChild(c);
        swapValues( a, c );
    }
}
