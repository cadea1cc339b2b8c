/*
 * Per-group state for LayoutOptimizer, which reads fixed to split groups and writes the chosen
 * slot back to position, 0 until then.
 */
package fentaro;

public final class NodeState2 {
    private int getPosition() {
        return position;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private boolean getFixed() {
        return fixed;
    }

    private void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public NodeState2(boolean fixed) {
        this.fixed = fixed;
    }

    public int position = 0;
    boolean fixed;
}
