/*
 * Gives access to a tree's root node.
 */
package fentaro;

public interface RootedTree {
        
	TreeNode getRoot();
}
