/*
 * Converts a laid-out diagram into a BPMN 2.0 Definitions tree and serializes it with a Simple XML
 * Serializer. write creates a fresh id map and fills the Definitions header. It then adds
 * messages, the collaboration, processes, global tasks, data stores and categories from the model,
 * and finally a diagram plane with shapes and edges taken from the renderers. Every element id
 * comes from getId, which stores one generated id per object in objectIds, so a reference built in
 * one step matches the element built in another. findContainer decides which process, group or top
 * level each element belongs to, by mapping a presentation object to the pool, swimlane or group
 * that holds it, or to null.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;
import de.selvira.fentaro.xml.bpmn.AdHocSubProcess;
import de.selvira.fentaro.xml.bpmn.BPMNDiagram;
import de.selvira.fentaro.xml.bpmn.BPMNEdge;
import de.selvira.fentaro.xml.bpmn.BPMNPlane;
import de.selvira.fentaro.xml.bpmn.BPMNShape;
import de.selvira.fentaro.xml.bpmn.BoundaryEvent;
import de.selvira.fentaro.xml.bpmn.Bounds;
import de.selvira.fentaro.xml.bpmn.BusinessRuleTask;
import de.selvira.fentaro.xml.bpmn.CallActivity;
import de.selvira.fentaro.xml.bpmn.CancelEventDefinition;
import de.selvira.fentaro.xml.bpmn.Category;
import de.selvira.fentaro.xml.bpmn.CategoryValue;
import de.selvira.fentaro.xml.bpmn.Collaboration;
import de.selvira.fentaro.xml.bpmn.CompensateEventDefinition;
import de.selvira.fentaro.xml.bpmn.ComplexGateway;
import de.selvira.fentaro.xml.bpmn.ConditionalEventDefinition;
import de.selvira.fentaro.xml.bpmn.DataInput;
import de.selvira.fentaro.xml.bpmn.DataInputAssociation;
import de.selvira.fentaro.xml.bpmn.DataObject;
import de.selvira.fentaro.xml.bpmn.DataObjectReference;
import de.selvira.fentaro.xml.bpmn.DataOutput;
import de.selvira.fentaro.xml.bpmn.DataOutputAssociation;
import de.selvira.fentaro.xml.bpmn.DataStore;
import de.selvira.fentaro.xml.bpmn.DataStoreReference;
import de.selvira.fentaro.xml.bpmn.Definitions;
import de.selvira.fentaro.xml.bpmn.EndEvent;
import de.selvira.fentaro.xml.bpmn.ErrorEventDefinition;
import de.selvira.fentaro.xml.bpmn.EscalationEventDefinition;
import de.selvira.fentaro.xml.bpmn.EventBasedGateway;
import de.selvira.fentaro.xml.bpmn.ExclusiveGateway;
import de.selvira.fentaro.xml.bpmn.GlobalBusinessRuleTask;
import de.selvira.fentaro.xml.bpmn.GlobalManualTask;
import de.selvira.fentaro.xml.bpmn.GlobalScriptTask;
import de.selvira.fentaro.xml.bpmn.GlobalTask;
import de.selvira.fentaro.xml.bpmn.GlobalUserTask;
import de.selvira.fentaro.xml.bpmn.Group;
import de.selvira.fentaro.xml.bpmn.InclusiveGateway;
import de.selvira.fentaro.xml.bpmn.InputDataItem;
import de.selvira.fentaro.xml.bpmn.InputSet;
import de.selvira.fentaro.xml.bpmn.IntermediateCatchEvent;
import de.selvira.fentaro.xml.bpmn.IntermediateThrowEvent;
import de.selvira.fentaro.xml.bpmn.IoSpecification;
import de.selvira.fentaro.xml.bpmn.Lane;
import de.selvira.fentaro.xml.bpmn.LaneSet;
import de.selvira.fentaro.xml.bpmn.LinkEventDefinition;
import de.selvira.fentaro.xml.bpmn.ManualTask;
import de.selvira.fentaro.xml.bpmn.Message;
import de.selvira.fentaro.xml.bpmn.MessageEventDefinition;
import de.selvira.fentaro.xml.bpmn.MessageFlow;
import de.selvira.fentaro.xml.bpmn.MultiInstanceLoopCharacteristics;
import de.selvira.fentaro.xml.bpmn.OutputDataItem;
import de.selvira.fentaro.xml.bpmn.OutputSet;
import de.selvira.fentaro.xml.bpmn.ParallelGateway;
import de.selvira.fentaro.xml.bpmn.Participant;
import de.selvira.fentaro.xml.bpmn.ParticipantMultiplicity;
import de.selvira.fentaro.xml.bpmn.Process;
import de.selvira.fentaro.xml.bpmn.ReceiveTask;
import de.selvira.fentaro.xml.bpmn.ScriptTask;
import de.selvira.fentaro.xml.bpmn.SendTask;
import de.selvira.fentaro.xml.bpmn.SequenceFlow;
import de.selvira.fentaro.xml.bpmn.ServiceTask;
import de.selvira.fentaro.xml.bpmn.SignalEventDefinition;
import de.selvira.fentaro.xml.bpmn.StandardLoopCharacteristics;
import de.selvira.fentaro.xml.bpmn.StartEvent;
import de.selvira.fentaro.xml.bpmn.SubProcess;
import de.selvira.fentaro.xml.bpmn.Task;
import de.selvira.fentaro.xml.bpmn.TerminateEventDefinition;
import de.selvira.fentaro.xml.bpmn.TimerEventDefinition;
import de.selvira.fentaro.xml.bpmn.Transaction;
import de.selvira.fentaro.xml.bpmn.UserTask;
import de.selvira.fentaro.xml.bpmn.Waypoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.Serializer;

/**
 * Keeps one shared instance and the id map that every builder method reads and fills during a
 * single export.
 */
public final class BpmnExporter
{
    /**
     * Set lazily by getInstance and null until its first call.
     */
    public static BpmnExporter     instance;
    /**
     * Maps each exported object (Presentation, PresentationObject or e3 Object) to its generated
     * id. It is replaced with an empty map at the start of each export, so numbering restarts at
     * 1, and getId needs it to be set before it is first called.
     */
    public HashMap<Object, String> objectIds;

    /**
     * Returns the shared exporter, creating it on the first call; later calls get the same object,
     * whose objectIds still holds the map of the previous export.
     */
    public static BpmnExporter getInstance()
    {
        // Lazy creation: nothing is built until an export is actually requested.
        if (instance == null) { instance = new BpmnExporter(); }
        return instance;
    }

    /**
     * Builds the whole Definitions for the controller's presentation and writes it to the file
     * through the serializer. The presentation's id is requested before any other id, so on the
     * fresh map it is always "P_1". That value becomes the definitions id and the suffix of the
     * collaboration, plane and top-level process ids.
     */
    public void write(AttributeHolder layoutContext, Layouter2 controller, File file, Serializer s) throws Exception
    {
        FileOutputStream fos = new FileOutputStream(file);
        BpmnExporter controller1 = this;
        // A new map per export stops numbering from carrying over from an earlier export; every
        // getId call below relies on it being set here.
        controller1.objectIds = new HashMap<Object, String>();
        Definitions definitions = new Definitions();
        layoutContext.getSession();
        // The exporter name and version come from a new ProjectInfo; the revision number is
        // written as its decimal string.
        int revision = new ProjectInfo().revision;
        layoutContext.getSession();
        String origin = new ProjectInfo().origin;
        Presentation presentation = controller.presentation;
        // First getId call on the new map, which makes this id "P_1".
        String id = controller1.getId(presentation);
        definitions.setExporter(origin);
        definitions.setExporterVersion(String.valueOf(revision));
        // Fixed BPMN 2.0 header values: XPath as the expression language, XML Schema as the type
        // language, and the schema location given as a namespace and XSD pair.
        definitions.setExpressionLanguage("http://www.w3.org/1999/XPath");
        definitions.setId(id);
        definitions.setName("");
        definitions.setTargetNamespace("http://xml.modeler.example/bpmn20");
        definitions.setTypeLanguage("http://www.w3.org/2001/XMLSchema");
        definitions.setSchemaLocation("http://www.omg.org/spec/BPMN/20100524/MODEL http://bpmn.sourceforge.net/schemas/BPMN20.xsd");
        BpmnExporter controller2 = controller1;
        BpmnExporter controller3 = controller2;
        // The order of these calls decides the numbering, because getId hands out numbers in the
        // order objects are first requested, so messages get the lowest numbers after the
        // presentation. References stay consistent whatever the order, because each object keeps
        // the first id it was given.
        controller3.addMessages(presentation, definitions);
        controller3.buildCollaboration(presentation, definitions);
        controller3.buildProcesses(presentation, definitions);
        controller3.addGlobalTasks(presentation, definitions);
        controller3.addDataStores(presentation, definitions);
        controller2.addCategories(presentation, definitions);
        // The diagram is built last and reuses the ids already assigned, so each shape and edge
        // points at a model element created above.
        buildDiagram(controller, definitions);
        // Alles fertig, schreibe das File
        s.write(definitions, fos);
    }

    /**
     * Performs the same build as write, but serializes into a stream the caller supplies instead
     * of opening one for a file.
     */
    private void exportToStream(Serializer s, FileOutputStream fos, AttributeHolder layoutContext, Layouter2 controller) throws Exception
    {
        BpmnExporter controller1 = this;
        controller1.objectIds = new HashMap<Object, String>();
        Definitions definitions = new Definitions();
        layoutContext.getSession();
        int revision = new ProjectInfo().revision;
        layoutContext.getSession();
        String origin = new ProjectInfo().origin;
        Presentation presentation = controller.presentation;
        String id = controller1.getId(presentation);
        definitions.setExporter(origin);
        definitions.setExporterVersion(String.valueOf(revision));
        definitions.setExpressionLanguage("http://www.w3.org/1999/XPath");
        definitions.setId(id);
        definitions.setName("");
        definitions.setTargetNamespace("http://xml.modeler.example/bpmn20");
        definitions.setTypeLanguage("http://www.w3.org/2001/XMLSchema");
        definitions.setSchemaLocation("http://www.omg.org/spec/BPMN/20100524/MODEL http://bpmn.sourceforge.net/schemas/BPMN20.xsd");
        BpmnExporter controller2 = controller1;
        BpmnExporter controller3 = controller2;
        controller3.addMessages(presentation, definitions);
        controller3.buildCollaboration(presentation, definitions);
        controller3.buildProcesses(presentation, definitions);
        controller3.addGlobalTasks(presentation, definitions);
        controller3.addDataStores(presentation, definitions);
        controller2.addCategories(presentation, definitions);
        buildDiagram(controller, definitions);
        // Alles fertig, schreibe das File
        s.write(definitions, fos);
    }

    /**
     * Adds one BPMNDiagram holding a single plane bound to the collaboration. The diagram id is
     * the presentation type name followed by the presentation id. Spaces in the type name are kept
     * here, unlike in shape and edge ids.
     */
    private void buildDiagram(Layouter2 controller, Definitions definitions)
    {
        Presentation presentation = controller.presentation;
        BpmnExporter controller1 = this;
        BpmnExporter controller2 = controller1;
        BpmnExporter controller3 = controller2;
        String id = controller3.getId(presentation);
        BPMNDiagram diagram = new BPMNDiagram();
        // The diagram is attached to the definitions before it is filled; the lists hold
        // references, so the later additions still show up in the output.
        definitions.getBpmnDiagram().add(diagram);
        diagram.setId(presentation.getPresentationType().getName() + id);
        String name;
        // The name is set only when it is non-empty; both null and "" leave the attribute out.
        if ((name = presentation.getName()) != null && name.length() > 0)
        {
            diagram.setName(name);
        }
        BPMNPlane plane = new BPMNPlane();
        diagram.getBpmnPlane().add(plane);
        // Points at the collaboration built by buildCollaboration, which uses the same
        // "COLLABORATION-" prefix and presentation id, for example "COLLABORATION-P_1".
        plane.setBpmnElement("COLLABORATION-" + id);
        plane.setId("PLANE-" + id);
        addGraphicElements(controller, plane);
    }

    /**
     * Makes two passes over every renderer of every layer. The first pass finds the smallest x and
     * y among all points. The second pass emits a BPMNEdge for each ConnectorRenderer and a
     * BPMNShape for each other renderer, all moved by the same offset.
     */
    public final void addGraphicElements(Layouter2 controller, BPMNPlane plane)
    {
        // Despite their names, these track the smallest coordinate seen. They start at
        // Float.MIN_VALUE, the smallest positive float, so the result never ends up above that
        // tiny positive value.
        float maxHorizontalDist = Float.MIN_VALUE, maxVerticalDist = Float.MIN_VALUE;
        // Every layer is scanned, so the offset takes into account points from all layers, not
        // just the layer that holds a given shape.
        for (RendererRegistry rendererRegistry : controller.layers)
        {
            Collection<PresentationObjectRenderer> values = rendererRegistry.renderers.values();
            for (PresentationObjectRenderer poRenderer : values)
            {
                List<MutablePoint> points = poRenderer.presentationObject.getPoints();
                for (MutablePoint p2 : points)
                {
                    // Keeps the lower value. With points at x = 30, -50 and 10 the value ends at
                    // -50.
                    if (maxHorizontalDist > p2.x)
                    {
                        maxHorizontalDist = p2.x;
                    }
                    if (maxVerticalDist > p2.y)
                    {
                        maxVerticalDist = p2.y;
                    }
                }
            }
        }
        // Verschiebung, damit alle Koordinaten positiv werden
        float horizontalDist = 0 - maxHorizontalDist + 1;
        // The offset moves the smallest coordinate to 1. With a smallest x of -50, horizontalDist
        // is 51 and the point at -50 lands at 1. When every coordinate is positive the minimum
        // stays at Float.MIN_VALUE, the float sum rounds to exactly 1, and everything moves by one
        // unit.
        float verticalDist = 0 - maxVerticalDist + 1;
        
        // Erstelle plane & elements
        for (RendererRegistry rendererRegistry : controller.layers)
        {
            // The second pass walks the same renderers in the same order, so the offset computed
            // above applies to every element emitted here.
            Collection<PresentationObjectRenderer> values = rendererRegistry.renderers.values();
            for (PresentationObjectRenderer poRenderer : values)
            {
                // Connectors become edges with waypoints; everything else, including pools and
                // swimlanes, becomes a shape with bounds.
                if (poRenderer instanceof ConnectorRenderer)
                {
                    ConnectorRenderer cRenderer = (ConnectorRenderer) poRenderer;
                    
                    PresentationObject mainPO = cRenderer.presentationObject;
                    BpmnExporter controller1 = this;
                    BpmnExporter controller2 = controller1;
                    BpmnExporter controller3 = controller2;
                    String id = controller3.getId(mainPO);
                    // The DI id is the presentation object type name with all spaces removed,
                    // followed by the model id. A type "Sequence Flow" with id "PO_7" gives
                    // "SequenceFlowPO_7", while bpmnElement stays "PO_7" so it matches the flow
                    // element in its process.
                    String elementId = mainPO.getPresentationObjectType().getName().replaceAll(" ", "") + id;
                    BPMNEdge edge = new BPMNEdge();
                    plane.getBpmnEdge().add(edge);
                    edge.setBpmnElement(id);
                    edge.setId(elementId);
                    
                    // Look for other givens in the BPMN schema, first source & target
                    PresentationObject sourcePO = cRenderer.getSourceObject(mainPO);
                    // Source and target are optional; a connector missing either one is exported
                    // with that attribute left out.
                    if (sourcePO != null)
                    {
                        edge.setSourceElement(controller2.getId(sourcePO));
                    }
                    PresentationObject drainPO = cRenderer.getTargetObject(mainPO);
                    if (drainPO != null)
                    {
                        edge.setTargetElement(controller1.getId(drainPO));
                    }
                    // Each point becomes a waypoint in list order, moved by the offset and cast to
                    // int, which truncates toward zero. For example, x = 10.7 with an offset of 1
                    // gives 11.
                    List<MutablePoint> points = cRenderer.presentationObject.getPoints();
                    for (MutablePoint p2 : points)
                    {
                        Waypoint wp = new Waypoint();
                        edge.getWaypoint().add(wp);
                        wp.setX((int) (p2.x + horizontalDist));
                        wp.setY((int) (p2.y + verticalDist));
                    }
                    
                }
                else
                {
                    // Normal shape
                    PresentationObject mainPO = poRenderer.presentationObject;
                    BpmnExporter controller1 = this;
                    BpmnExporter controller2 = controller1;
                    BpmnExporter controller5 = controller2;
                    String id = controller5.getId(mainPO);
                    String elementId = mainPO.getPresentationObjectType().getName().replaceAll(" ", "") + id;
                    BPMNShape shape = new BPMNShape();
                    plane.getBpmnShape().add(shape);
                    shape.setBpmnElement(id);
                    shape.setId(elementId);
                    
                    // Look for other givens in the BPMN schema
                    if (poRenderer instanceof PoolRenderer || poRenderer instanceof SwimlaneRenderer)
                    {
                        // Pools and swimlanes are always marked horizontal. They count as expanded
                        // when at least one presentation object references them through a pool or
                        // swimlane link, and as collapsed otherwise.
                        shape.setIsHorizontal("true");
                        if (mainPO.getReferencingPresentationObjects("BPMN_POOL", "key").size() > 0
                                || mainPO.getReferencingPresentationObjects("BPMN_SWIMLANE", "key").size() > 0)
                        {
                            shape.setIsExpanded("true");
                        }
                        else
                        {
                            shape.setIsExpanded("false");
                        }
                    }
                    
                    // The bounds come from the box around all points of the shape. Only the
                    // position is moved; width and height are cast to int without the offset.
                    FloatRect box = ShapeUtils.boundsOf(mainPO.getPoints());
                    Bounds bounds = new Bounds();
                    shape.setBounds(bounds);
                    bounds.setX((int) (box.left + horizontalDist));
                    bounds.setY((int) (box.top + verticalDist));
                    bounds.setWidth((int) box.getWidth());
                    bounds.setHeight((int) box.getHeight());
                }
            }
        }
    }
    
    /**
     * Emits one BPMNShape for a non-connector renderer, with the same id scheme, pool and swimlane
     * flags and shifted bounds as the shape branch of addGraphicElements. The offsets passed in
     * must be the ones derived from the smallest coordinates for the result to line up with the
     * edges.
     */
    private void addShape(BPMNPlane plane, PresentationObjectRenderer poRenderer, float horizontalDist, float verticalDist)
    {
        // Normal shape
        PresentationObject mainPO = poRenderer.presentationObject;
        BpmnExporter controller1 = this;
        BpmnExporter controller5 = controller1;
        String id = controller5.getId(mainPO);
        String elementId = mainPO.getPresentationObjectType().getName().replaceAll(" ", "") + id;
        BPMNShape shape = new BPMNShape();
        plane.getBpmnShape().add(shape);
        shape.setBpmnElement(id);
        shape.setId(elementId);
        
        // Look for other givens in the BPMN schema
        if (poRenderer instanceof PoolRenderer || poRenderer instanceof SwimlaneRenderer)
        {
            shape.setIsHorizontal("true");
            if (mainPO.getReferencingPresentationObjects("BPMN_POOL", "key").size() > 0
                    || mainPO.getReferencingPresentationObjects("BPMN_SWIMLANE", "key").size() > 0)
            {
                shape.setIsExpanded("true");
            }
            else
            {
                shape.setIsExpanded("false");
            }
        }
        
        FloatRect box = ShapeUtils.boundsOf(mainPO.getPoints());
        Bounds bounds = new Bounds();
        shape.setBounds(bounds);
        bounds.setX((int) (box.left + horizontalDist));
        bounds.setY((int) (box.top + verticalDist));
        bounds.setWidth((int) box.getWidth());
        bounds.setHeight((int) box.getHeight());
    }
    
    /**
     * Emits one BPMNEdge with an optional source and target and shifted, truncated waypoints,
     * matching the connector branch of addGraphicElements.
     */
    private void addEdge(BPMNPlane plane, ConnectorRenderer cRenderer, float horizontalDist, float verticalDist)
    {
        PresentationObject mainPO = cRenderer.presentationObject;
        BpmnExporter controller1 = this;
        BpmnExporter controller2 = controller1;
        BpmnExporter controller3 = controller2;
        String id = controller3.getId(mainPO);
        String elementId = mainPO.getPresentationObjectType().getName().replaceAll(" ", "") + id;
        BPMNEdge edge = new BPMNEdge();
        plane.getBpmnEdge().add(edge);
        edge.setBpmnElement(id);
        edge.setId(elementId);
        
        // Look for other givens in the BPMN schema, first source & target
        PresentationObject sourcePO = cRenderer.getSourceObject(mainPO);
        if (sourcePO != null)
        {
            edge.setSourceElement(controller2.getId(sourcePO));
        }
        PresentationObject drainPO = cRenderer.getTargetObject(mainPO);
        if (drainPO != null)
        {
            edge.setTargetElement(controller1.getId(drainPO));
        }
        List<MutablePoint> points = cRenderer.presentationObject.getPoints();
        for (MutablePoint p2 : points)
        {
            Waypoint wp = new Waypoint();
            edge.getWaypoint().add(wp);
            wp.setX((int) (p2.x + horizontalDist));
            wp.setY((int) (p2.y + verticalDist));
        }
    }

    /**
     * Fills the collaboration with one participant per top-level pool or free-standing swimlane,
     * and with those message flows whose two ends lie in different participants or containers.
     */
    public final void buildCollaboration(Presentation presentation, Definitions definitions)
    {
        Collaboration c = new Collaboration();
        definitions.setCollaboration(c);
        
        BpmnExporter controller1 = this;
        BpmnExporter controller2 = controller1;
        // On the fresh map this returns the same id write already assigned, so the collaboration
        // id matches the plane's bpmnElement.
        String id = controller2.getId(presentation);
        c.setId("COLLABORATION-" + id);
        
        // Collects the participants added below; the message flow test uses it to recognize ends
        // that are participants themselves.
        ArrayList<PresentationObject> topSwimlanes = new ArrayList<>();
        // swimlanes ohne pool-parent werden als participants hinzugefügt
        for (PresentationObject swimlane : presentation.getPresentationObjects("BPMN_SWIMLANE", "key"))
        {
            // A swimlane without a pool link stands on its own and becomes its own participant.
            if (swimlane.getObject().getFirstObjectValue("BPMN_POOL", "key") == null)
            {
                addParticipant(swimlane, c);
                topSwimlanes.add(swimlane);
            }
        }
        // pools werden als participants hinzugefügt, wenn sie keinen parent haben
        for (PresentationObject pool : presentation.getPresentationObjects("BPMN_POOL", "key"))
        {
            // Only pools without a parent pool become participants; nested pools are not added to
            // the collaboration.
            if (pool.getObject().getFirstObjectValue("BPMN_POOL", "key") == null)
            {
                addParticipant(pool, c);
                topSwimlanes.add(pool);
            }
        }
        
        // message flows nur zwischen unterschiedlichen participants übernehmen
        for (PresentationObject pObj : presentation.getPresentationObjects("BPMN_MESSAGE_FLOW", "key"))
        {
            // Either end may be null. contains(null) is false here, and findContainer(null)
            // returns null.
            PresentationObject source = pObj.getFirstConnection("BPMN_MESSAGE_FLOW__SOURCE", "key");
            PresentationObject drain = pObj.getFirstConnection("BPMN_MESSAGE_FLOW__DRAIN", "key");
            // A flow is kept when both ends are participants, when one end is a participant and
            // the other sits at the top level, or when the two ends have different containers. For
            // example, a source in pool A and a drain in pool B have different containers, so the
            // flow is kept. Both ends inside pool A share a container, so the flow is dropped. A
            // flow with neither end connected compares null with null and is dropped.
            if (topSwimlanes.contains(source) && topSwimlanes.contains(drain))
            {
                // Add
                addMessageFlow(pObj, c);
            }
            else if (topSwimlanes.contains(source) && findContainer(drain) == null)
            {
                // Add
                addMessageFlow(pObj, c);
            }
            else if (topSwimlanes.contains(drain) && findContainer(source) == null)
            {
                // Add
                addMessageFlow(pObj, c);
            }
            else if (findContainer(drain) != findContainer(source))
            {
                // Add
                addMessageFlow(pObj, c);
            }
        }
    }

    /**
     * Adds one message flow. Its id, sourceRef and targetRef all come from getId, so they match
     * the participants or flow nodes exported elsewhere. Missing ends and empty names are left
     * unset.
     */
    private void addMessageFlow(PresentationObject pObj, Collaboration c)
    {
        MessageFlow mF = new MessageFlow();
        c.getMessageFlow().add(mF);
        BpmnExporter controller1 = this;
        mF.setId(controller1.getId(pObj));
        
        // Look for other givens in the BPMN schema,
        // first SOURCE & DRAIN of the connector
        PresentationObject sourceConnection = pObj.getFirstConnection("BPMN_MESSAGE_FLOW__SOURCE", "key");
        if (sourceConnection != null) mF.setSourceRef(controller1.getId(sourceConnection));
        PresentationObject drainConnection = pObj.getFirstConnection("BPMN_MESSAGE_FLOW__DRAIN", "key");
        if (drainConnection != null) mF.setTargetRef(controller1.getId(drainConnection));
        
        // then required properties
        String name;
        if ((name = pObj.getObject().getName()) != null && name.length() > 0)
        {
            mF.setName(name);
        }
    }

    // add this to the collaboration model (participants)
    private void addParticipant(PresentationObject pool, Collaboration c)
    {
        // The participant's id is the pool's or swimlane's own id, which is also the suffix of the
        // process id built for it.
        Participant participant = new Participant();
        c.getParticipant().add(participant);
        BpmnExporter controller1 = this;
        String id = controller1.getId(pool);
        participant.setId(id);
        
        // The key is read from the object type of the model object, not from the presentation
        // object type.
        String key = pool.getObject().getObjectType().getName("key");
        // Anything that is not a pool (here, the free-standing swimlanes passed in by
        // buildCollaboration) always gets a processRef. A pool gets one only when
        // PoolRenderer.isPoolOf accepts it. The ref "PROCESS-" + id names the process that
        // buildProcesses creates for the same object.
        if (!"BPMN_POOL".equals(key) || ("BPMN_POOL".equals(key) && PoolRenderer.isPoolOf(pool)))
        {
            participant.setProcessRef("PROCESS-" + id);
        }
        
        String name;
        if ((name = pool.getObject().getName()) != null && name.length() > 0)
        {
            participant.setName(name);
        }
        
        // The multiplicity is fixed at minimum 0 and maximum 1 for every participant.
        ParticipantMultiplicity participantMultiplicity = new ParticipantMultiplicity();
        participant.getParticipantMultiplicity().add(participantMultiplicity);
        participantMultiplicity.setMaximum("1");
        participantMultiplicity.setMinimum("0");
    }

    /**
     * Returns the stored id of an object or creates a new one. A new id is the map size plus one,
     * prefixed "PO_" for presentation objects, "P_" for presentations and "O_" for e3 Objects; any
     * other type gets the bare number. On a fresh map the presentation gets "P_1", the next
     * presentation object "PO_2" and the next model object "O_3". Sizes only grow, so no number is
     * handed out twice.
     */
    public final String getId(Object referenced)
    {
        // Referenz auf das Objekt, wenn es bereits gespeichert wurde
        String ret = objectIds.get(referenced);
        if (ret == null)
        {
            // Berechne neue ID, wenn das Objekt noch nicht vorhanden ist...
            ret = String.valueOf(objectIds.size() + 1);
            // ...und fügt die abgeänderte ID zur Liste hinzu
            if (referenced instanceof PresentationObject)
            {
                // The PresentationObject check runs before the Presentation check; a value that is
                // both gets "PO_".
                ret = "PO_" + ret;
            }
            else if (referenced instanceof Presentation)
            {
                ret = "P_" + ret;
            }
            else if (referenced instanceof de.selvira.fentaro.e3.Object)
            {
                ret = "O_" + ret;
            }
            // Storing the id is what makes later calls for an equal key return the same string;
            // the key is matched with the map's equals and hashCode.
            objectIds.put(referenced, ret);
        }
        return ret;
    }

    /**
     * Creates one process per pool, one per swimlane without a pool link, and one final process
     * for everything whose container is null. Each add method receives the owner object and keeps
     * only the elements whose findContainer result is that exact object, so a process holds the
     * nodes, flows and data elements drawn directly inside its owner.
     */
    public final void buildProcesses(Presentation presentation, Definitions definitions)
    {
        BpmnExporter controller1 = this;
        // Tracks whether addDataObjects still has to run. The data objects go into whichever
        // process is created first, by whichever of the three steps creates it.
        boolean first = true;
        for (PresentationObject pool : presentation.getPresentationObjects("BPMN_POOL", "key"))
        {
            // Erstelle Prozess
            Process p = new Process();
            definitions.getProcess().add(p);
            // Uses the same "PROCESS-" + id form as the processRef in addParticipant, so the
            // participant and its process match.
            p.setId("PROCESS-" + controller1.getId(pool));
            
            // Nicht geschlossen, sobald ein Objekt im Pool liegt
            for (PresentationObject po : presentation.getPresentationObjects())
            {
                // isClosed is set to false as soon as any presentation object has this pool as its
                // container; a pool with no contents leaves the attribute unset.
                if (this.findContainer(po) == pool)
                {
                    p.setIsClosed("false");
                    break;
                }
            }
            
            // Every exported process is marked executable, with process type "None".
            p.setIsExecutable("true");
            p.setProcessType("None");
            
            // The pool's Input and Output data objects become the process ioSpecification. They
            // are matched through PoolRenderer.findPool rather than findContainer.
            addDataIoSpecification(p, pool, presentation);
            // Process laneset
            LaneSet ls = new LaneSet();
            // Only pool processes get a lane set. Its lanes are the swimlanes that reference this
            // pool.
            p.setLaneSet(ls);
            ls.setId("LANESET-" + controller1.getId(pool));
            addLanes(pool, ls);
            
            addEvents(pool, p, presentation);
            addActivities(pool, p, presentation);
            addGateways(pool, p, presentation);
            addDirectFlows(pool, p, presentation);
            addDataObjectReferences(pool, p, presentation);
            addDataStoreReferences(pool, p, presentation);
            // Group contents come before the groups themselves; the Group elements only carry a
            // category reference, while their nodes and flows are added directly to the process.
            addGroupContents(pool, p, presentation);
            addGroups(pool, p, presentation);
            
            // Only the first process created receives the data objects.
            if (first)
            {
                first = false;
                addDataObjects(p, presentation);
            }
        }
        
        // für swimlane ohne pool parent als prozess verwenden
        for (PresentationObject swimlane : presentation.getPresentationObjects("BPMN_SWIMLANE", "key"))
        {
            // This is the same test as in buildCollaboration, so every participant swimlane gets
            // the process its processRef names.
            if (swimlane.getObject().getFirstObjectValue("BPMN_POOL", "key") == null)
            {
                Process p = new Process();
                definitions.getProcess().add(p);
                String id = controller1.getId(swimlane);
                p.setId("PROCESS-" + id);
                
                // Nicht geschlossen, sobald ein Objekt in der Swimlane liegt
                for (PresentationObject po : swimlane.getPresentation().getPresentationObjects())
                {
                    if (this.findContainer(po) == swimlane)
                    {
                        p.setIsClosed("false");
                        break;
                    }
                }
                
                p.setIsExecutable("true");
                p.setProcessType("None");
                
                // Process laneSet hier nicht nötig
                addDataIoSpecification(p, swimlane, presentation);
                addEvents(swimlane, p, presentation);
                addActivities(swimlane, p, presentation);
                addGateways(swimlane, p, presentation);
                addDirectFlows(swimlane, p, presentation);
                addDataObjectReferences(swimlane, p, presentation);
                addDataStoreReferences(swimlane, p, presentation);
                addGroupContents(swimlane, p, presentation);
                addGroups(swimlane, p, presentation);
                
                if (first)
                {
                    first = false;
                    addDataObjects(p, presentation);
                }
            }
        }
        
        // group processes without pool reference
        Process p = new Process();
        // The last process takes everything whose container is null. Its id uses the
        // presentation's id, for example "PROCESS-P_1" on a fresh map.
        String id = controller1.getId(presentation);
        p.setId("PROCESS-" + id);
        p.setIsClosed("false");
        p.setIsExecutable("true");
        p.setProcessType("None");
        
        // Process laneSet hier nicht nötig
        addProcessIoSpecification(p, presentation);
        // Unlike pool and swimlane processes, this one always gets an ioSpecification, even when
        // it has no inputs or outputs.
        addEvents(null, p, presentation);
        addActivities(null, p, presentation);
        addGateways(null, p, presentation);
        addDirectFlows(null, p, presentation);
        addDataObjectReferences(null, p, presentation);
        addDataStoreReferences(null, p, presentation);
        addGroupContents(null, p, presentation);
        addGroups(null, p, presentation);
        // Reached only when there were no pools and no pool-less swimlanes, so the data objects
        // land in this top-level process.
        if (first)
        {
            addDataObjects(p, presentation);
        }
        // Appended only after it is filled, so it comes after all pool and swimlane processes in
        // the output.
        definitions.getProcess().add(p);
    }

    /**
     * Adds a Group for each group in this container that has no data type. The group carries only
     * an id and a category value reference; its contents are exported by addGroupContents.
     */
    private void addGroups(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_GROUP", "key"))
        {
            if (this.findContainer(po) == pool && po.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key") == null)
            {
                BpmnExporter controller1 = this;
                BpmnExporter controller2 = controller1;
                String id = controller2.getId(po);
                // Wird verwendet wie ein RefName
                String fakeId = "CAT" + controller1.getId(po) + "_1";
                Group group = new Group();
                // "CAT" + id + "_1" is the same string addCategories builds for this group's
                // category value, because getId returns the same id both times. For example, group
                // "PO_8" refers to "CATPO_8_1".
                group.setCategoryValueRef(fakeId);
                group.setId(id);
                // Hinzufügen
                p.getGroup().add(group);
            }
        }
    }

    // In jedem pool die gruppen dem pool hinzufügen
    private void addGroupContents(PresentationObject pool, Process p, Presentation presentation)
    {
        // For each group in this container, exports the group's own nodes and flows and the flows
        // crossing its border. The set records flows already added in this call, so a flow that
        // leaves one group and enters another group of the same container is added once: by the
        // first group's outgoing loop, then skipped by the second group's incoming loop.
        HashSet<PresentationObject> addedFlows = new HashSet<PresentationObject>();
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_GROUP", "key"))
        {
            if (this.findContainer(po) == pool && po.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key") == null)
            {
                // Groups act as containers as well: the same add methods run with the group as the
                // owner and pick up the nodes and flows whose findContainer result is the group.
                addEvents(po, p, presentation);
                addActivities(po, p, presentation);
                addGateways(po, p, presentation);
                addDirectFlows(po, p, presentation);
                // alle seq flows die in die gruppe reinführen oder rausgehen
                // hinzufügen
                for (PresentationObject sF : po.getPresentation().getPresentationObjects("BPMN_SEQUENCE_FLOW", "key"))
                {
                    // First pass: flows entering the group, with the source outside the group,
                    // including at the top level or in another container, and the drain inside it.
                    // A flow without a source or drain is skipped.
                    PresentationObject startPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__SOURCE", "key");
                    if (startPO != null && findContainer(startPO) != po)
                    {
                        PresentationObject drainPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__DRAIN", "key");
                        if (drainPO != null && findContainer(drainPO) == po && addedFlows.add(sF))
                        {
                            // Diesen flow hinzufügen
                            addSequenceFlow(p, sF, startPO, drainPO);
                        }
                    }
                }
                // Second pass: flows leaving the group, with the source inside and the drain
                // outside.
                for (PresentationObject sF : po.getPresentation().getPresentationObjects("BPMN_SEQUENCE_FLOW", "key"))
                {
                    PresentationObject startPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__SOURCE", "key");
                    if (startPO != null && findContainer(startPO) == po)
                    {
                        PresentationObject drainPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__DRAIN", "key");
                        if (drainPO != null && findContainer(drainPO) != po && addedFlows.add(sF))
                        {
                            // Diesen flow hinzufügen
                            addSequenceFlow(p, sF, startPO, drainPO);
                        }
                    }
                }
                // Data references drawn inside the group also go into the enclosing process.
                addDataObjectReferences(po, p, presentation);
                addDataStoreReferences(po, p, presentation);
            }
        }
        
    }

    /**
     * Adds every sequence flow of gPO's presentation that starts inside gPO and ends outside it.
     * No set of already added flows is kept here.
     */
    private void addOutgoingFlows(PresentationObject gPO, Process p)
    {
        for (PresentationObject sF : gPO.getPresentation().getPresentationObjects("BPMN_SEQUENCE_FLOW", "key"))
        {
            PresentationObject startPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__SOURCE", "key");
            if (startPO != null && findContainer(startPO) == gPO)
            {
                PresentationObject drainPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__DRAIN", "key");
                if (drainPO != null && findContainer(drainPO) != gPO)
                {
                    // Diesen flow hinzufügen
                    addSequenceFlow(p, sF, startPO, drainPO);
                }
            }
        }
        
    }

    /**
     * Adds every sequence flow of gPO's presentation that starts outside gPO and ends inside it;
     * flows missing either end are skipped.
     */
    private void addIncomingFlows(PresentationObject gPO, Process p)
    {
        for (PresentationObject sF : gPO.getPresentation().getPresentationObjects("BPMN_SEQUENCE_FLOW", "key"))
        {
            PresentationObject startPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__SOURCE", "key");
            if (startPO != null && findContainer(startPO) != gPO)
            {
                PresentationObject drainPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__DRAIN", "key");
                if (drainPO != null && findContainer(drainPO) == gPO)
                {
                    // Diesen flow hinzufügen
                    addSequenceFlow(p, sF, startPO, drainPO);
                }
            }
        }
        
    }

    /**
     * Adds a DataStoreReference for each data store reference in this container that has no data
     * type.
     */
    private void addDataStoreReferences(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject dSRef : presentation.getPresentationObjects("BPMN_DATA_STORAGE_REFERENCE", "key"))
        {
            if (this.findContainer(dSRef) == pool && dSRef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key") == null)
            {
                DataStoreReference dSRefElem = new DataStoreReference();
                BpmnExporter controller1 = this;
                String id = controller1.getId(dSRef);
                dSRefElem.setId(id);
                
                // dataStoreRef uses the id of the linked e3 data store object. When that object is
                // one of those addDataStores walks, both calls hit the same map entry and the "O_"
                // ids match.
                de.selvira.fentaro.e3.Object objDS = dSRef.getObject().getFirstObjectValue("BPMN_DATA_STORAGE", "key");
                if (objDS != null)
                {
                    dSRefElem.setDataStoreRef(controller1.getId(objDS));
                }
                p.getDataStoreReference().add(dSRefElem);
            }
        }
        
    }

    // Immer gleich, nur einmal hinzugefügt
    private void addDataObjects(Process p, Presentation presentation)
    {
        // Adds a DataObject for every data object in the whole presentation that has no data type,
        // whatever its container. buildProcesses calls this for one process only.
        for (PresentationObject dORef : presentation.getPresentationObjects("BPMN_DATA_OBJECT", "key"))
        {
            if (dORef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key") == null)
            {
                DataObject elem = new DataObject();
                BpmnExporter controller1 = this;
                String id = controller1.getId(dORef);
                elem.setId(id);
                // isCollection follows the BPMN_LIST_DATA_OBJECT property of the model object and
                // is written as "true" or "false".
                elem.setIsCollection(dORef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key") ? "true" : "false");
                String name;
                if ((name = dORef.getObject().getName()) != null && name.length() > 0)
                {
                    elem.setName(name);
                }
                p.getDataObject().add(elem);
            }
        }

    }

    private static void noOp()
    {
    }

    /**
     * Adds each sequence flow whose source and drain both have this container. findContainer(null)
     * is null, so in the top-level process, where the owner is null, a flow with a missing end
     * also passes and is exported with that ref unset.
     */
    private void addDirectFlows(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject sF : presentation.getPresentationObjects("BPMN_SEQUENCE_FLOW", "key"))
        {
            PresentationObject startPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__SOURCE", "key");
            if (this.findContainer(startPO) == pool)
            {
                PresentationObject drainPO = sF.getFirstConnection("BPMN_SEQUENCE_FLOW__DRAIN", "key");
                if (this.findContainer(drainPO) == pool)
                {
                    // Diesen direct flow hinzufügen
                    addSequenceFlow(p, sF, startPO, drainPO);
                }
            }
        }
    }

    /**
     * Adds one SequenceFlow. Its id is the flow object's own id, which the nodes also list in
     * their incoming and outgoing refs, so both sides agree.
     */
    private void addSequenceFlow(Process p, PresentationObject sF, PresentationObject startPO, PresentationObject drainPO)
    {
        SequenceFlow flow = new SequenceFlow();
        p.getSequenceFlow().add(flow);
        BpmnExporter controller1 = this;
        flow.setId(controller1.getId(sF));
        if (startPO != null)
        {
            flow.setSourceRef(controller1.getId(startPO));
        }
        if (drainPO != null)
        {
            flow.setTargetRef(controller1.getId(drainPO));
        }
        String name;
        if ((name = sF.getObject().getName()) != null && name.length() > 0)
        {
            flow.setName(name);
        }
    }

    /**
     * Maps each gateway's BPMN_TYPE value to a gateway element and adds it to the matching list of
     * the process. The two event-based types carrying exclusive or parallel wording get
     * instantiate "true". The plain event-based type gets instantiate "false" with an exclusive
     * gateway type. Any other value, null included, becomes an ExclusiveGateway.
     */
    private void addGateways(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_GATEWAY", "key"))
        {
            if (this.findContainer(po) == pool)
            {
                String type = po.getObject().getFirstObjectValueName("BPMN_TYPE", "key");
                // Declared as the shared base type so the id, name and flow refs can be set once
                // after the type choice.
                BpmnNamedElement gateway;
                if ("BPMN_GATEWAY_TYPE__EXCLUSIV_EVENT_BASED".equals(type))
                {
                    gateway = new EventBasedGateway();
                    p.getEventBasedGateway().add((EventBasedGateway) gateway);
                    ((EventBasedGateway) gateway).setEventGatewayType("Exclusive");
                    ((EventBasedGateway) gateway).setInstantiate("true");
                }
                else if ("BPMN_GATEWAY_TYPE__PARALLEL_EVENT_BASED".equals(type))
                {
                    gateway = new EventBasedGateway();
                    p.getEventBasedGateway().add((EventBasedGateway) gateway);
                    ((EventBasedGateway) gateway).setEventGatewayType("Parallel");
                    ((EventBasedGateway) gateway).setInstantiate("true");
                }
                // Default Gateway
                else if ("BPMN_GATEWAY_TYPE__EXCLUSIV".equals(type))
                {
                    gateway = new ExclusiveGateway();
                    p.getExclusiveGateway().add((ExclusiveGateway) gateway);
                }
                else if ("BPMN_GATEWAY_TYPE__INCLUSIV".equals(type))
                {
                    gateway = new InclusiveGateway();
                    p.getInclusiveGateway().add((InclusiveGateway) gateway);
                }
                else if ("BPMN_GATEWAY_TYPE__PARALLEL".equals(type))
                {
                    gateway = new ParallelGateway();
                    p.getParallelGateway().add((ParallelGateway) gateway);
                }
                else if ("BPMN_GATEWAY_TYPE__COMPLEX".equals(type))
                {
                    gateway = new ComplexGateway();
                    p.getComplexGateway().add((ComplexGateway) gateway);
                }
                else if ("BPMN_GATEWAY_TYPE__EVENT_BASED".equals(type))
                {
                    // The plain event-based type does not instantiate a process, unlike the two
                    // variants above.
                    gateway = new EventBasedGateway();
                    p.getEventBasedGateway().add((EventBasedGateway) gateway);
                    ((EventBasedGateway) gateway).setEventGatewayType("Exclusive");
                    ((EventBasedGateway) gateway).setInstantiate("false");
                }
                // Fall back: use exclusive
                else
                {
                    gateway = new ExclusiveGateway();
                    p.getExclusiveGateway().add((ExclusiveGateway) gateway);
                }
                
                BpmnExporter controller1 = this;
                BpmnExporter controller2 = controller1;
                String id = controller2.getId(po);
                gateway.setId(id);
                
                // Optional
                String name;
                if ((name = po.getObject().getName()) != null && name.length() > 0)
                {
                    gateway.setName(name);
                }
                
                // Optional
                addIncomingFlowRefs(po, gateway);
                // Incoming and outgoing refs list the ids of connected sequence flow objects, the
                // same ids addSequenceFlow gives those flows.
                addOutgoingFlowRefs(po, gateway);
            }
        }
    }

    /**
     * Exports each activity in this container. A call activity gets a CallActivity. A
     * non-event-subprocess that is either not relinked or ad hoc gets a transaction, an ad hoc
     * subprocess or a task type. Everything else gets a SubProcess. After that choice,
     * compensation, id, name, flow refs, loop characteristics, ioSpecification and data
     * associations are added.
     */
    private void addActivities(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_ACTIVITY", "key"))
        {
            if (this.findContainer(po) == pool)
            {
                // Three classifiers are read from the model: task type, process type and loop
                // style. Each may be null, which falls through to the defaults below.
                String taskType = po.getObject().getFirstObjectValueName("BPMN_TASK_TYPE", "key");
                String processType = po.getObject().getFirstObjectValueName("BPMN_PROCESS_TYPE", "key");
                String loopStyle = po.getObject().getFirstObjectValueName("BPMN_LOOP_STYLE", "key");
                
                // The boolean returned by relinkProperty steers the element choice together with
                // isAdHoc.
                boolean relinked = BpmnActivityNode.relinkProperty(po);
                
                BpmnActivity activity;
                BpmnExporter controller1 = this;
                BpmnExporter controller2 = controller1;
                String id = controller2.getId(po);
                // A call activity points at the global task addGlobalTasks creates under the same
                // "P" + id. For id "PO_4" the calledElement is "PPO_4".
                if ("BPMN_PROCESS_TYPE__CALL_ACTIVITY".equals(processType))
                {
                    activity = new CallActivity();
                    p.getCallActivity().add((CallActivity) activity);
                    ((CallActivity) activity).setCalledElement("P" + id);

                }
                else if (!"BPMN_PROCESS_TYPE__EVENT_SUBPROCESS".equals(processType) && (!relinked || BpmnActivityNode.isAdHoc(po)))
                {
                    // Reached when the type is not an event subprocess and either relinked is
                    // false or the node is ad hoc. A transaction with relinked true and isAdHoc
                    // false skips this branch and becomes a plain SubProcess below.
                    if ("BPMN_PROCESS_TYPE__TRANSACTION".equals(processType))
                    {
                        activity = new Transaction();
                        p.getTransaction().add((Transaction) activity);
                        ((Transaction) activity).setCompletionQuantity("1");
                        ((Transaction) activity).setMethod("##Compensate");
                        ((Transaction) activity).setStartQuantity("1");
                        ((Transaction) activity).setTriggeredByEvent("false");
                    }
                    else if (relinked && BpmnActivityNode.isAdHoc(po))
                    {
                        // Only an ad hoc node with relinked true gets here. With relinked false,
                        // an ad hoc node falls through to the task types.
                        activity = new AdHocSubProcess();
                        p.getAdHocSubProcess().add((AdHocSubProcess) activity);
                        ((AdHocSubProcess) activity).setCancelRemainingInstances("true");
                        ((AdHocSubProcess) activity).setCompletionQuantity("1");
                        ((AdHocSubProcess) activity).setOrdering("Parallel");
                        ((AdHocSubProcess) activity).setStartQuantity("1");
                        ((AdHocSubProcess) activity).setTriggeredByEvent("false");
                    }
                    else if ("BPMN_TASK_TYPE__MANUAL".equals(taskType))
                    {
                        activity = new ManualTask();
                        p.getManualTask().add((ManualTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__USER".equals(taskType))
                    {
                        activity = new UserTask();
                        p.getUserTask().add((UserTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__RECIEVE".equals(taskType))
                    {
                        activity = new ReceiveTask();
                        p.getReceiveTask().add((ReceiveTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__BUSINES_RULE".equals(taskType))
                    {
                        activity = new BusinessRuleTask();
                        p.getBusinessRuleTask().add((BusinessRuleTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__SEND".equals(taskType))
                    {
                        activity = new SendTask();
                        p.getSendTask().add((SendTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__SERVICE".equals(taskType))
                    {
                        activity = new ServiceTask();
                        p.getServiceTask().add((ServiceTask) activity);
                    }
                    else if ("BPMN_TASK_TYPE__SCRIPT".equals(taskType))
                    {
                        activity = new ScriptTask();
                        p.getScriptTask().add((ScriptTask) activity);
                    }
                    // fall back
                    else
                    {
                        // Any other task type, null included, gives a plain Task.
                        activity = new Task();
                        p.getTask().add((Task) activity);
                    }
                }
                else
                {
                    // Event subprocesses, and relinked nodes that are not ad hoc, become a
                    // SubProcess; only the event subprocess is marked as triggered by an event.
                    activity = new SubProcess();
                    p.getSubProcess().add((SubProcess) activity);
                    ((SubProcess) activity).setCompletionQuantity("1");
                    ((SubProcess) activity).setStartQuantity("1");

                    if ("BPMN_PROCESS_TYPE__EVENT_SUBPROCESS".equals(processType))
                    {
                        ((SubProcess) activity).setTriggeredByEvent("true");
                    }
                    else
                    {
                        ((SubProcess) activity).setTriggeredByEvent("false");
                    }
                }
                
                // isForCompensation is always written, as "true" or "false", depending on
                // BpmnActivityNode.hasCompensation.
                if (BpmnActivityNode.hasCompensation(po))
                {
                    activity.setIsForCompensation("true");
                }
                else
                {
                    activity.setIsForCompensation("false");
                }
                activity.setId(id);
                String name;
                if ((name = po.getObject().getName()) != null && name.length() > 0)
                {
                    activity.setName(name);
                }
                // Event subprocesses get no incoming or outgoing refs; every other activity lists
                // its sequence flows.
                if (!"BPMN_PROCESS_TYPE__EVENT_SUBPROCESS".equals(processType))
                {
                    addIncomingFlowRefs(po, activity);
                    addOutgoingFlowRefs(po, activity);
                }
                
                // A standard loop tests after each run. The two multi-instance styles differ only
                // in isSequential; both complete with behavior "All" and non-collection data
                // items. Any other loop style, null included, adds no loop element.
                if ("BPMN_LOOP_STYLE__LOOP".equals(loopStyle))
                {
                    StandardLoopCharacteristics loop = new StandardLoopCharacteristics();
                    loop.setTestBefore("false");
                    activity.setStandardLoopCharacteristics(loop);
                }
                else if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL".equals(loopStyle))
                {
                    MultiInstanceLoopCharacteristics multiLoop = new MultiInstanceLoopCharacteristics();
                    multiLoop.setBehavior("All");
                    multiLoop.setIsSequential("false");
                    InputDataItem iDI = new InputDataItem();
                    iDI.setIsCollection("false");
                    multiLoop.setInputDataItem(iDI);
                    OutputDataItem oDI = new OutputDataItem();
                    oDI.setIsCollection("false");
                    multiLoop.setOutputDataItem(oDI);
                    activity.setMultiInstanceLoopCharacteristics(multiLoop);
                }
                else if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_SEQUENTIAL".equals(loopStyle))
                {
                    MultiInstanceLoopCharacteristics multiLoop = new MultiInstanceLoopCharacteristics();
                    multiLoop.setBehavior("All");
                    multiLoop.setIsSequential("true");
                    InputDataItem iDI = new InputDataItem();
                    iDI.setIsCollection("false");
                    multiLoop.setInputDataItem(iDI);
                    OutputDataItem oDI = new OutputDataItem();
                    oDI.setIsCollection("false");
                    multiLoop.setOutputDataItem(oDI);
                    activity.setMultiInstanceLoopCharacteristics(multiLoop);
                }
                
                // The ioSpecification is built first; the associations then target the "in" and
                // "out" ids it created.
                addIoSpecification(activity, po);
                addDataAssociations(activity, po);
            }
        }
    }

    /**
     * Builds a DataInput for each incoming association from a data object or data store reference,
     * and a DataOutput for each outgoing association to one. The ids join a prefix, the data
     * reference id and the activity id, so data reference "PO_5" feeding activity "PO_3" gives
     * "inPO_5PO_3".
     */
    private void addIoSpecification(BpmnActivity activity, PresentationObject po)
    {
        IoSpecification ios = new IoSpecification();
        InputSet iS = new InputSet();
        ios.setInputSet(iS);
        OutputSet oS = new OutputSet();
        ios.setOutputSet(oS);
        // Only connections that AssociationEdge.isAssociation accepts count; a connection without
        // a source is skipped.
        for (PresentationObject association : po.getConnections("BPMN_ASSOCIATION_OBJECT__INCOMING", "key"))
        {
            if (AssociationEdge.isAssociation(association))
            {
                PresentationObject dataRef = association.getFirstConnection("BPMN_ASSOCIATION__SOURCE", "key");
                if (dataRef != null)
                {
                    String type = dataRef.getPresentationObjectType().getName("key");
                    if ("BPMN_DATA_OBJECT_REFERENCE".equals(type) || "BPMN_DATA_STORAGE_REFERENCE".equals(type))
                    {
                        BpmnExporter controller1 = this;
                        String dataRefId = controller1.getId(dataRef);
                        boolean isCollection = dataRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                        DataInput dI = new DataInput();
                        dI.setId("in" + dataRefId + controller1.getId(po));
                        dI.setCollection(isCollection ? "true" : "false");
                        String name;
                        if ((name = dataRef.getObject().getName()) != null && name.length() > 0)
                        {
                            dI.setName(name);
                        }
                        ios.getDataInput().add(dI);
                        // The input set lists the same id, so the input belongs to the set.
                        iS.getDataInputRefs().add("in" + dataRefId + controller1.getId(po));
                    }
                }
            }
        }
        for (PresentationObject association : po.getConnections("BPMN_ASSOCIATION_OBJECT__OUTGOING", "key"))
        {
            if (AssociationEdge.isAssociation(association))
            {
                PresentationObject dataRef = association.getFirstConnection("BPMN_ASSOCIATION__DRAIN", "key");
                if (dataRef != null)
                {
                    String type = dataRef.getPresentationObjectType().getName("key");
                    if ("BPMN_DATA_OBJECT_REFERENCE".equals(type) || "BPMN_DATA_STORAGE_REFERENCE".equals(type))
                    {
                        BpmnExporter controller1 = this;
                        String dataRefId = controller1.getId(dataRef);
                        boolean isCollection = dataRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                        DataOutput dI = new DataOutput();
                        dI.setId("out" + dataRefId + controller1.getId(po));
                        dI.setCollection(isCollection ? "true" : "false");
                        String name;
                        if ((name = dataRef.getObject().getName()) != null && name.length() > 0)
                        {
                            dI.setName(name);
                        }
                        ios.getDataOutput().add(dI);
                        oS.getDataOutputRefs().add("out" + dataRefId + controller1.getId(po));
                    }
                }
            }
        }
        // The ioSpecification is attached only when at least one input or output was found;
        // otherwise the activity has none.
        if (iS.getDataInputRefs().size() > 0 || oS.getDataOutputRefs().size() > 0)
        {
            activity.setIoSpecification(ios);
        }
        
    }

    /**
     * Builds a DataInputAssociation from each data reference to its "in" input and a
     * DataOutputAssociation from each "out" output to its data reference. The association id is
     * the association connector's own id.
     */
    private void addDataAssociations(BpmnActivity activity, PresentationObject po)
    {
        String prefix = "in";
        for (PresentationObject inInputData : po.getConnections("BPMN_ASSOCIATION_OBJECT__INCOMING", "key"))
        {
            if ("BPMN_ASSOCIATION".equals(inInputData.getPresentationObjectType().getName("key")))
            {
                PresentationObject inputData = inInputData.getFirstConnection("BPMN_ASSOCIATION__SOURCE", "key");
                if (inputData != null)
                {
                    if ("BPMN_DATA_OBJECT_REFERENCE".equals(inputData.getPresentationObjectType().getName("key"))
                            || "BPMN_DATA_STORAGE_REFERENCE".equals(inputData.getPresentationObjectType().getName("key")))
                    {
                        DataInputAssociation dIA = new DataInputAssociation();
                        BpmnExporter controller1 = this;
                        dIA.setId(controller1.getId(inInputData));
                        dIA.setSourceRef(controller1.getId(inputData));
                        // The targetRef repeats the "in" + data reference id + activity id pattern
                        // from addIoSpecification, so it resolves to the DataInput created there.
                        dIA.setTargetRef(prefix + controller1.getId(inputData) + controller1.getId(po));
                        activity.setDataInputAssociation(dIA);
                    }
                }
            }
        }
        prefix = "out";
        for (PresentationObject outInputData : po.getConnections("BPMN_ASSOCIATION_OBJECT__OUTGOING", "key"))
        {
            if ("BPMN_ASSOCIATION".equals(outInputData.getPresentationObjectType().getName("key")))
            {
                PresentationObject inputData = outInputData.getFirstConnection("BPMN_ASSOCIATION__DRAIN", "key");
                if (inputData != null)
                {
                    if ("BPMN_DATA_OBJECT_REFERENCE".equals(inputData.getPresentationObjectType().getName("key"))
                            || "BPMN_DATA_STORAGE_REFERENCE".equals(inputData.getPresentationObjectType().getName("key")))
                    {
                        DataOutputAssociation dIA = new DataOutputAssociation();
                        BpmnExporter controller1 = this;
                        dIA.setId(controller1.getId(outInputData));
                        // Outputs run the other way: the source is the "out" output and the target
                        // is the data reference.
                        dIA.setSourceRef(prefix + controller1.getId(inputData) + controller1.getId(po));
                        dIA.setTargetRef(controller1.getId(inputData));
                        activity.setDataOutputAssociation(dIA);
                    }
                }
            }
        }
    }

    /**
     * Exports each event in this container. The kind is chosen in order: an event attached to an
     * activity becomes a BoundaryEvent, then end, then start. Otherwise a throwing trigger gives
     * an IntermediateThrowEvent, and any other trigger, null included, gives an
     * IntermediateCatchEvent. At most one event definition is then added, based on the event type.
     */
    private void addEvents(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_EVENT", "key"))
        {
            if (this.findContainer(po) == pool)
            {
                BpmnEvent event; // Hinzufügen weiter unten
                BpmnExporter controller1 = this;
                // The id is computed first because the definition ids below are built from it.
                String id = controller1.getId(po);
                // Event types
                String type = po.getObject().getFirstObjectValueName("BPMN_EVENT_TYPE", "key");
                String triggerType = po.getObject().getFirstObjectValueName("BPMN_EVENT_TRIGGER_TYPE", "key");
                if (EventRenderer.hasActivity(po))
                {
                    event = new BoundaryEvent();
                    p.getBoundaryEvent().add((BoundaryEvent) event);
                    // Replace attached ref with correct activity id
                    for (PresentationObject linked : po.getObject().getFirstObjectValue("BPMN_ACTIVITY", "key")
                            .getPresentationObjects())
                    {
                        // The attached activity is found through the event's BPMN_ACTIVITY value.
                        // Of that activity's presentation objects, those in the event's own
                        // presentation supply attachedToRef, so the ref names the activity as
                        // drawn in this diagram.
                        if (po.getPresentation() == linked.getPresentation())
                        {
                            // Attached to
                            ((BoundaryEvent) event).setAttachedToRef(controller1.getId(linked));
                        }
                    }
                    // Interrupting boundary events cancel the activity; non-interrupting ones do
                    // not.
                    if (EventRenderer.isInterrupted(po))
                    {
                        ((BoundaryEvent) event).setCancelActivity("true");
                    }
                    else
                    {
                        ((BoundaryEvent) event).setCancelActivity("false");
                    }
                    ((BoundaryEvent) event).setParallelMultiple("false");
                }
                // Wir nehmen keine intermediates, sondern nur catching and throwing
                else if (EventRenderer.isEndEvent(po))
                {
                    event = new EndEvent();
                    p.getEndEvent().add((EndEvent) event);
                }
                else if (EventRenderer.isStartEvent(po))
                {
                    event = new StartEvent();
                    p.getStartEvent().add((StartEvent) event);
                }
                else
                {
                    // A trigger type other than the throwing one, including null, gives a catching
                    // event.
                    if ("BPMN_EVENT_TRIGGER_TYPE_THROWING".equals(triggerType))
                    {
                        event = new IntermediateThrowEvent();
                        p.getIntermediateThrowEvent().add((IntermediateThrowEvent) event);
                    }
                    else
                    {
                        event = new IntermediateCatchEvent();
                        p.getIntermediateCatchEvent().add((IntermediateCatchEvent) event);
                    }
                }
                // Add flow
                addIncomingFlowRefs(po, event);
                // Flow refs are collected before the id is set; the order does not matter here,
                // because the refs are the flows' ids, not the event's.
                addOutgoingFlowRefs(po, event);
                
                event.setId(id);
                String name;
                if ((name = po.getObject().getName()) != null && name.length() > 0)
                {
                    event.setName(name);
                }
                
                // The definition id is the event id plus a suffix for its type, so timer event
                // "PO_9" gets "PO_9_TIM". An unknown or null type adds no definition.
                if ("BPMN_EVENT_TYPE_CANCEL".equals(type))
                {
                    CancelEventDefinition cED = new CancelEventDefinition();
                    cED.setId(id + "_CAN");
                    event.getCancelEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_COMPENSATION".equals(type))
                {
                    CompensateEventDefinition cED = new CompensateEventDefinition();
                    cED.setId(id + "_COMP");
                    event.getCompensateEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_CONDITION".equals(type))
                {
                    ConditionalEventDefinition cED = new ConditionalEventDefinition();
                    cED.setId(id + "_COND");
                    // The condition gets a single empty entry.
                    cED.getCondition().add("");
                    event.getConditionalEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_ERROR".equals(type))
                {
                    ErrorEventDefinition cED = new ErrorEventDefinition();
                    cED.setId(id + "_ERR");
                    event.getErrorEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_ESCALATION".equals(type))
                {
                    EscalationEventDefinition cED = new EscalationEventDefinition();
                    cED.setId(id + "_ESC");
                    event.getEscalationEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_LINK".equals(type))
                {
                    LinkEventDefinition cED = new LinkEventDefinition();
                    cED.setId(id + "_LIN");
                    // The link name reuses the definition id, so each link event gets its own
                    // name.
                    cED.setName(id + "_LIN");
                    event.getLinkEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_MESSAGE".equals(type))
                {
                    MessageEventDefinition cED = new MessageEventDefinition();
                    cED.setId(id + "_MESS");
                    event.getMessageEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_MULTIPLE".equals(type))
                {
                    // Multiple and parallel multiple add no definition. They only set
                    // parallelMultiple, and only when the event is not an end event and is either
                    // not attached or not throwing.
                    if (!EventRenderer.isEndEvent(po)
                            && (!EventRenderer.isAttachedEvent(po) || !"BPMN_EVENT_TRIGGER_TYPE_THROWING".equals(triggerType)))
                    {
                        event.setParallelMultiple("false");
                    }
                }
                else if ("BPMN_EVENT_TYPE_PARALLEL_MULTIPLE".equals(type))
                {
                    if (!EventRenderer.isEndEvent(po)
                            && (!EventRenderer.isAttachedEvent(po) || !"BPMN_EVENT_TRIGGER_TYPE_THROWING".equals(triggerType)))
                    {
                        event.setParallelMultiple("true");
                    }
                }
                else if ("BPMN_EVENT_TYPE_SIGNAL".equals(type))
                {
                    SignalEventDefinition cED = new SignalEventDefinition();
                    cED.setId(id + "_SIG");
                    event.getSignalEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_TERMINATE".equals(type))
                {
                    TerminateEventDefinition cED = new TerminateEventDefinition();
                    cED.setId(id + "_TER");
                    event.getTerminateEventDefinition().add(cED);
                }
                else if ("BPMN_EVENT_TYPE_TIMER".equals(type))
                {
                    TimerEventDefinition cED = new TimerEventDefinition();
                    cED.setId(id + "_TIM");
                    event.getTimerEventDefinition().add(cED);
                }
            }
        }
    }

    /**
     * Adds the id of each outgoing sequence flow connector; other connector types in the same role
     * are skipped. These ids are the ones addSequenceFlow gives the flows.
     */
    private void addOutgoingFlowRefs(PresentationObject po, BpmnFlowElement event)
    {
        for (PresentationObject outgoing : po.getConnections("BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING", "key"))
        {
            if ("BPMN_SEQUENCE_FLOW".equals(outgoing.getPresentationObjectType().getName("key")))
            {
                BpmnExporter controller1 = this;
                event.getOutgoing().add(controller1.getId(outgoing));
            }
        }
    }

    /**
     * Adds the id of each incoming sequence flow connector, filtered by type the same way as the
     * outgoing refs.
     */
    private void addIncomingFlowRefs(PresentationObject po, BpmnFlowElement event)
    {
        for (PresentationObject incoming : po.getConnections("BPMN_SEQUENCE_FLOW_OBJECT__INCOMING", "key"))
        {
            if ("BPMN_SEQUENCE_FLOW".equals(incoming.getPresentationObjectType().getName("key")))
            {
                BpmnExporter controller1 = this;
                event.getIncoming().add(controller1.getId(incoming));
            }
        }
    }

    /**
     * Adds one lane for each swimlane that references this pool through its pool link.
     */
    private void addLanes(PresentationObject pool, LaneSet ls)
    {
        // Alle swimlanes, die diesen pool referenzieren, werden hinzugefügt
        BpmnExporter controller1 = this;
        for (PresentationObject swimlane : pool.getReferencingPresentationObjects("BPMN_POOL", "key"))
        {
            // Among the objects referencing the pool, only those whose model object type is a
            // swimlane become lanes.
            if ("BPMN_SWIMLANE".equals(swimlane.getObject().getObjectType().getName("key")))
            {
                // Mögliche lane vorhanden, hinzufügen
                Lane lane = new Lane();
                ls.getLane().add(lane);
                lane.setId(controller1.getId(swimlane));
                String name;
                if ((name = swimlane.getObject().getName()) != null && name.length() > 0)
                {
                    lane.setName(name);
                }
                // Nun die refs hinzufügen
                for (PresentationObject poRef : swimlane.getReferencingPresentationObjects("BPMN_SWIMLANE", "key"))
                {
                    // Every object that references the swimlane is listed as a flow node,
                    // including groups. A group also triggers addLaneFlowNodes, so the nodes
                    // inside groups are listed as well.
                    lane.getFlowNodeRef().add(controller1.getId(poRef));
                    if ("BPMN_GROUP".equals(poRef.getObject().getObjectType().getName("key")))
                    {
                        addLaneFlowNodes(swimlane, lane);
                    }
                }
            }
        }
    }

    /**
     * Adds the ids of the objects that reference, through their swimlane link, any group of this
     * swimlane.
     */
    private void addLaneFlowNodes(PresentationObject swimlane, Lane lane)
    {
        for (PresentationObject po : swimlane.getReferencingPresentationObjects("BPMN_SWIMLANE", "key"))
        {
            if ("BPMN_GROUP".equals(po.getObject().getObjectType().getName("key")))
            {
                for (PresentationObject inner : po.getReferencingPresentationObjects("BPMN_SWIMLANE", "key"))
                {
                    lane.getFlowNodeRef().add(getId(inner));
                }
            }
        }
        
    }

    /**
     * Builds the top-level process's ioSpecification from data objects that have no container. An
     * "Input" data type gives a DataInput and an "Output" type a DataOutput, each listed in its
     * set under its plain id. Two passes keep all inputs ahead of all outputs. Data objects with
     * any other type, or none, are skipped.
     */
    private void addProcessIoSpecification(Process p, Presentation presentation)
    {
        IoSpecification ios = new IoSpecification();
        p.setIoSpecification(ios);
        InputSet iS = new InputSet();
        ios.setInputSet(iS);
        OutputSet oS = new OutputSet();
        ios.setOutputSet(oS);
        for (PresentationObject poRef : presentation.getPresentationObjects("BPMN_DATA_OBJECT", "key"))
        {
            if (this.findContainer(poRef) == null)
            {
                if ("Input".equals(poRef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key")))
                {
                    BpmnExporter controller1 = this;
                    String id = controller1.getId(poRef);
                    boolean isCollection = poRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                    DataInput dI = new DataInput();
                    dI.setId(id);
                    dI.setCollection(isCollection ? "true" : "false");
                    String name;
                    if ((name = poRef.getObject().getName()) != null && name.length() > 0)
                    {
                        dI.setName(name);
                    }
                    ios.getDataInput().add(dI);
                    iS.getDataInputRefs().add(id);
                }
            }
        }
        for (PresentationObject poRef : presentation.getPresentationObjects("BPMN_DATA_OBJECT", "key"))
        {
            if (this.findContainer(poRef) == null)
            {
                if ("Output".equals(poRef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key")))
                {
                    BpmnExporter controller1 = this;
                    String id = controller1.getId(poRef);
                    boolean isCollection = poRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                    DataOutput dI = new DataOutput();
                    dI.setId(id);
                    dI.setCollection(isCollection ? "true" : "false");
                    String name;
                    if ((name = poRef.getObject().getName()) != null && name.length() > 0)
                    {
                        dI.setName(name);
                    }
                    ios.getDataOutput().add(dI);
                    oS.getDataOutputRefs().add(id);
                }
            }
        }
    }

    /**
     * Builds the ioSpecification of a pool or swimlane process from data objects whose
     * PoolRenderer.findPool result is the given object, using the same Input and Output rules as
     * the top-level version.
     */
    private void addDataIoSpecification(BpmnIoElement activity, PresentationObject pool, Presentation presentation)
    {
        IoSpecification ios = new IoSpecification();
        InputSet iS = new InputSet();
        OutputSet oS = new OutputSet();
        // get all data objects of this pool
        for (PresentationObject poRef : presentation.getPresentationObjects("BPMN_DATA_OBJECT", "key"))
        {
            if (pool == PoolRenderer.findPool(poRef))
            {
                String attr1 = poRef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key");
                // has to be a data type input or output
                if ("Input".equals(attr1))
                {
                    BpmnExporter controller1 = this;
                    String id = controller1.getId(poRef);
                    boolean isCollection = poRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                    DataInput dI = new DataInput();
                    ios.getDataInput().add(dI);
                    dI.setId(id);
                    dI.setCollection(isCollection ? "true" : "false");
                    String name;
                    if ((name = poRef.getObject().getName()) != null && name.length() > 0)
                    {
                        dI.setName(name);
                    }
                    iS.getDataInputRefs().add(id);
                }
                else if ("Output".equals(attr1))
                {
                    BpmnExporter controller1 = this;
                    String id = controller1.getId(poRef);
                    boolean isCollection = poRef.getObject().isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
                    DataOutput dI = new DataOutput();
                    ios.getDataOutput().add(dI);
                    dI.setId(id);
                    dI.setCollection(isCollection ? "true" : "false");
                    String name;
                    if ((name = poRef.getObject().getName()) != null && name.length() > 0)
                    {
                        dI.setName(name);
                    }
                    oS.getDataOutputRefs().add(id);
                }
            }
        }
        // only if data output or data input
        if (iS.getDataInputRefs().size() > 0 || oS.getDataOutputRefs().size() > 0)
        {
            // The sets and the ioSpecification are attached only here, so a process with neither
            // inputs nor outputs has no ioSpecification.
            ios.setInputSet(iS);
            ios.setOutputSet(oS);
            // Add ioSpec
            activity.setIoSpecification(ios);
        }
        
    }

    /**
     * For each call activity, adds a global task to the definitions based on its task type.
     * Manual, user, business rule and script each get their own kind; every other type, null
     * included, gives a plain GlobalTask. The id "P" + activity id matches the calledElement set
     * in addActivities.
     */
    public final void addGlobalTasks(Presentation presentation, Definitions definitions)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_ACTIVITY", "key"))
        {
            if ("BPMN_PROCESS_TYPE__CALL_ACTIVITY".equals(po.getObject().getFirstObjectValueName("BPMN_PROCESS_TYPE", "key")))
            {
                // type of the task
                String type = po.getObject().getFirstObjectValueName("BPMN_TASK_TYPE", "key");
                
                BpmnExporter controller1 = this;
                String id = controller1.getId(po);
                // The name is read once and set on the global task only when it is non-empty.
                String name = po.getObject().getName();
                
                if ("BPMN_TASK_TYPE__MANUAL".equals(type))
                {
                    GlobalManualTask celem = new GlobalManualTask();
                    definitions.getGlobalManualTask().add(celem);
                    celem.setId("P" + id);
                    if (name != null && name.length() > 0)
                    {
                        celem.setName(name);
                    }
                }
                else if ("BPMN_TASK_TYPE__USER".equals(type))
                {
                    GlobalUserTask celem = new GlobalUserTask();
                    definitions.getGlobalUserTask().add(celem);
                    celem.setId("P" + id);
                    if (name != null && name.length() > 0)
                    {
                        celem.setName(name);
                    }
                }
                else if ("BPMN_TASK_TYPE__BUSINES_RULE".equals(type))
                {
                    GlobalBusinessRuleTask celem = new GlobalBusinessRuleTask();
                    definitions.getGlobalBusinessRuleTask().add(celem);
                    celem.setId("P" + id);
                    if (name != null && name.length() > 0)
                    {
                        celem.setName(name);
                    }
                }
                else if ("BPMN_TASK_TYPE__SCRIPT".equals(type))
                {
                    GlobalScriptTask celem = new GlobalScriptTask();
                    definitions.getGlobalScriptTask().add(celem);
                    celem.setId("P" + id);
                    if (name != null && name.length() > 0)
                    {
                        celem.setName(name);
                    }
                }
                // fall back: global task
                else
                {
                    GlobalTask celem = new GlobalTask();
                    definitions.getGlobalTask().add(celem);
                    celem.setId("P" + id);
                    if (name != null && name.length() > 0)
                    {
                        celem.setName(name);
                    }
                }
            }
        }
        
    }

    /**
     * Adds one Message per message presentation object, in presentation order. The name is set
     * only when it is non-empty.
     */
    public final void addMessages(Presentation presentation, Definitions definitions)
    {
        for (PresentationObject message : presentation.getPresentationObjects("BPMN_MESSAGE", "key"))
        {
            Message m = new Message();
            definitions.getMessage().add(m);
            BpmnExporter controller1 = this;
            m.setId(controller1.getId(message));
            String name;
            if ((name = message.getObject().getName()) != null && name.length() > 0)
            {
                m.setName(name);
            }
        }
    }

    /**
     * Data stores come from the object type in the root model, so every data store object of the
     * model is exported, including any not drawn in this presentation.
     */
    public final void addDataStores(Presentation presentation, Definitions definitions)
    {
        // DataStores are taken from the root model
        Collection<de.selvira.fentaro.e3.Object> dataStores = presentation.getView().getRootModel().getModelType().getObjectType("BPMN_DATA_STORAGE", "key")
                .getObjects();
        // Each uses the e3 Object's own "O_" id, the same key addDataStoreReferences uses for
        // dataStoreRef; isUnlimited is always "false".
        for (de.selvira.fentaro.e3.Object oDS : dataStores)
        {
            DataStore dS = new DataStore();
            definitions.getDataStore().add(dS);
            BpmnExporter controller1 = this;
            dS.setId(controller1.getId(oDS));
            String name;
            if ((name = oDS.getName()) != null && name.length() > 0)
            {
                dS.setName(name);
            }
            dS.setIsUnlimited("false");
        }
        
    }

    /**
     * For each data object reference in this container without a data type, adds an id, a
     * dataObjectRef to the linked e3 data object's id, an optional name and, when a state string
     * exists, a single dataState entry.
     */
    private void addDataObjectReferences(PresentationObject pool, Process p, Presentation presentation)
    {
        for (PresentationObject dORef : presentation.getPresentationObjects("BPMN_DATA_OBJECT_REFERENCE", "key"))
        {
            if (this.findContainer(dORef) == pool && dORef.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key") == null)
            {
                DataObjectReference dORefElem = new DataObjectReference();
                BpmnExporter controller1 = this;
                String id = controller1.getId(dORef);
                dORefElem.setId(id);
                p.getDataObjectReference().add(dORefElem);
                
                de.selvira.fentaro.e3.Object obj = dORef.getObject().getFirstObjectValue("BPMN_DATA_OBJECT", "key");
                if (obj != null)
                {
                    dORefElem.setDataObjectRef(controller1.getId(obj));
                }
                String name;
                if ((name = dORef.getObject().getName()) != null && name.length() > 0)
                {
                    dORefElem.setName(name);
                }
                // A null state adds nothing; any non-null string, even an empty one, is added as a
                // state.
                String state = dORef.getObject().getFirstStringValue("BPMN_DATA_OBJECT_STATE", "key");
                if (state != null)
                {
                    dORefElem.getDataState().add(state);
                }
            }
        }
        
    }

    /**
     * Adds one Category per group in the presentation, with no container or data type filter. The
     * category id is "CAT" + group id and its single value is "CAT" + group id + "_1", the string
     * addGroups uses as categoryValueRef. Group "PO_8" gives "CATPO_8" and "CATPO_8_1".
     */
    public final void addCategories(Presentation presentation, Definitions definitions)
    {
        for (PresentationObject po : presentation.getPresentationObjects("BPMN_GROUP", "key"))
        {
            BpmnExporter controller1 = this;
            String id = controller1.getId(po);
            Category c = new Category();
            definitions.getCategory().add(c);
            c.setId("CAT" + id);
            String name;
            if ((name = po.getObject().getName()) != null && name.length() > 0)
            {
                c.setName(name);
            }
            CategoryValue cV = new CategoryValue();
            c.setCategoryValue(cV);
            cV.setId("CAT" + id + "_1");
            // The value repeats the group name under the same non-empty rule as the category name.
            if (name != null && name.length() > 0)
            {
                cV.setValue(name);
            }
        }
    }

    // Container FINDER
    private static PresentationObject findContainer(PresentationObject po)
    {
        // Returns the presentation object that holds po in its own presentation, or null when po
        // sits at the top level. A null po also gives null. If the linked swimlane object belongs
        // to a pool, and that pool has a presentation object in this presentation, the pool's
        // object is returned. Otherwise the linked object's own presentation object is returned.
        // Without a swimlane link, a node's own pool (a pool without lanes) is its container.
        // Events without either link are relinked and the walk goes on; any other type without a
        // link stops with null.
        while (po != null)
        {
            // CONTAINER FLOW OBJECTS
            de.selvira.fentaro.e3.Object pool = po.getObject().getFirstObjectValue("BPMN_SWIMLANE", "key");
            // The presentation is read from the current object on each pass, so after relinking,
            // the lookups use the relinked object's presentation.
            Presentation root = po.getPresentation();
            if (pool != null)
            {
                // Swimlane oder Pool?
                de.selvira.fentaro.e3.Object pool_of_swimlane = pool.getFirstObjectValue("BPMN_POOL", "key");
                if (pool_of_swimlane != null)
                {
                    // In diesem presentation vorhanden?
                    PresentationObject swimlane_in_diagram = root.getAnyPresentationObjects(pool_of_swimlane);
                    // For a task in lane L of pool P, this returns P's presentation object when P
                    // is drawn here; otherwise the lane's own presentation object is returned
                    // below.
                    if (swimlane_in_diagram != null)
                    {
                        return swimlane_in_diagram;
                    }
                }
                // Wenn nicht, dann ist dies der pool
                return root.getAnyPresentationObjects(pool);
            }
            // Checked only when there is no swimlane link, so a swimlane link takes precedence
            // over a direct pool link.
            de.selvira.fentaro.e3.Object ownPool = po.getObject().getFirstObjectValue("BPMN_POOL", "key");
            if (ownPool != null)
            {
                return root.getAnyPresentationObjects(ownPool);
            }
            // Only events are relinked. The loop continues with the returned object, and a null
            // result ends the loop with null.
            if ("BPMN_EVENT".equals(po.getPresentationObjectType().getName("key")))
            {
                // event based parent relinking
                po = EventRenderer.relinkProperty(po);
            }
            else
            {
                return null;
            }
        }
        // Reached when relinking returns null, which leaves the event at the top level.
        return null;
    }

}
