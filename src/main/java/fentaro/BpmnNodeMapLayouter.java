package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

/**
 * Adds group lookup and annotation placement on top of the base layouter.
 */
public class BpmnNodeMapLayouter extends BpmnLayouterBase {

	public BpmnNodeMapLayouter(AttributeHolder presentation) {
		super(presentation);
	}

	/**
	 * Returns null when the object is in no group.
	 */
	public final GroupNode getGroupRenderer(PresentationObject object) {

		PresentationObject container;
		if ((container = GroupNode.findGroupPresentation(object)) != null) {
			return (GroupNode) getRenderer(container);
		} else {
			return null;
		}
	}

	/**
	 * Records for every object that has a node renderer the node of the group it lies in, in the
	 * group map ("BpmnElementPlacerStage_BPMN_GROUP"), which the group layout reads. Runs once all
	 * renderers exist; objects outside groups keep no entry.
	 */
	public final void assignGroupLocation(java.util.List<PresentationObject> objects) {

		NodeMap groups = (NodeMap) diagram.getProperty("BpmnElementPlacerStage_BPMN_GROUP");
		for (PresentationObject object : objects) {

			PresentationObjectRenderer renderer = getRenderer(object);
			GroupNode group;
			if (renderer instanceof ConnectorRenderer2 && ((ConnectorRenderer2) renderer).node != null
					&& (group = getGroupRenderer(object)) != null && group.node != null) {
				groups.put(((ConnectorRenderer2) renderer).node, group.node);
			}
		}
	}

	public final AnnotationNode createAnnotationRenderer(PresentationObject presentationObject) {

		PresentationObjectRenderer presentationObjectRenderer;
		if ((presentationObjectRenderer = (ConnectorRenderer2) getRenderer(new AnnotationNode(null, null, null)
				.createPresentation(presentationObject))) == null) {
			// A missing renderer is only logged. getNode then treats it as a non-node and returns
			// a new plain-layer node as the host.
			System.out.println("nodge for incomplete connections in E3-Model");
		}

		/* create middle node */
		LayoutGraph graph = diagram;
		// An annotation on a docked event attaches to the event's host.
		if (presentationObjectRenderer instanceof EventRenderer 
				&& ((EventRenderer) presentationObjectRenderer).host != null) {
			presentationObjectRenderer = ((EventRenderer) presentationObjectRenderer).host;
		}

		Node2 middle = graph.createNode();
		Node2 host = getNode(presentationObjectRenderer, null);

		/* connect host with middle node */
		Edge edge = graph.create(host, middle);
		
		/* create annotation renderer */ 
		AnnotationNode annNode = new AnnotationNode(edge, middle, presentationObject);
		annNode.initialize();
		registerRenderer(annNode, presentationObject);

		if (host != null) {

			NodeMap layersIdPool = (NodeMap) graph
					.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
			Node2 hostId = (Node2) layersIdPool.get(host);

			NodeMap layerKeyMap = (NodeMap) this.diagram
					.getProperty(LayerKey.KEY);
			// A special-layer host is pooled to its original node, so a second lookup gives that
			// node's own pool entry.
			if (layerKeyMap.getInt(host) == LayerKey.SPECIAL_LAYER) {

				hostId = (Node2) layersIdPool.get(hostId);
			}

			/* check for group container */
			if (hostId == null && presentationObjectRenderer instanceof GroupNode) {

				ConnectorRenderer2 groupContainerRenderer = (ConnectorRenderer2) getRenderer(
						GroupNode.findContainer(presentationObjectRenderer.presentationObject));
				if (groupContainerRenderer != null) {
					hostId = groupContainerRenderer.node;
				}
			}

			/* add middle node to node pool map */
			if (hostId != null) {
				layersIdPool.put(middle, hostId);
			}

			/* assign also group info to the node map */
			NodeMap bpmnGroupDP_Key = (NodeMap) graph.getProperty("BpmnElementPlacerStage_BPMN_GROUP");

			Node2 hostGroup;
			// The middle node takes the host's group so both are placed in the same group.
			if ((hostGroup = (Node2) bpmnGroupDP_Key.get(host)) != null) {

				bpmnGroupDP_Key.put(middle, hostGroup);
			}
		}
		return annNode;
	}
}
