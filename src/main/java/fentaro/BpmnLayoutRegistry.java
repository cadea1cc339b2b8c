/*
 * Sets up and runs a BPMN layout for a presentation. setPresentation sorts the presentation
 * objects by the layout orientation. It then creates every node renderer, recording each node's
 * sorted position in a node index kept on the diagram, and only afterwards creates the edge
 * renderers and information labels. beforeLayout runs alignment and compaction stages that match
 * the orientation and configures a BpmnLayouter with fixed spacing. It runs that layouter when it
 * accepts the diagram, then finishes compaction. The two renderer maps tie the "NE_NODE" and
 * "NE_EDGE" types to their renderer classes.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.List;

public final class BpmnLayoutRegistry extends BpmnLayouterBase {

    public BpmnLayoutRegistry(AttributeHolder context) {
        super(context);
        // Right after the base constructor, the registry is flagged both as needing layout and as
        // already initialized.
        dirty = true;
        initialized = true;
    }

    @Override
    public final void beforeLayout() {
        BpmnLayouter layouter = new BpmnLayouter();

        // Declared outside the branch so that the same compactor instance can be finished after
        // layout, whichever orientation was chosen.
        CompactionStage compactor;
        if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
            // The stage flag value 1 is used together with left-right orientation, and 0 with
            // top-down orientation in the other branch.
            AlignmentStage aligner = new AlignmentStage((byte) 1);
            aligner.apply(diagram);
            compactor = new CompactionStage(0, (byte) 1);
            compactor.apply(diagram);

            layouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
        } else {
            AlignmentStage aligner = new AlignmentStage((byte) 0);
            aligner.apply(diagram);
            compactor = new CompactionStage(0, (byte) 0);
            compactor.apply(diagram);

            layouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
        }

        setupLayoutMode(layouter);

        // Fixed spacing values, applied after setupLayoutMode so that they override whatever that
        // call may set on these fields.
        layouter.nodeSpacing = 40;
        layouter.minLaneWidth = 40;
        layouter.cellPadding = 15;
        layouter.rankSpacing = 20;

        // When canLayout rejects the diagram, no layout runs and no label is placed, but
        // compaction is still finished below.
        if (layouter.canLayout(diagram)) {
            System.out.println("BpmnLayouter.NE start");
            layouter.doLayout(diagram);
            System.out.println("BpmnLayouter.NE done");
            placeInformationLabel();
        }
        compactor.finish(diagram);
    }

    @Override
    public final void setPresentation(Presentation presentation) {
        super.setPresentation(presentation);
        List<PresentationObject> objs = Presentation.sort(presentation.getPresentationObjects(), presentation.getLayoutOrientation(), false);
        PresentationObject po;
        // The index must already be stored on the diagram under this key; the cast fails on any
        // other type.
        NodeMap nodes = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_NODE_INDEX");

        // Index the nodes in sorted order
        int index = 0;
        // The counter advances only for node objects, so sorted [node A, edge, node B] gives A=0
        // and B=1.
        for (Object obj : objs) {
            po = (PresentationObject) obj;
            if (NodeRenderer.isNodeObject(po)) {
                Node2 node = ((NodeRenderer) createNode(po, NodeRenderer.class)).node;
                nodes.put(node, index++);
            }
        }
        // This second pass runs only after every node renderer exists.
        for (Object obj : objs) {
            po = (PresentationObject) obj;
            if (EdgeRenderer.isEdgeObject(po)) {
                createEdge(po, EdgeRenderer.class);
            }
        }
        createInformationLabels(presentation.getPresentationObjects());
    }

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
        HashMap<String, Class<? extends PresentationObjectRenderer>> register = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
        register.put("NE_NODE", NodeRenderer.class);
        registerInformationType(register);
        return register;
    }

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
        HashMap<String, Class<? extends PresentationObjectRenderer>> register = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
        register.put("NE_EDGE", EdgeRenderer.class);
        return register;
    }
}
