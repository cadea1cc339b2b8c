/*
 * Node size model that reports a fixed size with zero cell width, height and offsets, scale 1,
 * step 1, no alignment and no fixed nodes. Only movability is delegated, to the AnalysisContext
 * stored by init.
 */
package fentaro;

final class FixedCostModel implements NodeSizeModel {

    private AnalysisContext owner;

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void init(AnalysisContext owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isMovable(Node2 node) {
        return owner.isMovable(node);
    }

    @Override
    public final int getWidthInCells(Node2 node) {
        return 0;
    }

    @Override
    public final int getHeightInCells(Node2 node) {
        return 0;
    }

    @Override
    public final boolean isFixedNode(Node2 node) {
        return false;
    }

    @Override
    public final double getScale() {
        return 1.0D;
    }

    @Override
    public final int getStep() {
        return 1;
    }

    @Override
    public final boolean isAligned() {
        return false;
    }

    @Override
    public final int getOffsetX(Node2 node) {
        return 0;
    }

    @Override
    public final int getOffsetY(Node2 node) {
        return 0;
    }

    @Override
    public final void release() {
    }
}
