/*
 * Lays out BPMN conversation diagrams made of conversation nodes, conversation pools and the links
 * between them. setPresentation creates all nodes in one pass and all links in a second pass.
 * beforeLayout runs the BPMN layouter directly, without alignment or compaction stages, and places
 * information labels only when the layout ran.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;

public final class ConversationLayouter extends BpmnNodeMapLayouter {

	/**
	 * Starts dirty, locked and initialized.
	 */
	public ConversationLayouter(AttributeHolder presentation) {
		super(presentation);

		dirty = true;
		locked = true;
		initialized = true;
	}

	@Override
	public final void beforeLayout() {

		BpmnLayouter bpmnLayouter = new BpmnLayouter();
		if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {

			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);

		} else {

			bpmnLayouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
		}
		
		// Called after the orientation is set; in assisted mode it builds the sphere-of-action
		// maps.
		setupLayoutMode(bpmnLayouter);

		bpmnLayouter.nodeSpacing = 40;
		bpmnLayouter.minLaneWidth = 40;
		bpmnLayouter.cellPadding = 10;

		/* do the layout */
		if (bpmnLayouter.canLayout(diagram)) {
			
			System.out.println("BpmnLayouter.Conversation start");
			bpmnLayouter.doLayout(diagram);
			System.out.println("BpmnLayouter.Conversation done");

			// Labels are placed only after a layout; nothing runs after this step.
			placeInformationLabel();
		}
	}

	@Override
	public final void setPresentation(Presentation presentation) {

		super.setPresentation(presentation);

		for (PresentationObject presentationObject : presentation.getPresentationObjects()) {

			PresentationObject po;
			if (ConversationNode.isConversation((po = presentationObject))) {
				createNode(po, ConversationNode.class);

			} else if (ConversationPoolRenderer.isPool(po)) {
				createNode(po, ConversationPoolRenderer.class);
			}
		}
		// Links are created only after every node exists, in a separate pass.
		for (PresentationObject presentationObject : presentation.getPresentationObjects()) {

			PresentationObject po;
			if (ConversationLinkEdge.isConversationLink((po = presentationObject))) {
				createEdge(po, ConversationLinkEdge.class);
			}
		}

		// Records group membership once all renderers exist.
		assignGroupLocation(presentation.getPresentationObjects());
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {

		HashMap<String, Class<? extends PresentationObjectRenderer>> rendererClasses = new HashMap<>();
		rendererClasses.put("BPMN_POOL", ConversationPoolRenderer.class);
		rendererClasses.put("BPMN_CONVERSATION", ConversationNode.class);
		registerInformationType(rendererClasses);
		return rendererClasses;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {

		HashMap<String, Class<? extends PresentationObjectRenderer>> edgeRendererClasses = new HashMap<>();
		edgeRendererClasses.put("BPMN_CONVERSATION_LINK", ConversationLinkEdge.class);
		return edgeRendererClasses;
	}
}
