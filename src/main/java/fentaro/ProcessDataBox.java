/*
 * Draws a data box node: a header label followed by one DataBoxRow for each property type of the
 * object's data box group that has values. initialize builds the header and rows, clamps the width
 * between 100 and MAX_WIDTH, stores node type 28, and sizes the node to the header height plus all
 * row heights. draw stacks header and rows from the top, with a separator line above each row.
 * updatePoints keeps the first two of the presentation object's points and appends the box
 * corners. syncPoints pushes those corners into the layout graph, and computeSavedBounds reads the
 * list that updatePoints saved.
 */
package fentaro;

import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ProcessDataBox extends ConnectorRenderer2
{
  /**
   * Rows follow the order of the object type's property types.
   */
  private List<DataBoxRow> rows = new ArrayList<DataBoxRow>();
  /**
   * Starts as the group key; initialize replaces it with what getGroup() returns for the first
   * property type whose group key matches.
   */
  private String dataBoxGroup = "VSM_PT_DATA_BOX";

  /**
   * Limits both the wrap width of the header and rows and the final box width.
   */
  private static final int MAX_WIDTH = 200;
  /**
   * The points stored before the last updatePoints; computeSavedBounds reads the corners from them.
   */
  private List<MutablePoint> points;

  public static final int PADDING = 8;
  public static final Brush strokeStyle;

  /**
   * Stroke-only brush at half scale, used for the separators between rows.
   */
  static
  {
    strokeStyle = new Brush();
    strokeStyle.setPaint(FillMode.STROKE);
    strokeStyle.setIndex(NodeFlags.DARK_BLUE_COLOR);
    strokeStyle.scale = 0.5F;
  }

  public ProcessDataBox(Node2 node, PresentationObject p)
  {
    super(node, p);
  }

  /**
   * Each call creates a new edge from the process shape's node to this box node, tags it as edge
   * type 6, and sets source constraint 2 and target constraint 1.
   */
  private void applyLayoutKeys(ProcessShape shape)
  {

    Graph graph = shape.diagram.graph;
    Edge edge = graph.createEdge(shape.diagram, this.diagram);
    PropertyStore typeMap = (PropertyStore) graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");

    typeMap.setInt(edge, 6);

    PropertyStore targetPortConstraints = (PropertyStore) graph.getProperty(PortConstraintKeys.targetPortConstraintKey);
    PropertyStore sourcePortConstraints = (PropertyStore) graph.getProperty(PortConstraintKeys.sourcePortConstraintKey);

    sourcePortConstraints.set(edge, Constraint.of((byte) 2));
    targetPortConstraints.set(edge, Constraint.of((byte) 1));
  }

  @Override
  public final void initialize()
  {
    super.initialize();
    label.setFontSize(8);
    label.setTextWithinWidth(getDefaultText(), MAX_WIDTH);

    float width = 100;
    FloatRect b = computeViewBounds();
    float maxWidth = b.getWidth();

    // For example, a header 150 wide gives 150, one 260 wide is capped at 200, and one 80 wide
    // stays at 100.
    width = growToFit(width, maxWidth);

    if (presentationObject != null)
    {
      for (PropertyType pt : presentationObject.getObject().getObjectType().getPropertyTypes())
      {
        // When no property type has the group key, dataBoxGroup keeps the key string, and the
        // second loop compares getGroup() against that string.
        if ("VSM_PT_DATA_BOX".equals(pt.getGroup("key")))
        {
          dataBoxGroup = pt.getGroup();
          break;
        }
      }
      for (PropertyType pt : presentationObject.getObject().getObjectType().getPropertyTypes())
      {
        if (dataBoxGroup.equals(pt.getGroup()))
        {
          List properties = presentationObject.getObject().getProperties(pt);

          // Property types with no values add no row.
          if (properties.size() > 0)
          {
            DataBoxRow row = new DataBoxRow(8);
            // one row per property group: "label: value object"
            de.selvira.fentaro.e3.Object o = null;
            Double d = null;
            Integer i = null;
            String s = null;
            String l = null;
            // Uses the same merge rule as DataBoxRow.buildLabel. For example, double 2.5 with
            // information "Cycle time" plus object "min" gives "Cycle time: 2.5 min".
            for (ObjectProperty v : (List<ObjectProperty>) properties)
            {
              if (v instanceof E3Property && ((E3Property) v).getObjectValue() != null)
              {
                o = ((E3Property) v).getObjectValue();
              }
              else if (v instanceof IntProperty)
              {
                i = ((IntProperty) v).getValue();
              }
              else if (v instanceof StringProperty)
              {
                s = ((StringProperty) v).getValue();
              }
              else if (v instanceof DoubleProperty)
              {
                d = ((DoubleProperty) v).getValue();
              }
              if (l == null)
              {
                if (v.getPropertyType().getInformation() != null && v.getPropertyType().getInformation().length() > 0)
                {
                  l = v.getPropertyType().getInformation();
                }
                else
                {
                  l = v.getPropertyType().getName();
                }
              }
            }
            String str = "";
            if (l != null)
            {
              str += l + ": ";
            }
            NumberFormat format = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
            if (i != null)
            {
              str += format.format(i);
            }
            else if (d != null)
            {
              str += format.format(d);
            }
            else if (s != null)
            {
              str += s;
            }
            if (o != null)
            {
              if (str.length() > 0)
                str += " ";
              str += o.getName();
            }
            // A row whose text comes out empty is still added, with its label left untouched.
            if (str.length() > 0)
              row.label.setTextWithinWidth(str, MAX_WIDTH);
            rows.add(row);

            // The box widens to its widest row, within the 100 to 200 range.
            width = growToFit(width, row.getWidth());
          }
        }
      }
    }

    label.setWidth(width);

    if (diagram != null)
    {
      ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(this.diagram, 28);
    }

    setFillColor(0xFFFFFFFF);
    setStrokeColor(NodeFlags.DARK_BLUE_COLOR);
    // The node's height is the header height (at least 21) plus the height of every row.
    b = computeModelBounds();
    setSize(new Size2(b.getWidth(), b.getHeight()));
  }

  /**
   * Returns width clamped to MAX_WIDTH when it exceeds minWidth, and otherwise returns minWidth.
   */
  private static float growToFit(float minWidth, float width)
  {

    if (width > minWidth)
    {
      if (width > MAX_WIDTH)
        return MAX_WIDTH;
      else
        return width;
    }
    else
      return minWidth;
  }

  private FloatRect computeModelBounds()
  {
    FloatRect box = computeViewBounds();
    float height = 0;
    height += box.getHeight();

    for (DataBoxRow row : rows)
    {
      height += row.getHeight();
    }

    return new FloatRect(box.left, box.top, box.left + box.getWidth(), box.top + height);
  }

  private FloatRect computeViewBounds()
  {
    FloatRect box = label.getBounds();
    // The header is always at least 21 high, even when it has no text.
    if (box.getHeight() < 21)
    {
      box.bottom = box.top + 21;
    }
    return box;
  }

  @Override
  public final VectorPath createGeometry()
  {
    return ShapeFactory.rect(this.getViewBounds());
  }

  /**
   * Repeats initialize's group lookup. It returns false for a type key other than VSM_OT_PROCESS,
   * for a missing group, or when every property type in the group has no values. p must not be
   * null.
   */
  public static boolean hasDataBox(PresentationObject p)
  {
    String dataBoxGroup = null;
    if (!"VSM_OT_PROCESS".equals(p.getPresentationObjectType().getName("key")))
      return false;
    for (PropertyType pt : p.getObject().getObjectType().getPropertyTypes())
    {
      if ("VSM_PT_DATA_BOX".equals(pt.getGroup("key")))
      {
        dataBoxGroup = pt.getGroup();
        break;
      }
    }
    if (dataBoxGroup == null)
      return false;
    for (PropertyType pt : p.getObject().getObjectType().getPropertyTypes())
    {
      if (dataBoxGroup.equals(pt.getGroup()))
      {
        List properties = p.getObject().getProperties(pt);

        if (properties.size() > 0)
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final int getPriority()
  {
    return 8;
  }

  @Override
  public final java.util.List<MutablePoint> syncPoints()
  {
    // A null from the superclass is passed straight back.
    java.util.List<MutablePoint> tmpPoints = super.syncPoints();
    if (tmpPoints == null)
      return null;
    if (this.diagram != null)
    {
      // Indices 2 and 3 are the top-left and bottom-right corners written by updatePoints. For
      // example, (10, 20) and (110, 70) give a 100 by 50 layout rectangle at (10, 20).
      if (tmpPoints.size() > 2)
      {
        MutablePoint tl = tmpPoints.get(2);
        MutablePoint br = tmpPoints.get(3);
        CachedGraph graph = (CachedGraph) this.diagram.graph;

        Bounds4 rect = graph.getNodeLayout((Object) this.diagram);
        if (rect == null)
        {
          RectangleLayout layout = new RectangleLayout(tl.x, tl.y, br.x - tl.x, br.y - tl.y);
          graph.setNodeLayout(this.diagram, layout);
        }
        else
        {
          rect.setLocation(tl.x, tl.y);
          rect.setSize(br.x - tl.x, br.y - tl.y);
        }
      }
      else
      {
        // With two or fewer points, only the node's size is written to the layout graph.
        LayoutGraph layoutGraph = (LayoutGraph) this.diagram.graph;
        layoutGraph.setSize(this.diagram, size.width, size.height);
      }
    }
    return tmpPoints;
  }

  @Override
  public void updatePoints()
  {
    if (presentationObject == null)
      return;
    // Saves the list as it was before this update, because computeSavedBounds reads the corners
    // from it.
    this.points = presentationObject.getPoints();
    java.util.List<MutablePoint> pts = new ArrayList<MutablePoint>(4);
    if (points != null)
    {
      // A non-null list is expected to hold at least two points; those two are carried over
      // unchanged.
      pts.add(points.get(0));
      pts.add(points.get(1));
    }
    // The new list ends with the current box corners, so it holds 4 points, or 2 when nothing was
    // stored.
    FloatRect box = getBounds();
    pts.add(new MutablePoint(box.left, box.top));
    pts.add(new MutablePoint(box.right, box.bottom));
    presentationObject.setPoints(pts);
    refreshBounds();
  }

  @Override
  public final void computeSavedBounds(FloatRect r)
  {
    // With fewer than 3 saved points there are no corners, so the result is the empty bounds.
    if (points == null || points.size() < 3)
      r.copyFrom(ShapeUtils.EMPTY_BOUNDS);
    else
    {
      ShapeUtils.computeBounds(points.subList(2, points.size()), r);
    }
  }


  @Override
  public final void draw(PaintAdapter g, boolean hiQuality)
  {
    this.paintWithLabel(g, hiQuality);

    FloatRect bounds = getViewBounds();
    FloatRect labelBounds = computeViewBounds();
    // Limits the header to its own height so the rows can be stacked below it.
    bounds.bottom = bounds.top + labelBounds.getHeight();

    this.label.setBounds(bounds);
    this.label.draw(g, false);
    bounds.top += this.label.getBounds().getHeight();
    for (DataBoxRow row : rows)
    {
      // separator line above each row
      g.drawRect(bounds.left + 2, bounds.top + 1, bounds.left + bounds.getWidth() - 2, bounds.top + 1, strokeStyle);
      row.draw(g, new MutablePoint(bounds.left, bounds.top));
      bounds.top += row.getHeight();
    }
  }
}
