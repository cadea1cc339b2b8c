/*
 * Renders a system boundary as a rectangular group node with a right-aligned label. Its children
 * are the objects whose system property points to this system within the same presentation.
 * `findChildren` finds them by running `findSystemOf` over every object, and `listChildren` turns
 * them into renderers for the layouter.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse repraesentiert ein System in einem UML Use Case Diagramm.
 */
public class SystemBoundary extends ChildListNode
{
	/**
	 * Constructor.
	 */
	public SystemBoundary(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}
	
	
	/**
	 * Finds the children objects for a presentation object.
	 */
	private static List<PresentationObject> findChildren(PresentationObject p)
	{
		// Null input yields an empty list rather than an exception.
		List<PresentationObject> result = new ArrayList<>();
		
		if (p ==  null)
		{
			return result;
		}
		
		for (PresentationObject obj : p.getPresentation().getPresentationObjects())
		{
			// Reference equality: only objects resolving to this exact presentation object are
			// children.
			if (SystemBoundary.findSystemOf(obj) == p)
			{
				result.add(obj);
			}
		}
			
		return result;
	}
	
	
	@Override
	public final List<ConnectorRenderer2> listChildren(Layouter2 layouter)
	{
		List<ConnectorRenderer2> result = new ArrayList<>();
		
		Iterator<PresentationObject> i = findChildren(this.presentationObject).iterator();
		while (i.hasNext())
		{
			PresentationObject sys = i.next();
			PresentationObjectRenderer renderer = layouter.getRenderer(sys);
			
			// Renderers that are null or not `ConnectorRenderer2` are skipped.
			if (renderer instanceof ConnectorRenderer2)
			{
				result.add((ConnectorRenderer2)renderer);
			}
		}
		
		return result;
	}

	
	@Override
	public final void initialize()
	{
		super.initialize();
		
		this.applyNamedValue(0, BpmnConstants.NODE_TYPE_KEY);
		this.applyNamedValue(4, "com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY");
		this.applyValue(new Insets2(30, 20, 20, 20), GroupNodeKeys.GROUP_NODE_INSETS_KEY);
		
		setFillColor(0x00000000);
		setLineColor(0xFF444444);
		
		this.label.setFontSize(11);
		this.label.setHorizontalAlignment(HorizontalAlignment.RIGHT);
		this.label.setVerticalPlacement(VerticalPlacement.BELOW);
		
		// The label is laid out in the same 100 by 50 area used for the initial size below.
		this.label.setTextWithSize(getLabelText(), new Size2(100.0f, 50.0f));

		
		setSize(new Size2(100.0f, 50.0f));
	}
	
	
	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.rect(getViewBounds());
	}

	
	@Override
	public final void draw(PaintAdapter g, boolean showHider)
	{
		super.paintWithLabel(g, showHider);
		
		FloatRect b = getViewBounds();
		// The label is placed 3 units inside the border on every paint.
		b.inset(3, 3);
		this.label.setBounds(b);
		this.label.draw(g, false);
	}
	
	
	/**
	 * Finds the SystemRegion for the specified use case presentation object.
	 */
	public static PresentationObject findSystemOf(PresentationObject p)
	{
		de.selvira.fentaro.e3.Object o;
			
		// The argument must be non-null; unlike `findParentRegion`, there is no null check.
		Iterator i = p.getObject().getE3Properties().iterator();
		while (i.hasNext())
		{
			E3Property e = (E3Property)i.next();
			
			if (("UML20_USE_CASE__SYSTEM".equals(e.getPropertyType().getName("key"))) && ((o = e.getObjectValue()) != null))
			{
				// A matching system with no presentation object in this presentation does not end
				// the search; later properties are still checked, and null is returned if none
				// fits.
				if (("UML20_SYSTEM".equals(o.getObjectType().getName("key"))))
				{
					Iterator j = o.getPresentationObjects().iterator();
					while (j.hasNext())
					{
						PresentationObject pr = (PresentationObject)j.next();
						
						if (p.getPresentation() == pr.getPresentation())
						{
							return pr;
						}
					}
				}
			}
		}
	
		return null;
	}

	
	@Override
	public final int getLayoutType()
	{
		return 3;
	}

	
	/**
	 * <p>Returns whether the given PresentationObject can be represented as 
	 * an SystemRegion.</p>
	 */
	public static boolean isSystem(PresentationObject presentationObject)
	{
		return "UML20_SYSTEM".equals(presentationObject.getPresentationObjectType().getName("key"));
	}

}
