/*
 * Renders a BPMN event that may be attached to an activity. relinkProperty finds the activity's
 * presentation object in the same presentation. setHost stores that host and registers the event
 * node with the host node in the graph's docked-event map. fillBounds then places the event's
 * label beside the event, on the side away from the host.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

/**
 * Renders an event that may be docked to an activity.
 */
public class EventRenderer extends EventNode {

  // finds the presentation object of the event's activity within the same presentation
  static public PresentationObject relinkProperty(PresentationObject po) {
    // Presentations are compared by identity; the first match across all BPMN_ACTIVITY objects
    // wins, and null means no activity is shown in this presentation.
    for (Iterator i = po.getObject().getObjects("BPMN_ACTIVITY", "key").iterator(); i.hasNext();) {
      de.selvira.fentaro.e3.Object obj = (de.selvira.fentaro.e3.Object) i.next();
      for (PresentationObject pres : obj.getPresentationObjects()) {
        if (po.getPresentation() == pres.getPresentation())
          return pres;
      }
    }
    return null;
  }

  public BpmnActivityNode host;

	public EventRenderer(Node2 nodeRep, PresentationObject presObj) {
		super(nodeRep, presObj);
  }

  public final void setHost(BpmnActivityNode hostNode) {
    this.host = hostNode;
    // A null host only clears the field; the graph map is left as it is.
    if(hostNode == null)
      return;

    // The map is looked up on the host node's graph and is cast to NodeMap directly.
    NodeMap groups = (NodeMap) hostNode.node.graph.getDataProvider("DockedEventHandler_BPMN_DOCKED_EVENT_DPKEY");
    groups.set(node, hostNode.node);
  }

  private BpmnActivityNode getHost() {
    return host;
  }

	/**
	 * Places the label beside the event, on the side facing away from the host's center
	 */
  @Override
  public final void fillBounds(FloatRect floatRect2) {
    // Without a host, or with empty label text, the superclass placement is used.
    if (host != null && getLabelText() != null && getLabelText().length() > 0) {
      FloatRect labelBounds = label.getBounds();
      FloatRect floatRect1 = getViewBounds();
      FloatRect floatRect = host.getViewBounds();
      float floatLeft;

      // Compares the horizontal centers. Example: an event with left 100 and width 30 has center
      // 115; with the host's center at 80 the label starts at 130, to the right. Otherwise it
      // starts at 100 minus the label width. The label's top is always at the event's vertical
      // center.
      if (((floatRect1.left + .5f * floatRect1.getWidth()) > (floatRect.left + .5f * floatRect.getWidth()))) {
        floatLeft = floatRect1.getWidth();
      } else {
          floatLeft = -labelBounds.getWidth();
      }

      floatRect2.setBounds(floatRect1.left + floatLeft, floatRect1.centerY(), floatRect1.left + floatLeft + labelBounds.getWidth(), floatRect1.centerY() + labelBounds.getHeight());
    } else {
      super.fillBounds(floatRect2);
    }
  }


}
