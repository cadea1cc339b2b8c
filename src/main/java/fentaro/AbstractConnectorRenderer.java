/*
 * Holds the fixed property keys and chain navigation that PropertySwapTool works with for
 * flowchart nodes joined by connectors. The key getters, computeModelBounds and computeViewBounds
 * return constant strings. getSourceObject and getTargetObject look up the connector source and
 * drain keys through ConnectorRenderer.findDestination, and getNext and getPrevious reuse those
 * two lookups.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class AbstractConnectorRenderer extends PropertySwapTool
{

	public AbstractConnectorRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final String getForwardKey()
	{
		return "FC_PT_CONNECTOR_INCOMING__INCOMING";
	}

	@Override
	public final String getBackwardKey()
	{
		return "FC_PT_CONNECTOR_OUTGOING__OUTGOING";
	}

	@Override
	public final String getSwapPropertyName()
	{
		return "FC_PT_CONNECTOR__DRAIN";
	}

	@Override
	public final String computeModelBounds()
	{
		return "FC_PT_CONNECTOR__SOURCE";
	}

	@Override
	public final String computeViewBounds()
	{
		return "FC_CONNECTOR";
	}

	@Override
	public final PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		// The lookup runs on the object that is passed in, not on this renderer's own presentation
		// object, so the method can resolve the ends of any object in the chain.
		return ConnectorRenderer.findDestination("FC_PT_CONNECTOR__SOURCE", presentationObject);
	}

	@Override
	public final PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination("FC_PT_CONNECTOR__DRAIN", presentationObject);
	}

	/**
	 * Along the chain, the next object is the connector's source and the previous one its drain.
	 */
	@Override
	public final PresentationObject getNext(PresentationObject presentationObject)
	{
		return getSourceObject(presentationObject);
	}

	@Override
	public final PresentationObject getPrevious(PresentationObject presentationObject)
	{
		return getTargetObject(presentationObject);
	}

	@Override
	public final boolean isLinkable(PresentationObject presentationObject)
	{
		// Start and stop objects are refused as link ends. Any other type is linkable, including
		// one whose key name is null, because "FC_START".equals(null) is false.
		if ("FC_START".equals(presentationObject.getPresentationObjectType().getName("key")))
		{
			return false;
		}
		else if ("FC_STOP".equals(presentationObject.getPresentationObjectType().getName("key")))
		{
			return false;
		}

		return true;
	}
}
