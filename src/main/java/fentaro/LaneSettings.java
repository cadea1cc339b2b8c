/*
 * Holds one lane's input and output for the placer. Index, insets, minimum width and tightness are
 * fixed at construction, while position and width are package fields, filled through the setters
 * or directly. Nothing checks ranges, so a tightness outside 0..1 or a negative width is stored as
 * given.
 */
package fentaro;

/**
 * A swimlane of the node placement: its index in the lane order, its insets on both sides, its
 * minimum width and how tightly it wraps its nodes (0 keeps the width, 1 shrinks it to the
 * nodes). The placer writes the resulting position and width.
 */
public final class LaneSettings {

    private final int index;
    private final double leftInset;
    private final double rightInset;
    private final double minWidth;
    private final double tightness;
    /**
     * Both start at 0 until set, and there are no getters for them.
     */
    double position;
    double width;

    public LaneSettings(int index, double leftInset, double rightInset, double minWidth, double tightness) {
        this.index = index;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.minWidth = minWidth;
        this.tightness = tightness;
    }

    public final int getIndex() {
        return index;
    }

    public final double getLeftInset() {
        return leftInset;
    }

    public final double getRightInset() {
        return rightInset;
    }

    public final double getMinWidth() {
        return minWidth;
    }

    public final double getTightness() {
        return tightness;
    }

    public final void setPosition(double position) {
        this.position = position;
    }

    public final void setWidth(double width) {
        this.width = width;
    }
}
