/*
 * Holds one meta property as a pair of text boxes plus the stroke style used for their frames. The
 * name is bold and taken from the property type; the value is built from all properties of that
 * type on the object. Both texts are computed once in the constructor at the given wrap width, so
 * later changes to the object are not reflected. getSize reports the stacked height of both cells,
 * each at least 21 high.
 */
package fentaro;

import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;

import java.text.DateFormat;
import java.util.Date;

/**
 * Class for visualizing meta property representation.
 */
final class MetaPropertyRow
{
    private PresentationObject presentationObject;
    private String propertyKey;

    /**
     * Package-visible so InformationRenderer can place, frame and draw the cells directly.
     */
    TextBox2 nameLabel;
    TextBox2 valueLabel;
    RenderState style;

    public MetaPropertyRow(PresentationObject presentationObject, String propertyKey, float width)
    {
        this.presentationObject = presentationObject;
        this.propertyKey = propertyKey;

        nameLabel = new TextBox2();
        nameLabel.setBold(11);
        nameLabel.setTextWithinWidth(getTypeName(), width);

        valueLabel = new TextBox2();
        valueLabel.setTextWithinWidth(formatValues(), width);

        style = new Brush();
        style.setLayer(-16777216);
        style.scale = 1;
        style.setPaint(FillMode.STROKE);
    }

    private String getTypeName()
    {
        // Without a presentation object the name is empty and no property type lookup is made.
        if (presentationObject == null) return "";
        else
        {
            PropertyType type = presentationObject.getObject().getObjectType().getPropertyType(propertyKey, "key");
            return type.getName();
        }
    }

    private String formatValues()
    {
        if (presentationObject == null) return "";

        de.selvira.fentaro.e3.Object rootObject = presentationObject.getObject();
        PropertyType propertyType = rootObject.getObjectType().getPropertyType(propertyKey, "key");

        StringBuilder text = new StringBuilder();
        // Properties are concatenated in the order returned; property kinds other than string,
        // object reference and date add nothing.
        for (ObjectProperty prop: rootObject.getProperties(propertyType))
        {
            if (prop instanceof StringProperty)
            {
            	StringProperty strProp = (StringProperty) prop;
                // Strings are separated by line breaks, and the first one is added without a
                // leading separator.
                if (text.length() > 0) text = text.append("\n");
                text = text.append(strProp.getValue());
            }
            else if (prop instanceof E3Property)
            {
            	E3Property objProp = (E3Property) prop;
            	// An object reference contributes the name of the referenced object, separated by
            	// a line break.
            	text = StringUtils.appendWithSeparator(objProp.getObjectValue().getName(), text, "\n");
            } 
            else if (prop instanceof DateProperty) 
            {
            	DateProperty dateProp = (DateProperty) prop;
                // DateFormat.getDateInstance uses the default locale and default date style, so
                // the output depends on platform settings.
                DateFormat format = DateFormat.getDateInstance();
            	Date date;
            	// Null dates are skipped; set dates are joined with a comma and space instead of a
            	// line break.
            	if ((date = dateProp.getValue()) != null) {
            		text = StringUtils.appendWithSeparator(format.format(date), text, ", ");
            	}
            }
        }

        return text.toString();
    }

    private void paint(PaintAdapter g2d)
    {
        nameLabel.draw(g2d, false);
        valueLabel.draw(g2d, false);
    }

    private void drawBox(PaintAdapter g2d)
    {
    	g2d.getAlpha();
        g2d.drawGlyphs(ShapeFactory.rect(nameLabel.getBounds()), style);
        g2d.drawGlyphs(ShapeFactory.rect(valueLabel.getBounds()), style);
        g2d.startPath();
    }

    public final FloatRect getSize()
    {
        // Example: a name 14 high and a value 30 high give a height of 21 + 30 = 51. The width
        // runs from the name's left edge to whichever cell extends further right.
        return new FloatRect(nameLabel.getBounds().left,
                                     nameLabel.getBounds().top,
                                     Math.max(nameLabel.getBounds().right, valueLabel.getBounds().right),
        		Math.max(21, valueLabel.getBounds().getHeight()) +
        		Math.max(21, nameLabel.getBounds().getHeight()) +
        		nameLabel.getBounds().top);
    }

    private void layout(FloatRect bounds)
    {
        // Same stacking as InformationRenderer.updatePoints: the name sits at the top with at
        // least 21 height, and the value fills down to the bottom of bounds.
        nameLabel.setBounds(new FloatRect(bounds.left,
        		bounds.top,
        		bounds.right,
        		bounds.top + Math.max(21, nameLabel.getBounds().getHeight())));
        valueLabel.setBounds(new FloatRect(bounds.left,
        		nameLabel.getBounds().bottom,
        		bounds.right,
        		bounds.bottom));
    }
}
