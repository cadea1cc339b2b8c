/*
 * Renders one object attached to a process-chain function, such as a document, risk, IT system or
 * organisational element, as a rounded rectangle with a type-specific colour pair and a 15×15 icon
 * in its top-left corner. The node is not connectable or draggable and reports no relations. When
 * group is set, its position comes from EpkObjectGroup.getItemBounds rather than from the origin.
 * initialize must run before draw, since it stores the typeKey that picks the icon.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Repräsentiert ein Objekt aus einer ereignisgesteuerten Prozesskette.
 * Z.B. ein Dokument, ein IT-System, Person oder eine Information.
 */
public final class EpkObjectNode extends ConnectorRenderer2 {
	/**
	 * Set in initialize from the presentation type key; it stays null until then, so draw paints
	 * no icon before that.
	 */
	private String typeKey;
	/**
	 * Owning group; null means the node lays itself out at the origin.
	 */
	public EpkObjectGroup group;
	
	public EpkObjectNode(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	
	@Override
	public final boolean isConnectable() {
		return false;
	}

	/**
	 * Liefert, ob es sich um ein Objekt im Kontext einer ereignisgesteuerten Prozesskette handelt.
	 */
	private static boolean isSupportedType(PresentationObject object) {
		// Eleven keys qualify; a null object yields the empty string and therefore false.
		String typeKey = getTypeKey(object);
		if(      "EPK_DOCUMENT".equals(typeKey)
			  || "EPK_RISK".equals(typeKey)
			  || "EPK_INFORMATION".equals(typeKey)
			  || "EPK_LOCATION".equals(typeKey)
			  || "EPK_DATABASE".equals(typeKey)
			  || "EPK_PRODUCT".equals(typeKey)
			  || "EPK_IT_SYSTEM".equals(typeKey)
			  || "EPK_ORG_UNIT".equals(typeKey)
			  || "EPK_ORG_ROLE".equals(typeKey)
			  || "EPK_ORG_POSITION".equals(typeKey)
			  || "EPK_ORG_PERSON".equals(typeKey)
		  ) {
			return true;
		}
		return false;
	}
	
	private static String getTypeKey(PresentationObject object) {
		if(object != null) {
			return object.getPresentationObjectType().getName("key");
		}
		return "";
	}
	
	@Override
	public final int getPriority() {
		return 7;
	}
	

    @Override
    public final List<ObjectRelation> getRelations() {
    	// A fresh empty list on every call, so the node contributes no relations.
    	return new ArrayList<ObjectRelation>();
    }

	private EpkObjectGroup getGroup() {
		return group;
	}
	private void setGroup(EpkObjectGroup group) {
		this.group = group;
	}
	
	@Override
	public final void fillViewBounds(FloatRect bounds) {
		EpkObjectGroup g = group;
		if(g==null) {
			// Without a group, the bounds are the node's size placed at 0,0; with one, the group's
			// slot for this node is copied in.
			bounds.setBounds(0, 0, size.width, size.height);
		} else {
			bounds.copyFrom(group.getItemBounds(this));
		}
	}
	
	@Override
	public final void initialize() {
		super.initialize();

		label.setDefaultSize(getKey(), new Size2(100f,50f));
		
		// The node size is read back from the label's default size just set.
		Size2 size = label.getDefaultSize();
		setSize(size);
		
		typeKey = getTypeKey(object);
		
		// DOCUMENT and DATABASE share one colour pair, and LOCATION and the three
		// ORG_UNIT/ROLE/POSITION keys share another. ORG_PERSON and any unknown key fall to the
		// final default pair.
		if("EPK_DOCUMENT".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(189f, 189f, 189f));
			setStrokeColor(ColorConverter.rgbFromSquared(83f, 90f, 83f));

		} else if("EPK_RISK".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(224f, 95f, 87f));
			setStrokeColor(ColorConverter.rgbFromSquared(153f, 64f, 60f));

		} else if("EPK_IT_SYSTEM".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(184f, 209f, 252f));
			setStrokeColor(ColorConverter.rgbFromSquared(95f, 126f, 182f));
			
		} else if("EPK_INFORMATION".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(140f, 224f, 226f));
			setStrokeColor(ColorConverter.rgbFromSquared(43f, 94f, 95f));
			
		} else if("EPK_DATABASE".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(189f, 189f, 189f));
			setStrokeColor(ColorConverter.rgbFromSquared(83f, 90f, 83f));
			
		} else if("EPK_PRODUCT".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(136f, 240f, 46f));
			setStrokeColor(ColorConverter.rgbFromSquared(44f, 92f, 17f));
			
		} else if("EPK_LOCATION".equals(typeKey) || "EPK_ORG_UNIT".equals(typeKey) || "EPK_ORG_ROLE".equals(typeKey) || "EPK_ORG_POSITION".equals(typeKey)) {
			setFillColor(ColorConverter.rgbFromSquared(255f, 247f, 52f));
			setStrokeColor(ColorConverter.rgbFromSquared(197f, 157f, 35f));

		} else {
			setFillColor(ColorConverter.rgbFromSquared(184f, 209f, 252f));
			setStrokeColor(ColorConverter.rgbFromSquared(108f, 142f, 204f));
		}
		
		// The label colour is derived from the fill, so it must follow the fill assignment above.
		int strokeColor = ColorConverter.contrastColor(fillColor);
		label.setColor(strokeColor);

		setAutoSize(true);
	}
	
	@Override
	public final VectorPath getShape() {
		return ShapeFactory.roundedRect(getViewBounds(), 5f);
	}

	@Override
	public final void draw(PaintAdapter graphics, boolean selected) {
		super.draw(graphics, selected);
		FloatRect bounds = getViewBounds();
		// The icon sits 1 unit inside the top-left corner; RISK and DATABASE are nudged 1 more
		// unit right.
		MutablePoint offset = new MutablePoint(bounds.left + 1f, bounds.top + 1f);
		Size2 iconSize = new Size2(15f, 15f);
		
		// Ten keys draw an icon; ORG_PERSON and any other key draw none.
		if("EPK_DOCUMENT".equals(typeKey)) {
			PencilShape.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_RISK".equals(typeKey)) {
			offset.translate(1f, 0f);
			CrossShapeFactory.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_IT_SYSTEM".equals(typeKey)) {
			BoxWithDoor.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_INFORMATION".equals(typeKey)) {
			IIcon.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_LOCATION".equals(typeKey)) {
			FactoryIcon.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_DATABASE".equals(typeKey)) {
			offset.translate(1f, 0f);
			CylinderIcon.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_PRODUCT".equals(typeKey)) {
			CubeIcon.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_ORG_UNIT".equals(typeKey)) {
			BirdShape.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_ORG_ROLE".equals(typeKey)) {
			PersonShape.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
			
		} else if("EPK_ORG_POSITION".equals(typeKey)) {
			DeskIcon.getInstance().drawIcon(graphics, offset, iconSize, false, new Matrix(), getBrush());
		}
	}

	@Override
	public final boolean isDraggable() {
		return false;
	}
}
