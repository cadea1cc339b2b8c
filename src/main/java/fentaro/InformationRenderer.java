/*
 * Draws an information box: a title, the object's information text below it, and underneath a row
 * of nine meta property cells side by side, each a name above a value inside rectangular frames.
 * initialize builds the text boxes and rows and sizes the renderer from getContentBounds.
 * updatePoints later places everything relative to the view bounds, so it relies on initialize
 * having run first. paintShape draws the cell frames and paintText draws all the text. The
 * renderer reports itself as neither visible nor draggable.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;

/**
 * Renders the information text and the meta properties of a presentation object as a table.
 */
public class InformationRenderer extends ConnectorRenderer2
{
    static public boolean isInformationObject(PresentationObject obj)
    {
        // The literal is compared first, so a null type key gives false rather than an exception.
        return "META_OT_INFORMATION".equals(obj.getPresentationObjectType().getName("key"));
    }

	private TextBox2 descriptionBlock;
	private float rowWidth;
	private float padding;
	private ArrayList<MetaPropertyRow> rows;

    public InformationRenderer(Node2 node, PresentationObject object)
    {
        super(node, object);
    }

    @Override
	public final void initialize()
    {
        super.initialize();

        setRenderLevel(0);
        setColor(-16777216);
        setLineWidth(2.0F);

        // property row
        rowWidth = 120.00001F;
        padding = 25;
        rows = new ArrayList<>();
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_CREATED_BY", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_CREATED_ON", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_STATE", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_VERSION", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_VALID_UNTIL", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_APPROVED_BY", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_APPROVED_ON", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_CHECKED_BY", rowWidth));
        rows.add(new MetaPropertyRow(presentationObject, "META_PT_CHECKED_ON", rowWidth));

        // Total width is one rowWidth per row, so nine rows give about 1080. The title and
        // description are stretched to this width so they span the table.
        float width = rows.size() * rowWidth;

        // default text
        descriptionBlock = new TextBox2();
        // Text is set without a width limit, and the box width is then forced to the table width
        // on the next line.
        descriptionBlock.setTextWithinWidth(getInformationText(), Float.MAX_VALUE);
        descriptionBlock.setBounds(withWidth(width, descriptionBlock.getBounds()));

        titleLabel.setBold(11);
        titleLabel.setTextWithinWidth(getTitle(), Float.MAX_VALUE);
        titleLabel.setBounds(withWidth(width, titleLabel.getBounds()));

        // Size comes from getContentBounds, which needs the rows, title and description already
        // set up above.
        setSize(new Size2(getContentBounds().getWidth(), getContentBounds().getHeight()));
    }

    @Override
    public final VectorPath getOutline()
    {
        return ShapeFactory.rect(getViewBounds());
    }

    private String getInformationText()
    {
        // Returns an empty string when there is no presentation object or its information is null
        // or empty, so the text box always gets a non-null value.
        if (presentationObject == null) return "";
        else
        {
        	String text;
            if ((text = presentationObject.getObject().getInformation()) != null && text.length() != 0)
            {
                return text;
            }
            else return "";
        }
    }

    @Override
    public void updatePoints()
    {
    	super.updatePoints();
        FloatRect bb = getViewBounds();

        // relayout text blocks
        // headline
        titleLabel.setBounds(new FloatRect(bb.left,
                                              bb.top,
                                              bb.left + titleLabel.getBounds().getWidth(),
                                              bb.top + titleLabel.getBounds().getHeight()));
        // info
        descriptionBlock.setBounds(new FloatRect(bb.left,
                                                         titleLabel.getBounds().bottom,
                                                         bb.left + descriptionBlock.getBounds().getWidth(),
                                                         titleLabel.getBounds().bottom + descriptionBlock.getBounds().getHeight()));
        // The table starts below the title and description, but never less than 21 from the top,
        // matching the top used in getContentBounds.
        float top = descriptionBlock.getBounds().getHeight() + titleLabel.getBounds().getHeight();
        if (top < 21) top = 21;

        // relayout property rows
        float left = 0;
        for (MetaPropertyRow row: rows)
        {
            // relayout
        	FloatRect rowBB = new FloatRect(bb.left + left, bb.top + top, bb.left + left + 120.00001F, bb.bottom);
            // the name cell is at least one line high, the value cell takes the rest
            row.nameLabel.setBounds(new FloatRect(rowBB.left,
            		rowBB.top,
            		rowBB.right,
            		rowBB.top + Math.max(21, row.nameLabel.getBounds().getHeight())));
            // The value cell starts where the name cell ends, so the two stack without a gap and
            // the value takes the remaining height.
            row.valueLabel.setBounds(new FloatRect(rowBB.left,
            		row.nameLabel.getBounds().bottom,
            		rowBB.right,
            		rowBB.bottom));

            // Advances by the row's reported width, which after the bounds set above spans the
            // column.
            left += row.getSize().getWidth();
        }
    }

    private static FloatRect withWidth(float amount, FloatRect size)
    {
        // Keeps left, top and bottom, and sets the right edge to left plus amount.
        return new FloatRect(size.left,
                                     size.top,
                                     size.left + amount,
                                     size.bottom);
    }

    @Override
	public final FloatRect getContentBounds()
    {
        // Example: a title 15 high and an empty description give top 21. Each row's height from
        // getSize is at least 42, so when rows exist the starting height of 21 is always exceeded.
        // With all rows 42 high, the content is 9 × rowWidth wide and 63 high.
        float top = Math.max(21, titleLabel.getBounds().getHeight() + descriptionBlock.getBounds().getHeight());
        float height = 21;

        for (MetaPropertyRow row: rows)
        {
            height = Math.max(height, row.getSize().getHeight());
        }
        return new FloatRect(0, 0, rowWidth * rows.size(), top + height);
    }

    @Override
	public final void paintWithLabel(PaintAdapter g2d, boolean forPlugin)
    {
        // The label is always painted with false, whatever forPlugin is.
        super.paintWithLabel(g2d, false);
    }

    @Override
	public final void paintShape(PaintAdapter g2d, boolean forPlugin)
    {
    	g2d.getAlpha();
        for (MetaPropertyRow row: rows)
        {
        	g2d.getAlpha();
        	// Each cell gets its own frame, drawn with the row's stroke style, before the base
        	// shape is painted.
        	g2d.drawGlyphs(ShapeFactory.rect(row.nameLabel.getBounds()), row.style);
        	g2d.drawGlyphs(ShapeFactory.rect(row.valueLabel.getBounds()), row.style);
        	g2d.startPath();
        }
        g2d.startPath();
        super.paintShape(g2d, forPlugin);
    }

    @Override
	public final void paintText(PaintAdapter g2d, boolean forPlugin)
    {
    	// headline
        titleLabel.draw(g2d, forPlugin);
        // description
        descriptionBlock.draw(g2d, forPlugin);
        // table cells
        for (MetaPropertyRow row: rows)
        {
            // Table cells are drawn with false regardless of forPlugin, unlike the title and
            // description above.
            row.nameLabel.draw(g2d, false);
            row.valueLabel.draw(g2d, false);
        }
    }

    @Override
	public final boolean isVisible()
    {
        return false;
    }

    @Override
	public final boolean isDraggable()
    {
        return false;
    }
}
