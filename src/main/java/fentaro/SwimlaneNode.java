/*
 * Supplies the BPMN keys and lookups that ContainerBase uses for nodes inside pools and swimlanes.
 * These are the swimlane container type, the sequence-flow property names for edges and their
 * ends, and the list of pools and lanes that share a node's pool. DataObjectReferenceNode and
 * DataStoreReferenceNode extend it.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for swimlane aware nodes
 */
public class SwimlaneNode extends ContainerBase {
  public SwimlaneNode(Node2 labelNode, PresentationObject presObj) {
    super(labelNode, presObj);
  }

  @Override
  public final String getDiagram() {
    return "BPMN_SWIMLANE";
  }

    @Override
    public final String getSize() {
        // Returns the same container type as getDiagram.
        return getDiagram();
    }

  /**
   * Gets the swimlane containing this node
   */
  @Override
  public final PresentationObject findIncoming(PresentationObject presObj) {
    return SwimlaneRenderer.findSwimlane(presObj);
  }

  /**
   * Gets the pools and swimlanes that belong to the same pool as the given node, sorted
   */
  @Override
  public final List<PresentationObject> findOutgoing(PresentationObject nodePresObj) {
    // the sort order depends on the orientation
    int comparison = isHorizontalLayout() ? 2 : 1;
    // The whole presentation is scanned on each call; a pool or lane is kept only when findPool
    // returns the very same object as for the given node. The sort key passed below is 2 for
    // horizontal layouts and 1 otherwise.
    List<PresentationObject> result = new ArrayList<PresentationObject>();
    PresentationObject pool = PoolRenderer.findPool(nodePresObj);
    for (PresentationObject poi : presentationObject.getPresentation().getPresentationObjects()) {
      if (PoolRenderer.isPool(poi) || SwimlaneRenderer.isSwimlane(poi)) {
        PresentationObject po = poi;
        PresentationObject parent = PoolRenderer.findPool(po);
        if (parent == pool) {
          result.add(poi);
        }
      }
    }

    return Presentation.sort(result, comparison, false);
  }

  @Override
  public final String getForwardKey() {
    // The forward key names the incoming-flow property, and the backward key names the outgoing
    // one.
    return "BPMN_SEQUENCE_FLOW_OBJECT__INCOMING";
  }

  @Override
  public final String getBackwardKey() {
    return "BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING";
  }

  @Override
  public final String getSwapPropertyName() {
    return "BPMN_SEQUENCE_FLOW__DRAIN";
  }

  @Override
  public final String computeModelBounds() {
    return "BPMN_SEQUENCE_FLOW__SOURCE";
  }

  @Override
  public final String computeViewBounds() {
    return "BPMN_SEQUENCE_FLOW";
  }

  @Override
  public final PresentationObject getNext(PresentationObject edgePresObj) {
    // getNext resolves the flow's SOURCE end, and getPrevious resolves its DRAIN end.
    return SequenceFlowRenderer.findDestination("BPMN_SEQUENCE_FLOW__SOURCE", edgePresObj);
  }

  @Override
  public final PresentationObject getPrevious(PresentationObject edgePresObj) {
    return SequenceFlowRenderer.findDestination("BPMN_SEQUENCE_FLOW__DRAIN", edgePresObj);
  }

  @Override
  public final boolean isLinkable(PresentationObject edgePres) {
    // Accepts every edge, whatever its type.
    return true;
  }

  @Override
  public final void handleEdgeEvent(ChildListNode childInfoNode) {
        // Edge events sync BPMN_GROUP and node events sync BPMN_SWIMLANE, passing the same name
        // for both arguments.
        syncEdgeProperty(childInfoNode, "BPMN_GROUP", "BPMN_GROUP");
  }

  @Override
  public final void handleNodeEvent(VsmContainerBase childInfoNode) {
    syncNodeProperty(childInfoNode, "BPMN_SWIMLANE", "BPMN_SWIMLANE");
  }
}
