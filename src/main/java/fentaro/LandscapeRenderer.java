/*
 * Lays out a process landscape in which each main process becomes a graph node whose container
 * renderer stacks a row of targets, the main-process body and a row of support processes.
 * setPresentation builds renderers in ordered passes, links containers to their children, adds
 * predecessor edges between main-process nodes and sizes the containers last. createDiagram and
 * clearLayers install and dispose two node maps on the graph. beforeLayout runs a hierarchic
 * layout over that graph and then places the information label.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LandscapeRenderer extends Layouter2 {

    private static final String NODE_ID_POOL_KEY = 
        "de.selvira.fentaro.renderer.plk.LandscapeRenderer.NODE_ID_POOL";

    public static final String NODE_TYPE_KEY = 
        "de.selvira.fentaro.renderer.plk.LandscapeRenderer.NODE_TYPE" 
        + "_DPKEY";

    public LandscapeRenderer(AttributeHolder owner) {
        super(owner);
        this.dirty = false;
    }

    @Override
    public final void createDiagram() {
        super.createDiagram();
        // Both maps are created on the graph and registered under fixed keys so they can be looked
        // up by key later; clearLayers removes them again.
        NodeMap idPool = diagram.createNodeMap();
        this.diagram.addDataProvider(NODE_ID_POOL_KEY, idPool);
        NodeMap typeMap = diagram.createNodeMap();
        this.diagram.addDataProvider(NODE_TYPE_KEY, typeMap);
    }

    @Override
    public final void clearLayers() {
        // Guarded for calls made before any graph exists; each map is disposed while still
        // reachable through its key, then the key is removed, and super.clearLayers runs after
        // this cleanup.
        if (diagram != null) {
            diagram.disposeNodeMap((NodeMap) 
                diagram.getDataProvider(NODE_ID_POOL_KEY));
            diagram.removeDataProvider(NODE_ID_POOL_KEY);
            diagram.disposeNodeMap((NodeMap) 
                diagram.getDataProvider(NODE_TYPE_KEY));
            diagram.removeDataProvider(NODE_TYPE_KEY);
        }
        super.clearLayers();
    }

    @Override
    public final void beforeLayout() {
        // A fresh layouter is configured on every call; the optimizer and placer casts rely on
        // prepare having installed a ChainLayoutOptimizer and a SimplexNodePlacer, and throw
        // ClassCastException otherwise.
        HierarchyLayouter layout = new HierarchyLayouter();
        layout.setEnabled(true);
        layout.reversed = false;
        layout.compacted = false;
        layout.nodeSpacing = 30;
        layout.setNodeSpacing(30);
        layout.setInterleaved(false);
        layout.prepare();
        layout.timeLimit = 1000;
        ((ChainLayoutOptimizer) layout.optimizer).iterationLimit = 20;
        ((ChainLayoutOptimizer) layout.optimizer).polish = false;
        ((SimplexNodePlacer) layout.getSettings().getPlacer()).finished = 
            true;
        layout.setLayoutDirection((byte) 1);
        SimplexNodePlacer placer = (SimplexNodePlacer) 
        layout.getSettings().getPlacer();
        placer.fixedPlacement = true;
        layout.setListener(new LayoutListener());
        // The layout run and the information-label placement both happen only when canLayout
        // accepts the graph.
        if (layout.canLayout(diagram)) {
            System.out.println("LandscapeRenderer layout start");
            layout.runLayout(diagram); 
            System.out.println("LandscapeRenderer layout done");
            this.placeInformationLabel();
        }
    }

    @Override
    public final void setPresentation(Presentation 
    presentation) {
        super.setPresentation(presentation);

        // All passes walk this same sorted list, so renderers are created and registered in that
        // order.
        List sortedPresentationObjects = 
            presentation.getSortedPresentationObjects();

        // Maps each main-process presentation object to its container; it must be complete before
        // the second pass, which looks up containers for bodies, targets and supports.
        HashMap mainProcessesTable = new HashMap();

        for (Iterator it = sortedPresentationObjects.iterator(); 
        it.hasNext();) {
            PresentationObject pojt = 
                (PresentationObject) it.next();
            // First pass: each main process gets a new graph node and a container renderer bound
            // to it; the container is not initialized yet because its children do not exist.
            if (MainProcessRenderer.isMainProcess(pojt)) {
                Node2 dpkeynode = diagram.createNode();
                mainProcessesTable.put(pojt, new MainProcessRenderer(
                        dpkeynode, pojt));
            }
        }

        for (Iterator it = sortedPresentationObjects.iterator(); 
        it.hasNext();) {
            PresentationObject pojt = 
                (PresentationObject) it.next();
            // Second pass: the body renderer gets no node of its own and is cross-linked with its
            // container before initialize. The table lookup expects
            // MainProcessRenderer2.isMainProcess to accept only objects the first pass accepted,
            // since a missing container makes the field assignment throw NullPointerException.
            if (MainProcessRenderer2.isMainProcess(pojt)) {
                MainProcessRenderer2 mainProcess2 = 
                    new MainProcessRenderer2(null, pojt);
                MainProcessRenderer mainProcess = 
                    (MainProcessRenderer) mainProcessesTable.get(pojt);
                mainProcess.mainProcess = mainProcess2;
                mainProcess2.container = mainProcess;
                mainProcess2.initialize();
                this.registerRenderer(mainProcess2, pojt);
            } else if (TargetRenderer.isTarget(pojt)) {
                TargetRenderer targetRenderer = 
                    new TargetRenderer(null, pojt);
                // The parent is the main process whose FC_PT_MAIN_PROCESS__TARGETS property points
                // at this target; each target must have such a parent in the table for the add to
                // succeed.
                MainProcessRenderer parentMainProcess = 
                    (MainProcessRenderer) 
                    mainProcessesTable.
                    get(TargetRenderer.findParentProcess(
                            pojt, 
                            "FC_PT_MAIN_PROCESS__TARGETS"));
                targetRenderer.parentProcess = parentMainProcess;
                parentMainProcess.targets.add(targetRenderer);
                targetRenderer.initialize();
                this.registerRenderer(targetRenderer, pojt);
            } else if (SupportProcessRenderer.isSupportProcess(
                    pojt)) {
                SupportProcessRenderer supportProcess = 
                    new SupportProcessRenderer(null, pojt);
                MainProcessRenderer parentMainProcess = 
                    (MainProcessRenderer) 
                    mainProcessesTable.
                    get(SupportProcessRenderer.findParentProcess(
                            pojt, 
                            "FC_PT_MAIN_PROCESS__SUPPORT_PROCESSES"));
                supportProcess.parentProcess = parentMainProcess;
                parentMainProcess.supportProcesses.
                add(supportProcess);
                supportProcess.initialize();
                this.registerRenderer(supportProcess, pojt);
            }
        }

        for (Iterator it = sortedPresentationObjects.iterator(); 
        it.hasNext();) {
            PresentationObject pojt = 
                (PresentationObject) it.next();
            // Third pass: when a main process has a predecessor that also has a container, and
            // both containers hold graph nodes, an edge runs from the predecessor's node to this
            // node; any missing piece skips the object.
            if (MainProcessRenderer.isMainProcess(pojt)) {
                ConnectorRenderer2 mainProcess = 
                    (MainProcessRenderer) 
                    mainProcessesTable.get(pojt);
                if (mainProcess == null) {
                    continue;
                }
                PresentationObject predecessor = 
                    MainProcessRenderer.findPredecessor(pojt);
                if (predecessor == null) {
                    continue;
                }
                ConnectorRenderer2 predecessorProcess = 
                    (MainProcessRenderer) 
                    mainProcessesTable.get(predecessor);
                if (predecessorProcess == null || 
                        predecessorProcess.diagram == null || 
                        mainProcess.diagram == null) {
                    continue;
                }
                Node2 from = predecessorProcess.diagram;
                Node2 to = mainProcess.diagram;
                diagram.createEdge(from, to);
            }
        }

        // Containers are initialized only now, because MainProcessRenderer.initialize measures its
        // body, targets and supports, which were all attached in the second pass.
        for (Iterator it = 
            mainProcessesTable.values().
            iterator(); it.hasNext();) {
            MainProcessRenderer mainProcess = 
                (MainProcessRenderer) it.next();
            mainProcess.initialize();
        }
        createInformationLabels(presentation.
                getPresentationObjects());
    }

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses() {
        HashMap<String, Class<? extends PresentationObjectRenderer> > result = 
            new HashMap<String, Class<? extends PresentationObjectRenderer> >();
        // Only FC_MAIN_PROCESS is mapped, to the body renderer, plus whatever
        // registerInformationType adds; targets, supports and containers are built by hand in
        // setPresentation.
        result.put("FC_MAIN_PROCESS",
                MainProcessRenderer2.class);
        registerInformationType(result);
        return result;
    }

    @Override
    public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses() {
        // No edge renderer types: predecessor edges are created directly on the graph in
        // setPresentation.
        return new HashMap<String, Class<? extends PresentationObjectRenderer> >();
    }
}
