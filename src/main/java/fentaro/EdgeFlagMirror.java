/*
 * Keeps five per-edge flags in step when ArrayVisitor callbacks replace or append edges. Each new
 * edge takes the flags of the edge it comes from, and each new twin takes those of that edge's
 * twin. Only replaceNode and appendNode copy flags.
 */
package fentaro;

public final class EdgeFlagMirror implements ArrayVisitor {
    private PropertyStore leftFlags;
    private PropertyStore markFlags;
    private PropertyStore rightFlags;
    private PropertyStore ownerFlags;
    private PropertyStore spareFlags;
    private Flags2 graph;

    public EdgeFlagMirror(Flags2 graph,
                          PropertyStore leftFlags,
                          PropertyStore markFlags,
                          PropertyStore rightFlags,
                          PropertyStore ownerFlags,
                          PropertyStore spareFlags) 
    { 
        this.leftFlags = leftFlags;
        this.markFlags = markFlags;
        this.rightFlags = rightFlags;
        this.ownerFlags = ownerFlags;
        this.spareFlags = spareFlags;
        this.graph = graph;
    }

    @Override
    public final void replaceNode(Edge rem, Edge[] add) {
        // All values are read before any write, so the loop below sees rem's flags as they were,
        // even if an added edge or twin is rem itself.
        boolean isLeft = leftFlags.getFlag(rem);
        boolean isMark = markFlags.getFlag(rem);
        boolean isRight = rightFlags.getFlag(rem);
        boolean isOwner = ownerFlags.getFlag(rem);
        boolean isSpare = spareFlags.getFlag(rem);
        Edge remTwin = graph.twin(rem);
        // A missing twin counts as all flags false, so the new twins get their four twin-side
        // flags cleared.
        boolean isLeftTwin = remTwin == null ? 
                    false : leftFlags.getFlag(remTwin);
        boolean isMarkTwin = remTwin == null ? 
                    false : markFlags.getFlag(remTwin);
        boolean isOwnerTwin = remTwin == null ? 
                    false : ownerFlags.getFlag(remTwin);
        boolean isSpareTwin = remTwin == null ? 
                    false : spareFlags.getFlag(remTwin);

        Edge temp;
        for (int i = 0; i < add.length; i++) {
            temp = add[i];
            Edge twin = graph.twin(temp);
            leftFlags.setFlag(temp, isLeft);
            leftFlags.setFlag(twin, isLeftTwin);
            ownerFlags.setFlag(temp, isOwner);
            ownerFlags.setFlag(twin, isOwnerTwin);
            markFlags.setFlag(temp, isMark);
            markFlags.setFlag(twin, isMarkTwin);
            spareFlags.setFlag(temp, isSpare);
            spareFlags.setFlag(twin, isSpareTwin);
            // The right flag is the exception: the new edge and its twin both take rem's own
            // value, not its twin's.
            rightFlags.setFlag(temp, isRight);
            rightFlags.setFlag(twin, isRight);
        }
    }

    /**
     * Replacing faces changes no flags.
     */
    @Override
    public final void replaceEdges(Edge rem, Face[] oldFaces, Face[] newFaces) 
    { }

    @Override
    public final void appendNode(Edge[] exfaces, Edge add) {
        // Flags come from exfaces[0] alone, so the array needs at least one element and its later
        // entries are not read.
        boolean isLeft = leftFlags.getFlag(exfaces[0]);
        boolean isRight = rightFlags.getFlag(exfaces[0]);
        boolean isOwner = ownerFlags.getFlag(exfaces[0]);
        boolean isMark = markFlags.getFlag(exfaces[0]);
        boolean isSpare = spareFlags.getFlag(exfaces[0]);
        Edge firstTwin = graph.twin(exfaces[0]);
        boolean isLeftTwin = leftFlags.getFlag(firstTwin);
        boolean isOwnerTwin = ownerFlags.getFlag(firstTwin);
        boolean isMarkTwin = markFlags.getFlag(firstTwin);
        boolean isSpareTwin = spareFlags.getFlag(firstTwin);
        Edge addTwin = graph.twin(add);
        leftFlags.setFlag(add, isLeft);
        leftFlags.setFlag(addTwin, isLeftTwin);
        markFlags.setFlag(add, isMark);
        markFlags.setFlag(addTwin, isMarkTwin);
        ownerFlags.setFlag(add, isOwner);
        ownerFlags.setFlag(addTwin, isOwnerTwin);
        // As in replaceNode, add and its twin both take the right flag of exfaces[0].
        rightFlags.setFlag(add, isRight);
        rightFlags.setFlag(addTwin, isRight);
        spareFlags.setFlag(add, isSpare);
        spareFlags.setFlag(addTwin, isSpareTwin);
    }

    @Override
    public final void mergeEdges(Face[] oldFaces, Face[] newFaces) 
    { }
}
