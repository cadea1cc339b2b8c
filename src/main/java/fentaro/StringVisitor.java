/*
 * Appends each visited node's string form, in visit order.
 */
package fentaro;

public final class StringVisitor implements EdgeVisitor {

	String	text	= "";

	@Override
	public final void visit(TreeNode node) {
		text += node.toString();
	}

	@Override
	public final String toString() {
		return this.text;
	}

}
