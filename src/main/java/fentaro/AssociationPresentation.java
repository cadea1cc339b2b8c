/*
 * An association connector is set up in initialize. The base setup runs first, then configure,
 * whose style values subclasses may replace, and then the stroke width and handles are applied.
 * The source and drain ends are found by looking up the association's end types on the
 * presentation object.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML association: a plain line between its source and drain. configure sets the style;
 * subclasses add to it.
 */
public class AssociationPresentation extends ConnectorRenderer
{
	public AssociationPresentation(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}

	@Override
	public final void initialize()
	{
		// configure runs after the base setup, so its settings overwrite what the base left.
		// setStrokeWidth comes after configure, so a lineWidth that configure changes is the one
		// applied.
		super.initialize();
		configure();
		setStrokeWidth(this.lineWidth);
		createHandles();
	}

	public void configure()
	{
		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		// Subclasses overriding configure should call it, or set these values themselves, to keep
		// the line and corner settings.
		this.cornerRadius = 3;
	}

	@Override
	public PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		// The string names the end type looked up for the source; the drain uses its own key
		// below.
		return ConnectorRenderer.findDestination("UML20_PT_ASSOCIATION__SOURCE", presentationObject);
	}

	@Override
	public PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination("UML20_PT_ASSOCIATION__DRAIN", presentationObject);
	}

	public static boolean isAssociation(PresentationObject presentationObject)
	{
		// Calling equals on the literal means a null type name gives false instead of throwing.
		return "UML20_ASSOCIATION".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
