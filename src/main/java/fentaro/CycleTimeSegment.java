/*
 * Computes a time value for a material flow, inventory or safety stock that leads into a process
 * or customer, and draws it as one formatted line above the middle of a time line shape.
 * computeValue must run first: it stores the time line context and the renderer, finds the related
 * process or customer through findRelatedObject, derives the value into result and builds the
 * DataBoxRow drawer. getBounds and accept then use the stored context to place that drawer in the
 * upper half of the context's view bounds. getHeight hands back the computed value itself.
 */
package fentaro;

import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

final class CycleTimeSegment extends PresentationObject2
{
	private FloatRect bounds = new FloatRect();
	private DataBoxRow drawer;
	private TimeLineShape context;
	/**
	 * Computed value; stays null when no related object is found or a needed attribute is missing,
	 * and then no drawer is built and nothing is painted.
	 */
	private Double result = null;
	
	final void computeValue(TimeLineShape root, PresentationObjectRenderer renderer)
	{
		this.context = root;
		this.renderer = renderer;
		
		Model model = null;
		
		PresentationObject process;
		if ((process = findRelatedObject("VSM_OT_PROCESS")) != null)
		{
			model = process.getObject().getModel();
			
			final PresentationObject self = process;
			
			// pick the cycle time from the total, value adding and non value adding times
			Double ct = ProcessTimeBar.getTimeValue(process, "VSM_PT_CT");
	        Double nvaCt = ProcessTimeBar.getTimeValue(self, "VSM_PT_NVA_CT");
	        Double vaCt = ProcessTimeBar.getTimeValue(self, "VSM_PT_VA_CT");
	        Double cycleTime = null;
	        // Case by case: NVA and VA without CT give their sum; CT alone gives CT; CT with just
	        // one of VA or NVA gives the larger of the two; all three give CT; VA alone gives VA;
	        // any other mix, such as NVA alone, leaves cycleTime null.
	        if (ct == null && nvaCt != null && vaCt != null)
	            cycleTime = nvaCt + vaCt;
	        else if (ct != null && nvaCt == null && vaCt == null)
	            cycleTime = ct;
	        else if (ct != null && nvaCt == null)
	            cycleTime = vaCt > ct ? vaCt : ct;
	        else if (ct != null && vaCt == null)
	            cycleTime = nvaCt > ct ? nvaCt : ct;
	        else if (vaCt != null && nvaCt != null)
	            cycleTime = ct;
	        else if (vaCt != null) 
	            cycleTime = vaCt;
	        
	        Double amount;
			// The amount comes from the renderer's own object, the flow or stock, not from the
			// process. Worked example: CT 60 and amount 10 give 600; 2 workers give 300; machine
			// availability 90 percent and operator availability 0.8 give 0.8, so 375; a first pass
			// yield of 75 percent gives 500.
			if (cycleTime != null && (amount = renderer.object.getObject().getFirstDoubleValue("VSM_PT_AMOUNT", "key")) != null)
			{
				result = cycleTime * amount;
			}
			
	        if ((amount = process.getObject().getFirstDoubleValue("VSM_PT_NUMBER_OF_WORKERS", "key")) != null && result != null)
	        {
	        	result /= amount;
	        }
			
	        if ((amount = process.getObject().getFirstDoubleValue("VSM_PT_NUMBER_OF_RESOURCES", "key")) != null && result != null)
	        {
	        	result /= amount;
	        }

	        // the lower of machine and operator availability applies
	        double availability = 1;
	        if ((amount = process.getObject().getFirstDoubleValue("VSM_PT_MA", "key")) != null)
	        {
	        	// Values whose unit is VSM_PERCENT are divided by 100, so 90 becomes 0.9; values
	        	// in any other unit are used as fractions as they are.
	        	if ("VSM_PERCENT".equals(process.getObject().getFirstObjectValueName("VSM_PT_MA", "key")))
	        		amount /= 100;
	        	availability = amount;
	        }
	        if ((amount = process.getObject().getFirstDoubleValue("VSM_PT_OA", "key")) != null)
	        {
	        	if ("VSM_PERCENT".equals(process.getObject().getFirstObjectValueName("VSM_PT_OA", "key")))
	        		amount /= 100;
	        	// When MA is absent this compares against 1, so an OA of 1 or more leaves
	        	// availability at 1.
	        	if (amount < availability)
	        		availability = amount;
	        }
	        if (result != null)
	        {
	        	result /= availability;
	        }

	        if ((amount = process.getObject().getFirstDoubleValue("VSM_PT_FPY", "key")) != null && result != null)
	        {
	        	if ("VSM_PERCENT".equals(process.getObject().getFirstObjectValueName("VSM_PT_FPY", "key")))
	        		amount /= 100;
	        	result /= amount;
	        }
		}
		else if ((process = findRelatedObject("VSM_OT_CUSTOMER")) != null)
		{
			model = process.getObject().getModel();

			// For a customer the cycle time comes from TimeLineShape.computeCycleTime for the time
			// line's object and is only scaled by the amount; workers, resources, availability and
			// yield are not applied.
			final Double cycleTime = TimeLineShape.computeCycleTime(process, root.object);
			
	        Double amount;
			if ((amount = renderer.object.getObject().getFirstDoubleValue("VSM_PT_AMOUNT", "key")) != null && cycleTime != null)
				result = amount * cycleTime;
		}
		
		// model stays null when no process or customer was found; the value is formatted through
		// ProcessTimeBar.formatTime with that model.
		if (result != null && model != null)
		{
			drawer = new DataBoxRow(10);
			
			drawer.addLine(null, ProcessTimeBar.formatTime(model, result), 200);
		}
	}
	
	/**
	 * Returns the related object of the given type: for a material flow its target, for an
	 * inventory or safety stock the drain of its first outgoing connection, which must itself be a
	 * material flow. Any other object type, a missing link or a type mismatch gives null.
	 */
	private PresentationObject findRelatedObject(String objectType)
	{
	    if ("VSM_OT_MATERIAL_FLOW".equals(renderer.object.getObject().getObjectType().getName("key")))
	    {
	    	PresentationObject to;
	    	
	        // The cast requires a material flow's renderer to be a ConnectorRenderer; any other
	        // renderer class throws ClassCastException here.
	        if ((to = ((ConnectorRenderer)renderer).getTargetObject(renderer.object)) == null)
				return null;
	        if (objectType.equals(to.getObject().getObjectType().getName("key")))
				return to;
	    }
	    else if ("VSM_OT_INVENTORY".equals(renderer.object.getObject().getObjectType().getName("key"))
	    		|| "VSM_OT_SAFETY_STOCK".equals(renderer.object.getObject().getObjectType().getName("key")))
	    {
	    	PresentationObject flow;
	    	
	        if ((flow = renderer.object.getFirstConnection("VSM_PT_OUTGOING", "key")) == null)
				return null;
			if (!"VSM_OT_MATERIAL_FLOW".equals(flow.getObject().getObjectType().getName("key")))
				return null;
			
			PresentationObject to;
			
	        if ((to = flow.getFirstConnection("VSM_PT_DRAIN", "key")) == null)
				return null;
	        if (objectType.equals(to.getObject().getObjectType().getName("key")))
				return to;
	    }
	    
		return null;
	}

	@Override
	public final Double getWidth()
	{
		return null;
	}

	@Override
	public final Double getHeight()
	{
		// Returns the computed value, not a drawing height; it is null until computeValue finds
		// one.
		return result;
	}
	
	@Override
	final FloatRect getBounds()
	{
		// A fresh rectangle on each call; the field of the same name is only assigned in accept.
		FloatRect bounds = new FloatRect();
		
		if (renderer instanceof ConnectorRenderer)
		{
			bounds.left = ((ConnectorRenderer)renderer).getStartPoint().x + 1;
			bounds.right = ((ConnectorRenderer)renderer).getEndPoint().x - 1;
			// Long connectors keep only their rightmost 75 units: start x 10 and end x 310 give 11
			// to 309, width 298, which becomes 234 to 309.
			if (bounds.getWidth() > 100)
			{
				bounds.left = bounds.right - 75;
				bounds.right = bounds.left + 75;
			}
		}
		// A ConnectorRenderer2 takes its horizontal extent from its own view bounds instead,
		// replacing any values set above.
		if (renderer instanceof ConnectorRenderer2)
		{
			FloatRect connectionBounds = ((ConnectorRenderer2)renderer).getViewBounds();
			bounds.left = connectionBounds.left;
			bounds.right = connectionBounds.right;
		}
		
		// context is assigned by computeValue, so that call must come before bounds are requested.
		final FloatRect contextBounds = context.getViewBounds();

		bounds.top = contextBounds.top;
		bounds.bottom = contextBounds.centerY();

		return bounds;
	}
	
	@Override
	public final void accept(PaintAdapter painter)
	{
		if (!isVisible()) return;

		bounds = getBounds();
		
		// Narrow bounds are widened to 100 units around their centre, so a width of 60 centred at
		// 200 becomes 150 to 250.
		if (bounds.getWidth() < 100)
		{
			bounds.left = bounds.centerX() - 50;
			bounds.right = bounds.left + 100;
		}
		
		if (drawer != null)
		{
			// The drawer is centred horizontally, with its bottom on bounds.bottom, which is the
			// context's vertical centre.
			drawer.draw(painter, new MutablePoint(bounds.centerX() - drawer.getWidth()/2, bounds.bottom - drawer.getHeight()));
		}
	}
}
