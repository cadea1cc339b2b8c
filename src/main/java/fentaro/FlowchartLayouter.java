/*
 * Lays out a flowchart presentation. setPresentation creates one node for each recognised object,
 * classified by type and process type, and then one edge for each connector. It records each
 * node's rank from an orientation-sorted list in the diagram's node-index map and adds information
 * labels. beforeLayout runs alignment and compaction to match the presentation's orientation, runs
 * the layouter if it accepts the diagram, and then finishes compaction. The two map getters give
 * the key-to-renderer classes for nodes and edges.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.List;

public final class FlowchartLayouter extends BpmnLayouterBase
{

	public FlowchartLayouter(AttributeHolder context)
	{
		super(context);
		this.dirty	= true;
		this.initialized		= true;
	}

	@Override
	public final void beforeLayout()
	{
		BpmnLayouter	layouter;
		CompactionStage	comptation;

		layouter = new BpmnLayouter();

		// Left-to-right orientation passes byte 1 to both stages and sets the left-right layouter
		// orientation. Every other orientation passes byte 0 and sets top-down.
		if (this.presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT))
		{
			// Zuerst die Ausrichtung durchführen:
			new AlignmentStage((byte) 1).apply(this.diagram);

			// Dann kommt die Kompaktierung:
			comptation = new CompactionStage(0, (byte) 1);
			// The same compaction stage is applied now and finished after the layout, so the
			// variable must stay assigned on both branches.
			comptation.apply(this.diagram);

			// Den Layouter müssen wir auch noch auf die richtige Orientierung
			// schalten:
			layouter.setOrientation(BpmnLayouter.ORIENTATION_LEFT_RIGHT);
		}
		else
		{
			// Zuerst die Ausrichtung durchführen:
			new AlignmentStage((byte) 0).apply(this.diagram);

			// Dann kommt die Kompaktierung:
			comptation = new CompactionStage(0, (byte) 0);
			comptation.apply(this.diagram);

			layouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
		}

		// Layout-Mode einstellen:
		setupLayoutMode(layouter);

		// Abstände:
		layouter.nodeSpacing = 40.0;
		layouter.minLaneWidth = 40.0;
		layouter.cellPadding = 15.0;
		layouter.rankSpacing = 20.0;

		// If the layouter rejects the diagram, no layout runs and the information label is not
		// placed, but compaction is still finished.
		if (layouter.canLayout(this.diagram))
		{
			System.out.println("BpmnLayouter.Flowchart start");
			// Und dann lasst uns mal das Layout berechnen:
			layouter.doLayout(this.diagram);
			System.out.println("BpmnLayouter.Flowchart done");

			// The information label is placed only after doLayout has set the node positions.
			this.placeInformationLabel();
		}

		// Kompaktierung abschließen:
		comptation.finish(this.diagram);

	}

	@Override
	public final void setPresentation(Presentation presentation)
	{
		List<PresentationObject> presentationObjects;
		List<PresentationObject> layoutObjects;
		PresentationObjectRenderer renderer;
		NodeMap nodeOrders;
		int order;

		// Base setup runs before any node or edge is created.
		super.setPresentation(presentation);

		presentationObjects = presentation.getPresentationObjects();

		// Erzeuge zu Layout-Zwecken sortierte Liste:
		layoutObjects =
			Presentation.sort(
				presentationObjects,
				presentation.getLayoutOrientation(),
				false);

		// The order of the tests matters. Every type-specific process check comes before the plain
		// isProcess test, which would match any process. A display-type process has no branch of
		// its own and gets a ProcessRenderer. Objects that match no test, such as connectors, get
		// no node in this pass.
		for (PresentationObject presentationObject : presentationObjects)
			if (StartRenderer.isStart(presentationObject))
				this.createNode(presentationObject, StartRenderer.class);
			else if (StopRenderer.isStop(presentationObject))
				this.createNode(presentationObject, StopRenderer.class);
			else if (DataProcessRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, DataProcessRenderer.class);
			else if (DatabaseProcessRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, DatabaseProcessRenderer.class);
			else if (DecisionRenderer.isDecision(presentationObject))
				this.createNode(presentationObject, DecisionRenderer.class);
			else if (DelayProcessRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, DelayProcessRenderer.class);
			else if (DocumentProcessRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, DocumentProcessRenderer.class);
			else if (ManualInputProcessRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, ManualInputProcessRenderer.class);
			else if (OnPageReferenceRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, OnPageReferenceRenderer.class);
			else if (OffPageReferenceRenderer.findIncoming(presentationObject))
				this.createNode(presentationObject, OffPageReferenceRenderer.class);
			else if (ProcessRenderer.isProcess(presentationObject))
				this.createNode(presentationObject, ProcessRenderer.class);

		// Edges are created only after the node pass has finished, so every node already exists
		// when the first connector is handled.
		for (PresentationObject presentationObject : presentationObjects)
			if (ConnectorRenderer3.isConnector(presentationObject))
				this.createEdge(presentationObject, ConnectorRenderer3.class);

		// Reihenfolge der Knoten gemäß der sortierten Liste festhalten:
		nodeOrders = (NodeMap) this.diagram.getValue("BpmnElementPlacerStage_BPMN_NODE_INDEX");
		// The index map must already be stored on the diagram under this key, or put below throws.
		// Orders count only ConnectorRenderer2 objects, 0, 1, 2, … in sorted order, with no gaps for
		// connectors or labels.
		order = 0;
		// Example: a sorted list of start, connector, decision, stop gives start 0, decision 1 and
		// stop 2.
		for (PresentationObject presentationObject : layoutObjects)
		{
			// A null renderer fails the instanceof test and is skipped, just like a non-node
			// renderer.
			renderer = this.getRenderer(presentationObject);
			if (renderer instanceof ConnectorRenderer2)
			{
				// The map key is the renderer's diagram node, not the presentation object.
				nodeOrders.put(((ConnectorRenderer2) renderer).diagram, order);
				order++;
			}
		}

		// Information labels are created last, after all nodes and edges.
		this.createInformationLabels(presentation.getPresentationObjects());
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
	{
		// A new map is built on every call. Its keys mix object type keys such as FC_START with
		// process-type keys such as FC_PROCESS_TYPE__DATA.
		HashMap<String, Class<? extends PresentationObjectRenderer>> map = new HashMap<String, Class<? extends PresentationObjectRenderer>>();

		map.put("FC_START", StartRenderer.class);
		map.put("FC_STOP", StopRenderer.class);
		map.put("FC_PROCESS_TYPE__DATABASE", DatabaseProcessRenderer.class);
		map.put("FC_PROCESS_TYPE__DATA", DataProcessRenderer.class);
		map.put("FC_DECISION", DecisionRenderer.class);
		map.put("FC_PROCESS", ProcessRenderer.class);
		map.put("FC_OFF_PAGE_REFERENCE", OffPageReferenceRenderer.class);
		map.put("FC_ON_PAGE_REFERENCE", OnPageReferenceRenderer.class);
		map.put("FC_PROCESS_TYPE__MANUAL_INPUT", ManualInputProcessRenderer.class);
		map.put("FC_PROCESS_TYPE__DELAY", DelayProcessRenderer.class);
		map.put("FC_PROCESS_TYPE__DOCUMENT", DocumentProcessRenderer.class);

		// registerInformationType receives the map before it is returned.
		this.registerInformationType(map);

		return map;
	}

	@Override
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
	{
		HashMap<String, Class<? extends PresentationObjectRenderer>> map = new HashMap<String, Class<? extends PresentationObjectRenderer>>();

		// Connectors are the only edge type and map to ConnectorRenderer3.
		map.put("FC_CONNECTOR", ConnectorRenderer3.class);

		return map;
	}
}
