/*
 * Builds and paints one method line inside a class box. `updateLabel` composes visibility, name,
 * parameter list and return type, picks the font style from the method's stereotypes, and records
 * whether the method is static. `paintLabel` places the text at a given point and underlines
 * static methods, while `getWidth` and `getHeight` report the laid-out size. `updateLabel` must
 * run before `paintLabel` so text and the static flag are set.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;

import java.util.Iterator;

/**
 * This class represents a UML2 method which is attached to a UML2 class.
 */
public final class UmlMethodNode
{
	TextBox2 layoutNode;
	/**
	 * Written by `updateLabel` and read by `paintLabel` to decide on the underline.
	 */
	boolean isStatic;
	/**
	 * Reused on every paint rather than allocated each time.
	 */
	FloatRect bounds = new FloatRect();
	
	
	public UmlMethodNode()
	{
		layoutNode = new TextBox2();
		layoutNode.setHorizontalAlignment(HorizontalAlignment.RIGHT);
	}
	
	
	public final void updateLabel(de.selvira.fentaro.e3.Object e3Object)
	{
		// compose visibility, name, and parameter
		String visibility = "", result = e3Object.getName();
		
		de.selvira.fentaro.e3.Object visibilityObject;
		if ((visibilityObject = e3Object.getFirstObjectValue("UML20_PT_METHOD__VISIBILITY", "key")) != null)
		{
			visibility = UmlClassNode.visibilityMarker(visibilityObject);
		}
		
		// The visibility marker is joined to the name with an empty separator.
		result = TextUtil.joinWithSeparator(result, visibility, "");
		
		String parameter = "";
		
		Iterator parameterIt = e3Object.getProperties(e3Object.getObjectType().getPropertyType("UML20_PT_METHOD__PARAMETER", "key")).iterator();
		
		while (parameterIt.hasNext())
		{
			ObjectProperty p = (ObjectProperty)parameterIt.next();
			
			if (p instanceof E3Property)
			{
				de.selvira.fentaro.e3.Object object = ((E3Property)p).getObjectValue();
				
				// Each parameter name is joined into the running list with ", ", then any data
				// type name is joined onto that running string with ":".
				parameter = TextUtil.joinWithSeparator(object.getName(), parameter, ", ");
				
				de.selvira.fentaro.e3.Object datatypeObject;
				if ((datatypeObject = object.getFirstObjectValue("UML20_PT_PARAMETER__DATA_TYPE", "key")) != null)
				{
					parameter = TextUtil.joinWithSeparator(datatypeObject.getName(), parameter, ":");
				}
			}
		}
		
		// A method with no parameters still gets "()"; the return type is then appended after ":
		// ".
		if(parameter.length() > 0)
		{
			result = result + "(" + parameter + ")";
		}
		else
		{
			result = result + "()";
		}
		
		de.selvira.fentaro.e3.Object returnValue;
		if ((returnValue = e3Object.getFirstObjectValue("UML20_PT_METHOD__RETURN_VALUE_TYPE", "key")) != null)
		{
			result = result + ": " + returnValue.getName();
		}
			
		
		// style attributes
		this.isStatic = false;
		boolean isAbstract = false, isConstructor = false;
		
		Iterator e3objIt = e3Object.getObjects("UML20_PT_METHOD__STEREOTYPE", "key").iterator();
		while (e3objIt.hasNext())
		{
			de.selvira.fentaro.e3.Object stereotype = (de.selvira.fentaro.e3.Object)e3objIt.next();
			
			// Stereotype keys are compared ignoring case, and a method may carry several at once.
			if ("UML20_STEREOTYPE__STATIC".equalsIgnoreCase(stereotype.getName("key")))
			{
				this.isStatic = true;
			}
			
			if ("UML20_STEREOTYPE__ABSTRACT".equalsIgnoreCase(stereotype.getName("key")))
			{
				isAbstract = true;
			}
			
			if ("UML20_STEREOTYPE__CONSTRUCTOR".equalsIgnoreCase(stereotype.getName("key")))
			{
				isConstructor = true;
			}
		}
		
		// Four cases: abstract only is italic; abstract constructor gets style 3 with opacity 9;
		// constructor only is bold at 9; anything else just gets font size 9.
		if (isAbstract && !isConstructor)
		{
			this.layoutNode.setItalic();
		}
		else if (isAbstract && isConstructor)
		{
			TextBox2 label = this.layoutNode;
			// When the style is already bold, italic and opacity 9, nothing is reassigned, so the
			// layout is kept.
			if ( label.style.cap.isBold() && label.style.cap.isItalic() && (label.style.opacity == 9) )
			{
				// do nothing
			}
			else
			{
				label.style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 3);
				label.style.opacity = 9;
				label.layout = null;  // invalidate layout
			}
		}
		else if (!isAbstract && isConstructor)
		{
			this.layoutNode.setBold(9);
		}
		else
		{
			this.layoutNode.setFontSize(9);
		}
		
		
		// set layout and text attributes
		if (result.length() > 0)
		{
			this.layoutNode.setTextWithinWidth(result, 300.0f);
		}
	}


	public final void paintLabel(PaintAdapter g, MutablePoint p)
	{
		// For point (10,20) and an 80 by 12 label, the bounds become 10,20 to 90,32.
		this.bounds.setBounds(p.x, p.y, p.x + this.layoutNode.getBounds().getWidth(), p.y + this.layoutNode.getBounds().getHeight());
		
		this.layoutNode.setBounds(this.bounds);
		this.layoutNode.draw(g, false);
		
		// draw underline if static
		if (this.isStatic)
		{
			g.drawRect(bounds.left+5, bounds.bottom-4, bounds.right-10, bounds.bottom-4, UmlClassNode.BORDER_STYLE);
		}
	}


	public final float getHeight()
	{
		// Reflects the last layout, so it is only meaningful after `updateLabel` has set text.
		return this.layoutNode.getBounds().getHeight();
	}


	public final float getWidth()
	{
		return this.layoutNode.getBounds().getWidth();
	}
}
