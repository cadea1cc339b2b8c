/*
 * Renders a region as a rounded group node whose label shows the execution kind in guillemets.
 * `findParentRegion` links any object to a region presentation object in the same presentation.
 * `findChildRegions` inverts that link by scanning every object of the presentation, and
 * `listChildren` maps the matches to renderers for layout. The label is inset 3 units and redrawn
 * on each paint.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Region3 class represents a region in the model.
 */
public class Region3 extends ChildListNode
{
	/**
	 * Constructor.
	 */
	public Region3(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}
	
	/**
	 * A null region gives an empty list; otherwise each object in the presentation costs one
	 * `findParentRegion` call, so the scan grows with presentation size.
	 */
	private static List<PresentationObject> findChildRegions(PresentationObject r)
	{
		List<PresentationObject> result = new ArrayList<PresentationObject>();
		
		if (r == null)
		{
			return result;
		}
		
		Iterator<PresentationObject> i = r.getPresentation().getPresentationObjects().iterator();
		while (i.hasNext())
		{
			PresentationObject obj = i.next();
			
			// Reference equality: a child must resolve to this exact presentation object.
			if (Region3.findParentRegion(obj) == r)
			{
				result.add(obj);
			}
		}
			
		return result;
	}

	/**
	 * Only renderers that are `ConnectorRenderer2` are kept; null or other renderer kinds are
	 * dropped by the instanceof test.
	 */
	@Override
	public final List<ConnectorRenderer2> listChildren(Layouter2 layouter)
	{
		List<ConnectorRenderer2> result = new ArrayList<>();
		
		Iterator<PresentationObject> i = findChildRegions(this.presentationObject).iterator();
		while (i.hasNext())
		{
			PresentationObject region = i.next();
			PresentationObjectRenderer renderer = layouter.getRenderer(region);
			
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
		
			
			this.applyNamedValue(13, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			this.applyValue(new Insets2(30, 20, 20, 20), GroupNodeKeys.GROUP_NODE_INSETS_KEY);

		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		
		this.label.setFontSize(10);
		this.label.setHorizontalAlignment(HorizontalAlignment.RIGHT);
		this.label.setVerticalPlacement(VerticalPlacement.BELOW);
		
		this.label.setText(getLabelText());
		
		// Bounds are taken before `setSize` below, but `draw` resets them on every paint.
		this.label.setBounds(getViewBounds());
		
		setSize(new Size2(100.0f, 50.0f));
	}


	/**
	 * Returns the execution kind of the region in guillemets, or an empty string.
	 */
	@Override
	public final String getLabelText()
	{
		if (this.presentationObject == null)
		{
			return "";
		}
		
		de.selvira.fentaro.e3.Object modifier;
		// Uses the English name; an execution kind named "concurrent" becomes "<<concurrent>>",
		// and a missing or empty name gives "".
		if (((modifier = this.presentationObject.getObject().getFirstObjectValue("UML20_PT_REGION__EXECUTION", "key")) != null) && (modifier.getName("en").length() > 0))
		{
			return "<<" + modifier.getName("en") + ">>";
		}
		else
		{
			return "";
		}
	}
	
	
	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.roundedRect(getViewBounds(), 5.0f);
	}
	
	
	@Override
	public final Brush getOutlineBrush()
	{
		Brush b = super.getOutlineBrush();
		// The arguments evaluate to 4, 2 and 0.
		b.setGradient2(10.0f - 6.0f, 8.0f - 6.0f, 0.0f);
		
		return b;
	}


	@Override
	public final void draw(PaintAdapter g, boolean showHider)
	{
		paintWithLabel(g, showHider);
		
		FloatRect b = getViewBounds();
		// The label sits 3 units inside each edge of the region.
		b.inset(3, 3);
		this.label.setBounds(b);
		this.label.draw(g, false);
	}


	/**
	 * <p>Finds the ParentRegion for the specified child region.</p>
	 */
	public static PresentationObject findParentRegion(PresentationObject r)
	{
		de.selvira.fentaro.e3.Object o;
		if (r == null)
		{
			return null;
		}
			
		// Unlike `findPartitionOf`, any property type qualifies; the first value that is a
		// `UML20_REGION` object with a presentation object in the same presentation wins. Null
		// input gives null.
		Iterator i = r.getObject().getE3Properties().iterator();
		while (i.hasNext())
		{
			E3Property e = (E3Property)i.next();
			
			if (((o = e.getObjectValue()) != null) && ("UML20_REGION".equals(o.getObjectType().getName("key"))))
			{
				Iterator j = o.getPresentationObjects().iterator();
				while (j.hasNext())
				{
					PresentationObject pr = (PresentationObject)j.next();
					if (r.getPresentation() == pr.getPresentation())
					{
						return pr;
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
	 * a region.</p>
	 */
	public static boolean isRegion(PresentationObject presentationObject)
	{
		return "UML20_REGION".equals(presentationObject.getPresentationObjectType().getName("key"));
	}

	@Override
	public final void handleNodeEvent(VsmContainerBase container)
	{
		// Keeps the partition link property in step with the container the node was moved into.
		syncNodeProperty(container, "UML20_PARTITION", "UML20_PT_PARTITION_OBJECT__PARTITION");
	}
}
