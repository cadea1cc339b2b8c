/*
 * Renders a UML class box for a presentation object. initialize reads the class's attributes and
 * methods from the presentation model, builds one row object for each and sizes the node to fit
 * them. draw then lays out the name and both compartments from the top of the view bounds, using
 * the rows built by the last initialize call.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * UML class: a box with the class name in bold, a compartment of attributes and one of methods,
 * each row as "visibility name".
 */
public class UmlClassNode extends ConnectorRenderer2
{
    /**
     * Thin black line of the compartments and of static members.
     */
    public static final Brush BORDER_STYLE = new Brush(1.0F, 0xFF000000, FillMode.STROKE);

    private static final float PADDING = 4.0F;

    private final List<TextBox2> attributes = new ArrayList<TextBox2>();
    private final List<UmlMethodNode> methods = new ArrayList<UmlMethodNode>();

    public UmlClassNode(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();
        setFillColor(0xFFFFFFFF);
        setLineColor(0xFF000000);
        // The name is bold at size 11 and wrapped to at most 300 wide.
        this.label.setBold(11);
        this.label.setTextWithinWidth(getText(), 300.0F);

        // Rows are rebuilt on every initialize, so repeated calls do not pile up rows.
        attributes.clear();
        methods.clear();
        float width = this.label.getPreferredSize().width;
        // The height adds up the name, a gap, the attribute rows, a gap and the method rows;
        // without a presentation object the middle gap is left out.
        float height = this.label.getPreferredSize().height + PADDING;
        if (this.presentationObject != null)
        {
            de.selvira.fentaro.e3.Object type = this.presentationObject.getObject();
            for (de.selvira.fentaro.e3.Object attribute : type.getObjects(Uml20Keys.ptClassAttribute, "key"))
            {
                TextBox2 row = new TextBox2();
                row.setFontSize(9);
                String visibility = visibilityMarker(attribute.getFirstObjectValue(Uml20Keys.ptAttributeVisibility, "key"));
                row.setTextWithinWidth(visibility + attribute.getName(), 300.0F);
                attributes.add(row);
                width = Math.max(width, row.getPreferredSize().width);
                height += row.getPreferredSize().height;
            }
            height += PADDING;
            for (de.selvira.fentaro.e3.Object method : type.getObjects(Uml20Keys.ptClassMethod, "key"))
            {
                UmlMethodNode row = new UmlMethodNode();
                row.updateLabel(method);
                methods.add(row);
                width = Math.max(width, row.getWidth());
                height += row.getHeight();
            }
        }
        // The size is at least 100 by 50. Example: a name 14 high, two attribute rows of 12 and
        // one method row of 12 give 14+4+24+4+12+4 = 62 high, and a widest row of 150 gives 158
        // wide.
        setSize(new Size2(Math.max(100.0F, width + 2.0F * PADDING), Math.max(50.0F, height + PADDING)));
    }

    @Override
    public final VectorPath createShapeModel()
    {
        return ShapeFactory.rect(getViewBounds());
    }

    /**
     * The box, the name on top, then the attribute and method compartments under a line each.
     */
    @Override
    public final void draw(PaintAdapter g, boolean printing)
    {
        paintWithLabel(g, printing);
        FloatRect r = getViewBounds();
        float nameHeight = this.label.getPreferredSize().height;
        this.label.setBounds(new FloatRect(r.left, r.top, r.right, r.top + nameHeight));
        this.label.draw(g, printing);

        // The separators are zero-height rectangles, that is, horizontal lines: one half a gap
        // below the name and one half a gap below the last attribute.
        float y = r.top + nameHeight + PADDING / 2.0F;
        g.drawRect(r.left, y, r.right, y, BORDER_STYLE);
        for (TextBox2 row : attributes)
        {
            Size2 size = row.getPreferredSize();
            row.setBounds(new FloatRect(r.left + PADDING, y, r.left + PADDING + size.width, y + size.height));
            row.draw(g, printing);
            y += size.height;
        }
        y += PADDING / 2.0F;
        g.drawRect(r.left, y, r.right, y, BORDER_STYLE);
        for (UmlMethodNode row : methods)
        {
            // Method rows paint themselves from their top-left point and report their own height.
            row.paintLabel(g, new MutablePoint(r.left + PADDING, y));
            y += row.getHeight();
        }
    }

    /**
     * "+" public, "-" private, "#" protected, "~" package, "" for none.
     */
    public static String visibilityMarker(de.selvira.fentaro.e3.Object visibility)
    {
        if (visibility == null)
        {
            return "";
        }
        String key = visibility.getName("key");
        if (Uml20Keys.visibilityPublic.equals(key)) return "+";
        if (Uml20Keys.visibilityPrivate.equals(key)) return "-";
        if (Uml20Keys.visibilityProtected.equals(key)) return "#";
        if (Uml20Keys.visibilityPackage.equals(key)) return "~";
        return "";
    }

    public static boolean visibilityMarker(PresentationObject presentationObject)
    {
        // True only when the presentation object's type has the key UML20_CLASS.
        return "UML20_CLASS".equals(presentationObject.getPresentationObjectType().getName("key"));
    }
}
