/*
 * Draws a connector whose end can show kanban icons. initialize first reads the kanban type from
 * VSM_PT_KANBAN_TYPE and then calls super.initialize. After that it tags the layout edge with type
 * 5 and sets source and target port constraints from the node types stored at both ends; finally
 * it styles the stroke and the end marker. getEndText returns a placeholder when a kanban type is
 * set but there is no text. paintLabels draws the icons for the type into the end label area, then
 * stops if it sees the placeholder, and otherwise draws the real label shifted below the icons.
 * Source and target are resolved through VSM_PT_SOURCE and VSM_PT_DRAIN.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class KanbanFlow extends ConnectorRenderer
{
  /**
   * Placeholder end text; paintLabels compares against it with equals to detect that there is no
   * real label.
   */
  private static String dummyText = "VSM_DUMMY";
  /**
   * One brush shared by every icon drawn in paintLabels.
   */
  private static final Brush kanbanStyle = new Brush(1f, NodeFlags.DARK_BLUE_COLOR, FillMode.FILL_AND_STROKE);
  /**
   * The four constraint instances are created once and shared by all connectors.
   */
  private static Constraint portOne = Constraint.of((byte) 1);
  private static Constraint portTwo = Constraint.of((byte) 2);
  private static Constraint portFour = Constraint.of((byte) 4);
  private static Constraint portEight = Constraint.of((byte) 8);
  /**
   * Stays NO_KANBAN when there is no presentation object, no type value, or a key that none of the
   * branches in initialize match.
   */
  private KanbanType kanbanType = KanbanType.NO_KANBAN;
  /**
   * Static scratch rectangle shared by every instance; each paintLabels call refills it through
   * fillEndBounds before using it.
   */
  private static FloatRect tmpBounds = new FloatRect();

  public KanbanFlow(Edge edge, PresentationObject presentationObject)
  {
    super(edge, presentationObject);
  }

  @Override
  public final void initialize()
  {
    if (this.presentationObject != null)
    {
      de.selvira.fentaro.e3.Object obj = this.presentationObject.getObject().getFirstObjectValue("VSM_PT_KANBAN_TYPE", "key");
      if (obj != null)
      {
        // Each branch compares the object's "key" name; an unmatched key leaves kanbanType
        // unchanged.
        if ("VSM_KANBAN_BATCH".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.KANBAN_BATCH;
        }
        else if ("VSM_KANBAN_PRODUCTION".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.KANBAN_PRODUCTION;
        }
        else if ("VSM_KANBAN_WITHDRAWAL".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.KANBAN_WITHDRAWAL;
        }
        else if ("VSM_KANBAN_WITHDRAWAL_BATCH".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.KANBAN_WITHDRAWAL_BATCH;
        }
        else if ("VSM_KANBAN_SIGNAL".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.KANBAN_SIGNAL;
        }
        else if ("VSM_GOSEE".equals(obj.getName("key")))
        {
          this.kanbanType = KanbanType.GOSEE;
        }
      }
    }
    super.initialize();
    if (this.connection != null)
    {
      // apply BPMN layout hints
      PropertyStore typeMap = (PropertyStore) this.connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");
      typeMap.setInt(connection, 5);

      PropertyStore targetPortConstraints = (PropertyStore) this.connection.graph.getProperty(PortConstraintKeys.targetPortConstraintKey);
      PropertyStore sourcePortConstraints = (PropertyStore) this.connection.graph.getProperty(PortConstraintKeys.sourcePortConstraintKey);

      NodeMap nodeTypes = (NodeMap) connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
      // A missing end node counts as type 0, which matches no branch, so no constraint is set. For
      // example, 3 to 3 gets portOne at both ends, and 3 to 24 gets source portOne and target
      // portTwo. Pairs that are not listed, such as 3 to 28, leave both stores untouched.
      int tt = this.connection.target == null ? 0 : nodeTypes.get(this.connection.target);
      int st = this.connection.source == null ? 0 : nodeTypes.get(this.connection.source);

      // Here we check which ports for the node are preferred and configure the 
      // BPMN layouter correspondingly to position the link source and target ports
      // at their mutually preferred positions, if possible.

      if (tt == 3 && st == 23)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portOne);
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 3 && st == 3)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portOne);
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 23 && st == 3)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portOne);
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 24 && st == 3)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portOne);
        targetPortConstraints.set(connection, KanbanFlow.portTwo);
      }
      else if (tt == 3 && st == 24)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portTwo);
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 3 && st == 27)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portTwo);
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 27 && st == 24)
      {
        // Only the target is constrained here; any source constraint already stored for this edge
        // remains.
        targetPortConstraints.set(connection, KanbanFlow.portOne);
      }
      else if (tt == 22 && st == 24)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portEight);
        targetPortConstraints.set(connection, KanbanFlow.portFour);
      }
      else if (tt == 24 && st == 21)
      {
        sourcePortConstraints.set(connection, KanbanFlow.portEight);
        targetPortConstraints.set(connection, KanbanFlow.portFour);
      }
    }

    this.cornerRadius = 5f;
    this.width = 50f;
    this.setStrokeWidth(0);
    // Must run before the marker is built, because the marker copies this.strokeColor for both its
    // stroke and its fill.
    this.setStrokeColor(NodeFlags.DARK_BLUE_COLOR);
    TriangleDownMarker marker = new TriangleDownMarker();
    marker.setHeight(markerSize);
    marker.setWidth(markerSize);
    marker.setStrokeColor(this.strokeColor);
    marker.setFillColor(this.strokeColor);
    this.endDecoration = marker;
    // Only the target end gets a marker.
    this.startDecoration = null;

    if (this.targetLabel != null)
    {
      // Gives the target label an opaque white outline.
      this.targetLabel.outlineColor = 0xFFFFFFFF;
    }
    this.createHandles();
  }

  @Override
  public final java.lang.String getDefaultText()
  {
    // The main label stays empty; the connector's text is shown through getEndText instead.
    return "";
  }

  @Override
  public final java.lang.String getEndText()
  {
    // Reads the superclass's default text, because this class's own getDefaultText always returns
    // an empty string.
    String text = super.getDefaultText();
    if (text != null && text.length() > 0)
    {
      return text;
    }
    else if (this.kanbanType != KanbanType.NO_KANBAN)
    {
      return KanbanFlow.dummyText;
    }
    else
    {
      return "";
    }
  }

  @Override
  public final void paintLabels(PaintAdapter g, boolean hq)
  {
    // fillEndBounds writes the end label area into the shared rectangle; empty bounds mean there
    // is nothing to draw.
    this.fillEndBounds(KanbanFlow.tmpBounds);

    if (ShapeUtils.EMPTY_BOUNDS.equals(KanbanFlow.tmpBounds))
      return;
    if (this.kanbanType == KanbanType.GOSEE)
    {
      // Each icon is 25 by 25 and anchored at a fixed offset from the centre of the end area.
      GlassesIcon.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() + 2, KanbanFlow.tmpBounds.centerY()), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
    }
    else if (this.kanbanType == KanbanType.KANBAN_SIGNAL)
    {
      Matrix style = new Matrix();
      // The arrow is rotated 180 degrees about the origin, and its anchor uses positive offsets
      // (+12.5, +13) where the other icons use negative ones.
      style.rotate(180, 0, 0);
      ArrowUp.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() + 12.5f, KanbanFlow.tmpBounds.centerY() + 13), new Size2(25, 25), true, style, KanbanFlow.kanbanStyle);
    }
    else if (this.kanbanType == KanbanType.KANBAN_PRODUCTION)
    {
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 13, KanbanFlow.tmpBounds.centerY() - 11), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
    }
    else if (this.kanbanType == KanbanType.KANBAN_WITHDRAWAL)
    {
      FilledPaperIcon.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 13, KanbanFlow.tmpBounds.centerY() - 11), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
    }
    else if (this.kanbanType == KanbanType.KANBAN_BATCH)
    {
      // The three copies step 2 units diagonally, from (-11, -13) to (-15, -9), so they appear
      // stacked.
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 11, KanbanFlow.tmpBounds.centerY() - 13), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 13, KanbanFlow.tmpBounds.centerY() - 11), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 15, KanbanFlow.tmpBounds.centerY() - 9), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
    }
    else if (this.kanbanType == KanbanType.KANBAN_WITHDRAWAL_BATCH)
    {
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 11, KanbanFlow.tmpBounds.centerY() - 13), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
      ChamferedBlock.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 13, KanbanFlow.tmpBounds.centerY() - 11), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
      FilledPaperIcon.getInstance().drawIcon(g, new MutablePoint(KanbanFlow.tmpBounds.centerX() - 15, KanbanFlow.tmpBounds.centerY() - 9), new Size2(25, 25), true, new Matrix(), KanbanFlow.kanbanStyle);
    }
    // The placeholder means there is no real text, so only the icons are drawn.
    if (dummyText.equals(this.getEndText()))
      return;
    // For example, an area from top 100 to bottom 120 has height 20 and centre 110. It becomes 120
    // to 140, and after the shift below it ends up 118 to 138, moved 5 to the right.
    if ((this.kanbanType != KanbanType.NO_KANBAN) && (this.kanbanType != KanbanType.GOSEE))
    {
      // place the label below the kanban icons
      float height = KanbanFlow.tmpBounds.getHeight();
      KanbanFlow.tmpBounds.top = KanbanFlow.tmpBounds.centerY() + 10;
      KanbanFlow.tmpBounds.bottom = KanbanFlow.tmpBounds.top + height;
    }
    // Every type gets this nudge of 5 right and 2 up, including NO_KANBAN and GOSEE, whose areas
    // are not moved down first.
    KanbanFlow.tmpBounds.left = (KanbanFlow.tmpBounds.left + 5);
    KanbanFlow.tmpBounds.right = (KanbanFlow.tmpBounds.right + 5);
    KanbanFlow.tmpBounds.top = (KanbanFlow.tmpBounds.top - 2);
    KanbanFlow.tmpBounds.bottom = (KanbanFlow.tmpBounds.bottom - 2);
    this.targetLabel.setBounds(KanbanFlow.tmpBounds);
    this.targetLabel.draw(g, hq);
  }

  @Override
  public final PresentationObject getSourceObject(PresentationObject po)
  {
    // The source end is found through VSM_PT_SOURCE and the target end through VSM_PT_DRAIN.
    return ConnectorRenderer.findDestination("VSM_PT_SOURCE", po);
  }

  @Override
  public final PresentationObject getTargetObject(PresentationObject po)
  {
    return ConnectorRenderer.findDestination("VSM_PT_DRAIN", po);
  }

  public static boolean isInformationFlow(PresentationObject poc)
  {
    // poc must not be null; only the "key" name of its presentation type is compared.
    return "VSM_OT_INFORMATION_FLOW".equals(poc.getPresentationObjectType().getName("key"));
  }

  @Override
  public final boolean isHitTestable()
  {
    return true;
  }

  @Override
  public final void onReset()
  {
    // A reset is handed entirely to PresentationLinkRewirer for this connector's presentation
    // object.
    PresentationLinkRewirer.swapLinkedDestinations(presentationObject);
  }
}
