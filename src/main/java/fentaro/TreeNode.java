/*
 * Read-only view of a tree node's parent, children, depth and state.
 */
package fentaro;

public interface TreeNode {
	
    TreeNode getParent();  
        
    ListCursor childIterator();
       
    boolean isRoot();
        
    boolean isLeaf();
        
    int getDepth();
        
        
}
