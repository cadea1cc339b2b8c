/*
 * On insert, equal keys go to the right subtree. So remove starts at the first node matching the
 * key and searches its right side until the predicate accepts a value. toList returns the values
 * in ascending key order.
 */
package fentaro;

/*
 * A binary tree that orders its nodes by a double key. Values with equal keys
 * are told apart by the given predicate when removing. The tree is not balanced.
 */
final class SortedTree
{
  private TreeNode2 root;
  private int size;
  private PairPredicate comparator;
  final OrthogonalSweepline owner;

  public SortedTree(OrthogonalSweepline owner, PairPredicate comparator)
  {
	this.owner = owner;
    this.comparator = comparator;
    root = null;
    size = 0;
  }

  public final boolean insert(double key, Object value)
  {
    if(size == 0) {
      root = new TreeNode2(owner, key, value);

      if(root != null) {
        size++;
        return true;
      }
      return false;
    }

    TreeNode2 parent = root;
    TreeNode2 node = root;
    // Ties descend right. Inserting 5 and then another 5 makes the second one the right child of
    // the first.
    while(node != null) 
    {
      parent = node;
      if(key < node.key) {
        node = node.left;
      }
      else {
	    node = node.right;
      }
    }

    node = new TreeNode2(owner, key, value);
    if(key < parent.key) {
      parent.left = node;
    }
    else {
      parent.right = node;
    }
    size++;
    return true;
  }

  /**
   * Returns {parent, node} for the first node on the search path whose key equals key, or {null,
   * null} if there is none. When the match is root itself, both entries are that node.
   */
  private static TreeNode2[] findNodeAndParent(TreeNode2 root, double key)
  {
    TreeNode2[] nodes = new TreeNode2[2];
    TreeNode2 parent = root;
    boolean found = false;

    TreeNode2 node = root;
    while(node != null && !found) 
    {
      if(key == node.key) {
    	found = true;
      }
      else {
        parent = node;
        if(key < node.key) {
          node = node.left;
        }
        else {
          node = node.right;
        }
      }
    }
    if(!found) {
      nodes[0] = null;
      nodes[1] = null;
    }
    else {
      nodes[0] = parent;
      nodes[1] = node;
    }
    return nodes;
  }

  public final Object remove(double key, Object value)
  {
    if(size == 0) {
      return null;
    }

    boolean found = false;
    TreeNode2 parent = root;
    TreeNode2 node = root;

    while(node != null && !found) 
    {
      TreeNode2[] nodes = findNodeAndParent(node, key);

      if(nodes[0] == null && nodes[1] == null) {
        // no more nodes with given key
        return null;
      }

      // A match at the start node returns it as its own parent, so the parent from the previous
      // round is kept.
      if(nodes[0] != nodes[1]) {
        parent = nodes[0];
      }
      node = nodes[1];

      if(comparator.test(value, node.value))
      {
    	found = true;
      }
      else {
    	// The predicate rejected this value, so the search goes on in the right subtree, where
    	// later equal keys were inserted.
    	parent = node;
    	node = node.right;
      }
    }

    if(!found) {
      // not in tree
      return null;
    }
    else 
    {
      // the node to be removed
      TreeNode2 removedNode = node;

      // find the node which replaces the removed node
      TreeNode2 replacementNode;
      // With no right child, the left subtree moves up. If the right child has no left child, it
      // takes the removed node's place and adopts its left subtree. Otherwise the leftmost node of
      // the right subtree is unlinked and takes the place.
      if(removedNode.right == null) {
        replacementNode = removedNode.left;
      }
      else {
        if(removedNode.right.left == null) {
          replacementNode = removedNode.right;
          replacementNode.left = removedNode.left;
        }
        else {
          TreeNode2 successorParent = removedNode.right;
          while(successorParent.left.left != null) {
            successorParent = successorParent.left;
          }
          replacementNode = successorParent.left;
          successorParent.left = replacementNode.right;
          replacementNode.left = removedNode.left;
          replacementNode.right = removedNode.right;
        }
      }

      // link the node which replaces the removed node
      if(parent == removedNode) {
        root = replacementNode;
      }
      else {
        // Equal keys compare as not smaller and go right. Example: a 5 with a right child 5
        // holding the value sought; the right child has no children, so a.right becomes null.
        if(removedNode.key < parent.key) {
          parent.left = replacementNode;
        }
        else {
          parent.right = replacementNode;
        }
      }
      size--;
      return removedNode.value;
    }
  }
  
  public final LinkedNodeList toList() {
	final LinkedNodeList list = new LinkedNodeList();
	
	final ObjectStack stack = new ObjectStack(size);
	TreeNode2 node = root;
	// Pushes the chain of left children, then pops a node, emits its value and continues from its
	// right child, giving an in-order walk without recursion.
	while (true) {
		while (node != null) {
			stack.push(node);
			node = node.left;
		}

		if (stack.isEmpty()) {
			break;
		}

		node = (TreeNode2) stack.pop();
		list.add(node.value);
		node = node.right;
	}
	
	return list;
  }

  private LinkedNodeList collectInOrder(TreeNode2 root, LinkedNodeList list) {
	if(root != null) {
	  collectInOrder(root.left, list);
      list.add(root.value);
	  collectInOrder(root.right, list);
    }
    return list;
  }
}
