/*
 * Lays out a graph in two passes: a HierarchyLayouter places the nodes, and an
 * OrthogonalEdgeRouter then routes the edges. The setters only record values. prepare builds both
 * components from those values, and execute runs them in that order and then drops them. The
 * embedder, stage, port assignment and added steps are stored but never passed to either
 * component.
 */
package fentaro;

import java.util.ArrayList;

/**
 * The orthogonal layout pipeline in its simplified form. The full topology-shape-metrics pipeline
 * (embedder, shaping stage, label layouter as compaction, added steps on the planar mesh) is not
 * built here: execute places the nodes with the layered HierarchyLayouter, keeping their sizes
 * and at least spacing apart, and then routes every edge with the OrthogonalEdgeRouter, so each
 * edge runs in axis-parallel segments around the nodes.
 * <p>
 * The embedder, the stage, the port assignment and the steps given with addStep all work on the
 * planar mesh (a Flags2 embedding), which this pipeline does not build; they are kept but not run.
 * Of the label layouter its spacing (distance of edge segments) and extraSpace (a margin of one
 * spacing around the nodes) are used.
 */
public final class LayoutPipeline extends AbstractLayouter
{
  private int spacing = 25;
  private boolean compactNodes;
  private boolean nodeLabels;
  private boolean edgeLabels;
  private boolean labelPlacement = true;
  private LayoutAlgorithm embedder;
  private LabelLayoutStage stage;
  private LabelLayouter labelLayouter;
  private PortAssignmentBase portAssignment;
  private final ArrayList steps = new ArrayList();
  private HierarchyLayouter placer;
  private OrthogonalEdgeRouter router;
  public LabelOffsets bounds;
  public LabelOffsets defaultOffsets;
  public MeshAttributes meshAttributes;

  public LayoutPipeline()
  {
    checkConnectivity = true;
  }

  public final void setSpacing(int spacing)
  {
    this.spacing = spacing;
  }

  public final void setCompactNodes(boolean compactNodes)
  {
    this.compactNodes = compactNodes;
  }

  public final void setNodeLabelsEnabled(boolean enabled)
  {
    nodeLabels = enabled;
  }

  public final void setEdgeLabelsEnabled(boolean enabled)
  {
    edgeLabels = enabled;
  }

  /**
   * Alias of setEdgeLabelsEnabled.
   */
  public final void setEdgeLabeling(boolean enabled)
  {
    setEdgeLabelsEnabled(enabled);
  }

  public final void setLabelPlacement(boolean labelPlacement)
  {
    this.labelPlacement = labelPlacement;
  }

  public final void setEmbedder(LayoutAlgorithm embedder)
  {
    this.embedder = embedder;
  }

  public final void setStage(LabelLayoutStage stage)
  {
    this.stage = stage;
  }

  public final void setLabelLayouter(LabelLayouter labelLayouter)
  {
    this.labelLayouter = labelLayouter;
  }

  public final void setPortAssignment(PortAssignmentBase portAssignment)
  {
    this.portAssignment = portAssignment;
  }

  /**
   * Adds a step of the mesh; the simplified pipeline keeps it but does not run it.
   */
  public final void addStep(LayoutAlgorithm step)
  {
    steps.add(step);
  }

  /**
   * Sets up the node placer and the router from the settings; execute calls it if it was not
   * called before.
   */
  public final void prepare()
  {
    // Both components are rebuilt on each call, so settings changed after prepare only take effect
    // once prepare runs again.
    placer = new HierarchyLayouter();
    placer.setNodeSpacing(spacing);
    // The same spacing serves as node spacing and as the distance between layers.
    placer.layerDistance = spacing;
    placer.compacted = compactNodes;
    router = new OrthogonalEdgeRouter();
    int edgeSpacing = spacing;
    // The label layouter's spacing replaces the pipeline spacing only when the layouter is active
    // and the spacing is positive; for example, spacing 25 with an active label layouter of
    // spacing 10 routes with 10.
    if (labelLayouter != null && labelLayouter.active && labelLayouter.spacing > 0)
      edgeSpacing = labelLayouter.spacing;
    router.setMinSpacing(edgeSpacing);
    router.setSpacing(edgeSpacing);
    // With extraSpace set, the router keeps a margin of one edge spacing around the nodes.
    if (labelLayouter != null && labelLayouter.active && labelLayouter.extraSpace)
      router.setMargin(edgeSpacing);
    router.considerNodeLabels = nodeLabels;
    router.considerEdgeLabels = edgeLabels;
  }

  @Override public final void run()
  {
    // run only prepares; nothing is laid out until execute or doLayout is called.
    prepare();
  }

  @Override public final boolean canLayout(LayoutGraph graph)
  {
    // Every graph is accepted; an empty one is skipped in execute.
    return true;
  }

  @Override public final void doLayout(LayoutGraph graph)
  {
    execute(graph);
  }

  /**
   * Places the nodes, then routes all edges orthogonally. A graph without nodes is left as it is.
   */
  public final void execute(LayoutGraph graph)
  {
    if (graph.nodes.count == 0)
      return;
    // prepare is called only when no components are waiting, so a prepare the caller made
    // beforehand is used as it is.
    if (placer == null)
      prepare();
    // Nodes are placed first because the router routes around the node boxes as they then stand.
    placer.doLayout(graph);
    router.doLayout(graph);
    // The components are cleared so the next execute builds fresh ones from the settings current
    // at that time.
    placer = null;
    router = null;
  }
}
