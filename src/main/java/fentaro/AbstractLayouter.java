/*
 * Builds a fresh chain of stage filters around the core on each applyLayout call. The innermost
 * link is an anonymous filter that forwards to canLayoutCore and doLayoutCore. The orientation,
 * component, group, label and edge-label stages are wrapped around it in that order, so the
 * edge-label filter, wrapped last, runs outermost. After a normal run, every stage that is an
 * AbstractDelegatingFilter has its delegate cleared.
 */
package fentaro;

/**
 * Base of the multi-stage layouters. A layouter runs its core (the own doLayout/layout override,
 * or the core layouter set with setFilter) inside a chain of optional stages: the label stage
 * (filter or labelStage), the group stage, the component stage and the orientation stage. Each
 * stage is a delegating filter that gets the next inner one as its delegate.
 */
public abstract class AbstractLayouter implements Filter {

  /** The core layouter; set with setFilter, read with getFilter. */
  protected Filter layouter;
  /** Label stage of the edge label layouters; used while filterActive. */
  protected Filter filter;
  protected boolean filterActive;
  /** Label stage of the tree layouters; used while labelStageEnabled. */
  protected Filter labelStage;
  protected boolean labelStageEnabled;
  /** Group stages: hide group nodes while the core runs. */
  protected Filter groupStage;
  protected Filter layoutStage;
  /** Component stage: lays out the connected components one by one and packs them. */
  protected Filter componentStage;
  /**
   * On by default, but it adds nothing until setComponentLayout supplies a stage, because wrap
   * skips null stages.
   */
  protected boolean componentStageEnabled = true;
  /** Orientation stage: turns the core's top-to-bottom result into the wanted orientation. */
  protected Filter orientationLayouter;
  /** Orientation stage on/off. */
  protected boolean stageEnabled = true;
  /** Group stage on/off. */
  protected boolean auxiliaryStageEnabled = true;
  /** All stages on/off. */
  protected boolean stagesEnabled = true;
  protected boolean autoRelayout;
  protected boolean checkConnectivity = true;
  protected boolean keepEmptyGroups = true;
  protected boolean directedFlag;
  protected boolean inlineLabels = true;
  protected boolean labelFlag = true;
  /** When set, the orientation stage also mirrors the layout of the set orientation. */
  public boolean mirrored;

  // the mirror flag of each orientation, as PartitionOrientationLayouter.hasFlag reads them
  private static final int[] MIRROR_BITS = {PartitionOrientationLayouter.SIDE_A,
      PartitionOrientationLayouter.SIDE_D, PartitionOrientationLayouter.SIDE_C, PartitionOrientationLayouter.SIDE_B};

  public AbstractLayouter() {
    // Every layouter starts with a PartitionOrientationLayouter, so getMode and setPlacement have
    // an effect unless the field is replaced with another Filter type.
    orientationLayouter = new PartitionOrientationLayouter();
  }

  /** The orientation the orientation stage turns the layout into. */
  public byte getMode() {
    // Returns 0 when the orientation stage is some other filter, or null.
    return orientationLayouter instanceof PartitionOrientationLayouter
        ? ((PartitionOrientationLayouter) orientationLayouter).orientation : 0;
  }

  /** Sets the orientation the orientation stage turns the layout into (0 to 3). */
  public void setPlacement(byte orientation) {
    // Ignored when the orientation stage is another filter type. applyLayout reads only the low
    // two bits when it picks the mirror bit, so 5 selects the same bit as 1.
    if (orientationLayouter instanceof PartitionOrientationLayouter) {
      ((PartitionOrientationLayouter) orientationLayouter).orientation = orientation;
    }
  }

  public void setComponentLayout(Filter componentLayout) {
    componentStage = componentLayout;
  }

  @Override
  public void setFilter(Filter core) {
    layouter = core;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Filter> T getFilter() {
    return (T) layouter;
  }

  /** Called by applyLayout before the stages run. */
  protected void prepareLayout(LayoutGraph graph) {
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    // A null core counts as able to lay out any graph.
    return layouter == null || layouter.canLayout(graph);
  }

  /**
   * The core run: the core layouter if one is set, else the subclass's own layout if it has one.
   * A subclass that does its layout in prepareLayout has none, and layout would lead back here.
   */
  protected void doLayoutCore(LayoutGraph graph) {
    // A core that has been set always takes priority over the subclass's own layout.
    if (layouter != null) {
      layouter.doLayout(graph);
    } else if (hasOwnLayout()) {
      layout(graph);
    }
  }

  private boolean hasOwnLayout() {
    try {
      // Asks reflection which class declares the public layout(LayoutGraph) this object would run;
      // Filter as the declarer means no class overrode it.
      return getClass().getMethod("layout", LayoutGraph.class).getDeclaringClass() != Filter.class;
    } catch (NoSuchMethodException e) {
      // No such public method means there is no own layout.
      return false;
    }
  }

  /** Runs the core inside the enabled stages. */
  @Override
  public void applyLayout(LayoutGraph graph) {
    // Runs before the chain is built, so a subclass can still change stage fields and flags here
    // and have them take effect.
    prepareLayout(graph);
    final AbstractLayouter owner = this;
    // Innermost link: calls come back to this layouter's core methods, so overridden canLayoutCore
    // and doLayoutCore take effect.
    Filter chain = new Filter() {
      @Override
      public boolean canLayout(LayoutGraph g) {
        return owner.canLayoutCore(g);
      }

      @Override
      public void doLayout(LayoutGraph g) {
        owner.doLayoutCore(g);
      }
    };
    PartitionOrientationLayouter mirrorStage = null;
    int addedMirror = 0;
    if (stagesEnabled) {
      if (stageEnabled) {
        // The mirror bit is added to the orientation stage's flags for this run only, and only if
        // it was not set already, so a bit the caller set stays set afterwards.
        if (mirrored && orientationLayouter instanceof PartitionOrientationLayouter) {
          PartitionOrientationLayouter o = (PartitionOrientationLayouter) orientationLayouter;
          // Example: orientation 1 selects MIRROR_BITS[1], SIDE_D; orientation 6 masks to 2 and
          // selects SIDE_C.
          int bit = MIRROR_BITS[o.orientation & 3];
          if ((o.flags & bit) == 0) {
            o.flags |= bit;
            mirrorStage = o;
            addedMirror = bit;
          }
        }
        // Wrapped first, so it sits next to the core, inside the component and group stages.
        chain = wrap(orientationLayouter, chain);
      }
      if (componentStageEnabled) {
        chain = wrap(componentStage, chain);
      }
      if (auxiliaryStageEnabled) {
        // groupStage takes precedence; layoutStage is used only when groupStage is null.
        chain = wrap(groupStage != null ? groupStage : layoutStage, chain);
      }
      if (labelStageEnabled) {
        chain = wrap(labelStage, chain);
      }
      if (filterActive) {
        // Wrapped last, so the edge-label filter is the outermost stage, and its doLayout is the
        // one that chain.doLayout calls.
        chain = wrap(filter, chain);
      }
    }
    try {
      // chain.doLayout is called directly; canLayout of the chain is not consulted here.
      chain.doLayout(graph);
    } finally {
      // Removes only the bit added above, so the orientation stage's flags return to their earlier
      // value even if the layout throws.
      if (mirrorStage != null) {
        mirrorStage.flags &= ~addedMirror;
      }
    }
    // Reached only after a normal return; an exception from the run leaves the delegates in place.
    if (stagesEnabled) {
      // the stages keep no delegate between runs
      unwrap(filter);
      unwrap(labelStage);
      unwrap(groupStage);
      unwrap(layoutStage);
      unwrap(componentStage);
      unwrap(orientationLayouter);
    }
  }

  private static Filter wrap(Filter stage, Filter inner) {
    // A null stage is skipped, so an unset stage adds no link to the chain.
    if (stage == null) {
      return inner;
    }
    // The stage object itself becomes the new outer link; no copy is made.
    stage.setDelegate(inner);
    return stage;
  }

  private static void unwrap(Filter stage) {
    // Only AbstractDelegatingFilter stages are cleared; other filters keep their delegate.
    if (stage instanceof AbstractDelegatingFilter) {
      stage.setDelegate(null);
    }
  }
}
