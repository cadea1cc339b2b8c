/*
 * Supplies PropertySwapTool with the keys for a node's edges: NE_NODE__INCOMING as the forward
 * key, NE_NODE__OUTGOING as the backward key, and NE_EDGE__DRAIN as the swapped property.
 * NE_EDGE__SOURCE and NE_EDGE are returned as the two remaining key strings. Source and target
 * follow the same links as EdgeRenderer, and every presentation counts as linkable.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ElementSpec extends PropertySwapTool
{
	public ElementSpec(final Node2 node, final PresentationObject presentation)
	{
		super(node, presentation);
	}
	
	@Override
	public final String getForwardKey()
	{
		return "NE_NODE__INCOMING";
	}

	@Override
	public final String getBackwardKey()
	{
		return "NE_NODE__OUTGOING";
	}

	@Override
	public final String getSwapPropertyName()
	{
		return "NE_EDGE__DRAIN";
	}

	@Override
	public final String computeModelBounds()
	{
		return "NE_EDGE__SOURCE";
	}

	@Override
	public final String computeViewBounds()
	{
		return "NE_EDGE";
	}

	@Override
	public final PresentationObject getSourceObject(final PresentationObject presentation)
	{
		return ConnectorRenderer.findDestination("NE_EDGE__SOURCE", presentation);
	}
	
	@Override
	public final PresentationObject getTargetObject(final PresentationObject presentation)
	{
		return ConnectorRenderer.findDestination("NE_EDGE__DRAIN", presentation);
	}

	/**
	 * Along the chain, the next object is the edge's source and the previous one its drain.
	 */
	@Override
	public final PresentationObject getNext(final PresentationObject presentation)
	{
		return getSourceObject(presentation);
	}

	/**
	 * Previous is the drain, the opposite end from getNext.
	 */
	@Override
	public final PresentationObject getPrevious(final PresentationObject presentation)
	{
		return getTargetObject(presentation);
	}

	@Override
	public final boolean isLinkable(final PresentationObject presentation)
	{
		return true;
	}
}
