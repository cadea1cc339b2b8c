/*
 * Builds renderers by reflection from their classes and chooses the Layouter2 subclass for a
 * presentation. Each builder looks up a public constructor with a fixed signature: (Edge, object)
 * for edge renderers, (Edge, Node2, object) for connector renderers and (Node2, object) for node
 * renderers. A builder returns null when the lookup or the construction fails.
 * applyPresentationType keeps the given layouter when it already matches the presentation type
 * key; otherwise it clears that layouter and creates a new one.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.lang.reflect.Constructor;

public final class RendererFactory {
    /**
     * Checks the categories in order, ConnectorRenderer first, so a class that fits more than one
     * category is built as the first match. A class in none of the three categories gives null, as
     * does any failed construction. Every renderer is built with no graph element and no object.
     */
    public static PresentationObjectRenderer createRenderer(Class rendererClass) {
        PresentationObjectRenderer renderer = null;

        if (ConnectorRenderer.class.isAssignableFrom(rendererClass)) {
            renderer = createEdgeRenderer(rendererClass, null, null);
        }
        else if (ExtendedConnectorRenderer.class.isAssignableFrom(rendererClass)) {
            renderer = createConnectorRenderer(rendererClass, null, null);
        }
        else if (ConnectorRenderer2.class.isAssignableFrom(rendererClass)) {
            renderer = createNodeRenderer(rendererClass, null, null);
        }

        return renderer;
    }

    /**
     * Follows the same order and null rules as createRenderer.
     */
    private static PresentationObjectRenderer createDefaultRenderer(Class rendererClass) {
        PresentationObjectRenderer renderer = null;

        if (ConnectorRenderer.class.isAssignableFrom(rendererClass)) {
            renderer = createEdgeRenderer(rendererClass, null, null);
        } else if (ExtendedConnectorRenderer.class.isAssignableFrom(rendererClass)) {
            renderer = createConnectorRenderer(rendererClass, null, null);
        } else if (ConnectorRenderer2.class.isAssignableFrom(rendererClass)) {
            renderer = createNodeRenderer(rendererClass, null, null);
        }

        return renderer;
    }

    /**
     * Catches every throwable, whether from a missing constructor, a throwing constructor or a
     * failed cast, and returns null without logging.
     */
    public static ConnectorRenderer createEdgeRenderer(
            Class<? extends ConnectorRenderer> edgeRendererClass, Edge edge, PresentationObject e3Object)
    {
        ConnectorRenderer r = null;

        try {
            // getConstructor matches the exact parameter types, so a constructor declared with
            // subtypes or in another order is not found.
            Constructor constructor = edgeRendererClass.getConstructor(Edge.class, PresentationObject.class);
            r = (ConnectorRenderer)constructor.newInstance(edge, e3Object);
        } catch (Throwable e) {
            return null;
        }

        return r;
    }

    public static ExtendedConnectorRenderer createConnectorRenderer(
            Class<? extends ExtendedConnectorRenderer> connectorRenderer,
            Node2 node, PresentationObject e3Object)
    {
        ExtendedConnectorRenderer r = null;

        try {
            Constructor constructor =
                    connectorRenderer.getConstructor(Edge.class, Node2.class, PresentationObject.class);
            // The Edge argument is null on every call; only the node and the object come from the
            // caller.
            r = (ExtendedConnectorRenderer)constructor.newInstance(null, node, e3Object);
        } catch (Throwable e) {
            return null;
        }

        return r;
    }

    /**
     * Same reflective pattern as the other builders, except that it logs a warning before
     * returning null.
     */
    public static ConnectorRenderer2 createNodeRenderer(
           Class<? extends ConnectorRenderer2> nodeRendererClass, Node2 node,
           PresentationObject e3Object) {
        ConnectorRenderer2 r = null;
        try {
            final Constructor constructor = nodeRendererClass.getConstructor(Node2.class, PresentationObject.class);
            r = (ConnectorRenderer2) constructor.newInstance(node, e3Object);
        } catch (Throwable e) {
            Log.reportWarning("Fentaro Windows", e);
            return null;
        }

        return r;
    }

    /**
     * Reads the type's "key" name. If the given layouter already has the class for that key, it
     * only receives the presentation; a collaboration layouter first gets the expanded flag.
     * Otherwise the old layouter's layers are cleared and a new layouter is built from the
     * context, and an unknown key gives null. For example, a FlowchartLayouter passed with key
     * UML20_CLASS_DIAGRAM is cleared and a new UmlClassDiagramRenderer is returned.
     */
    public static Layouter2 applyPresentationType(
            Layouter2 layouter, Presentation presentation, AttributeHolder context, boolean expanded)
    {
        final PresentationType presentationType = presentation.getPresentationType();

        // instanceof also accepts subclasses, so a subclass of the matching layouter is reused as
        // it is.
        if (presentationType.getName("key").equals("MM2_PT") && layouter instanceof MapRenderer) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("VSM_PT") && layouter instanceof VsmLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("BPMN_COLLABORATION") && layouter instanceof CollaborationLayouter) {
            ((CollaborationLayouter)layouter).expanded = expanded;
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("BPMN_CHOREOGRAPHY") && layouter instanceof ChoreographyLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("BPMN_CONVERSATION") && layouter instanceof ConversationLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("UML20_ACTIVITY_DIAGRAM") && layouter instanceof BpmnRenderer) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("UML20_CLASS_DIAGRAM") && layouter instanceof UmlClassDiagramRenderer) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("UML20_USE_CASE_DIAGRAM") && layouter instanceof UmlLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("FC_FLOWCHART") && layouter instanceof FlowchartLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("SL_PT") && layouter instanceof BpmnFlowchartLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("EPK_ORG_CHART") && layouter instanceof OrganigramRenderer) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("FC_PROCESS_LANDSCAPE") && layouter instanceof LandscapeRenderer) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("EPK_PRESENTATION") && layouter instanceof EpcLayouter) {
            layouter.setPresentation(presentation);

        } else if (presentationType.getName("key").equals("NE_PRESENTATION") && layouter instanceof BpmnLayoutRegistry) {
            layouter.setPresentation(presentation);

        } else {
                // A null layouter skips clearing; in this branch the old object is never reused.
                if (layouter != null) {
                    layouter.clearLayers();
                }

                if (presentationType.getName("key").equals("MM2_PT")) {
                    layouter = new MapRenderer(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("VSM_PT")) {
                    layouter = new VsmLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("BPMN_COLLABORATION")) {
                    layouter = new CollaborationLayouter(context);
                    ((CollaborationLayouter)layouter).expanded = expanded;
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("BPMN_CHOREOGRAPHY")) {
                    layouter = new ChoreographyLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("BPMN_CONVERSATION")) {
                    layouter = new ConversationLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("UML20_USE_CASE_DIAGRAM")) {
                    layouter = new UmlLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("UML20_CLASS_DIAGRAM")) {
                    layouter = new UmlClassDiagramRenderer(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("UML20_ACTIVITY_DIAGRAM")) {
                    layouter = new BpmnRenderer(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("EPK_ORG_CHART")) {
                    layouter = new OrganigramRenderer(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("FC_FLOWCHART")) {
                    layouter = new FlowchartLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("SL_PT")) {
                    layouter = new BpmnFlowchartLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("FC_PROCESS_LANDSCAPE")) {
                    layouter = new LandscapeRenderer(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("EPK_PRESENTATION")) {
                    layouter = new EpcLayouter(context);
                    layouter.setPresentation(presentation);

                } else if (presentationType.getName("key").equals("NE_PRESENTATION")) {
                    layouter = new BpmnLayoutRegistry(context);
                    layouter.setPresentation(presentation);

                } else {
                    // unsupported presentation types get no layouter
                    layouter = null;
                    if (!presentationType.getName("key").equals("MM2_PT")
                            && !presentationType.getName("key").equals("VSM_PT")
                            && !presentationType.getName("key").equals("BPMN_COLLABORATION")
                            && !presentationType.getName("key").equals("BPMN_CHOREOGRAPHY")
                            && !presentationType.getName("key").equals("BPMN_CONVERSATION")
                            && !presentationType.getName("key").equals("UML20_USE_CASE_DIAGRAM")
                            && !presentationType.getName("key").equals("UML20_CLASS_DIAGRAM")
                            && !presentationType.getName("key").equals("UML20_ACTIVITY_DIAGRAM")
                            && !presentationType.getName("key").equals("EPK_ORG_CHART")
                            && !presentationType.getName("key").equals("FC_FLOWCHART")
                            && !presentationType.getName("key").equals("SL_PT")
                            && !presentationType.getName("key").equals("FC_PROCESS_LANDSCAPE")
                            && !presentationType.getName("key").equals("EPK_PRESENTATION")) {
                        presentationType.getName("key").equals("NE_PRESENTATION");
                    }
                }
        }

        // Callers must switch to the returned value, which can be the same layouter, a new one, or
        // null.
        return layouter;
    }
}
