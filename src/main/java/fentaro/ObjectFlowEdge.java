/*
 * Renders an object flow edge between two nodes. `initialize` registers the edge type in the
 * graph's property store and sets an open square start marker and an arrow end marker. The label
 * shows the flow condition, and both end texts name the flowing object and its class. Source and
 * target come from the sender and receiver properties through `findDestination`.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.StringProperty;

import java.util.Iterator;

/**
 * The ObjectFlowEdge class represents an ObjectFlow in the model.
 */
public class ObjectFlowEdge extends ConnectorRenderer
{
	/**
	 * Constructor.
	 */
	public ObjectFlowEdge(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}


	@Override
	public final void initialize()
	{
		super.initialize();

		// Graph registration and the first handle creation happen only for an attached connection.
		if (this.connection != null )
		{
			PropertyStore layout = (PropertyStore)this.connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
			layout.put(this.connection, 4);

			createHandles();
		}

		this.width = 50.f;
		
		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		this.cornerRadius = 3;
		
		// linestyle
		ArrowMarker m = new ArrowMarker();
		m.setHeight(this.markerSize);
		m.setFillColor(-1);
		this.endDecoration = m;
		
		SquareMarker square = new SquareMarker();
		square.setHeight(this.markerSize);
		square.setFillColor(-1);
		this.startDecoration = square;
		
		this.lineStyle = new HandleType(2);
		
		
		// This call comes after `lineStyle` is replaced, so the handles see the new style whether
		// or not a connection exists.
		createHandles();
		
		// connection labels
		if (this.sourceLabel != null)
		{
			this.sourceLabel.setTextColor(0xFF000000);
			this.sourceLabel.outlineColor = 0xFFFFFFFF;
		}
	}


	/**
	 * Returns the flow condition in brackets, or the default label text.
	 */
	@Override
	public final String getLabelText()
	{
		if (this.presentationObject == null)
		{
			return "";
		}
		
		// The loop does not stop at a match, so when several condition properties exist, the last
		// one wins.
		String condition = null;
		Iterator i = this.presentationObject.getObject().getStringProperties().iterator();
		while (i.hasNext())
		{
			StringProperty property = (StringProperty)i.next();
			
			if (property.getPropertyType().getName("key").equals("UML20_PT_OBJECT_FLOW__CONDITION"))
			{
				condition = property.getValue();
			}
		}
		
		// A condition such as "x > 0" yields "[x > 0]"; a null or empty condition falls back to
		// the inherited label.
		if ((condition != null) && (condition.length() > 0))
		{
			return "[" + condition + "]";
		}
		else
		{
			return super.getLabelText();
		}
	}
	
	
	/**
	 * Returns the name of the flowing object, followed by its class if known.
	 */
	@Override
	public final String getStartText()
	{
		if (this.presentationObject == null)
		{
			return "";
		}
		
		de.selvira.fentaro.e3.Object object;
		String t = "";
		
		// The first object with a non-empty name is returned; for an object "order" whose class is
		// "Order" the text is "order:Order". Objects with empty names are skipped. If none
		// qualifies the result is null, whereas a missing presentation object yields "".
		Iterator i = this.presentationObject.getObject().getProperties("UML20_PT_OBJECT_FLOW__OBJECT", "key").iterator();
		while (i.hasNext())
		{
			ObjectProperty p = (ObjectProperty)i.next();
			
			if ((p instanceof E3Property) && ((object = ((E3Property)p).getObjectValue()) != null))
			{
				String className = "";
				// When several class properties have non-empty names, the last one read is kept.
				Iterator i2 = object.getProperties("UML20_PT_OBJECT__CLASS", "key").iterator();
				while (i2.hasNext())
				{
					ObjectProperty p2 = (ObjectProperty)i2.next();
					
					if (p2 instanceof E3Property)
					{
						de.selvira.fentaro.e3.Object classObject;
						if (((classObject = ((E3Property)p2).getObjectValue()) != null) && (classObject.getName().length() > 0))
						{
							className = classObject.getName();
						}
					}
				}
				
				if (object.getName().length() > 0)
				{
					t = object.getName();
					
					if (className.length() > 0)
					{
						t += ":" + className;
					}
					
					return t;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public final String getEndText()
	{
		// Both ends of the edge show the same object text.
		return getStartText();
	}


	@Override
	public final PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_OBJECT_FLOW__SENDER", presentationObject);
	}


	@Override
	public final PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_OBJECT_FLOW__RECEIVER", presentationObject);
	}


	/**
	 * <p>Returns whether the given presentation object is an ObjectFlow.</p>
	 */
	public static boolean isObjectFlow(PresentationObject presentationObject)
	{																			
		return "UML20_OBJECT_FLOW".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
	
	
	@Override
	public final int getLayoutType()
	{
		// Same layout type value that `initialize` stores in the graph.
		return 4;
	}
}
