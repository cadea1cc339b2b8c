/*
 * Persists the placement of a model Object inside a Presentation: its geometry as a bounds string,
 * sort indexes, and optional style overrides. Relation setters keep the Object, Presentation and
 * PresentationObjectType lists in step. Geometry is parsed lazily from bounds into a transient
 * point list, and saveBounds writes it back. Each getDerived* method falls back to the type's
 * style when its own value is null. merge re-points the object and moves its properties, and
 * deleteCascade soft-deletes it and cascades to unused model objects and to its presentation
 * properties.
 */
package de.selvira.fentaro.e3;

import fentaro.MutablePoint;
import fentaro.ObjectProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "PRESENTATION_OBJECT", indexes = {
		@Index(columnList = "deleted"),
	})
public class PresentationObject extends ManagedObject  {

	@Id
	@Basic(optional = false)
	@GeneratedValue(strategy = javax.persistence.GenerationType.IDENTITY)
	@Column(unique = true, nullable = false)
	private Long id;

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Basic
	private Boolean deleted;

	// Stored as "{x,y};{x,y};...", which getPoints parses and saveBounds writes.
	@Basic
	@Column(length=32672)
    private String bounds;

	// Presentation.sort overwrites these indexes with sorted positions when asked to renumber.
	@Basic
    private Integer horizontalIndex;

	@Basic
    private Integer verticalIndex;

	public String getBounds() {
		return bounds;
	}

	public void setBounds(String bounds) {
		this.bounds = bounds;
	}

	public Integer getHorizontalIndex() {
		return horizontalIndex;
	}

	public void setHorizontalIndex(Integer horizontalIndex) {
		this.horizontalIndex = horizontalIndex;
	}

	public Integer getVerticalIndex() {
		return verticalIndex;
	}

	public void setVerticalIndex(Integer verticalIndex) {
		this.verticalIndex = verticalIndex;
	}

	@ManyToOne
	private Object object;
	
	public Object getObject() {
		return object;
	}

	// Unregisters from the old object and registers with the new one; null just detaches. Nothing
	// is persisted here.
	public void setObject(Object object) {
		if (this.object != null)
			this.object.remove(this);
		
		this.object = object;
		
		if (this.object != null)
			this.object.add(this);
	}

	@ManyToOne
	private Presentation presentation;
	
	public Presentation getPresentation() {
		return presentation;
	}

	public void setPresentation(Presentation presentation) {
		if (this.presentation != null)
			this.presentation.remove(this);
		
		this.presentation = presentation;
		
		if (this.presentation != null)
			this.presentation.add(this);
	}

	@ManyToOne
	private PresentationObjectType presentationObjectType;
	
	public PresentationObjectType getPresentationObjectType() {
		return presentationObjectType;
	}

	public void setPresentationObjectType(PresentationObjectType presentationObjectType) {
		if (this.presentationObjectType != null)
			this.presentationObjectType.remove(this);
		
		this.presentationObjectType = presentationObjectType;
		
		if (this.presentationObjectType != null)
			this.presentationObjectType.add(this);
	}

	@OneToMany(mappedBy = "presentationObject")
	private List<PresentationProperty> presentationProperties = new ArrayList<>();
	
	public List<PresentationProperty> getPresentationProperties() {
		return presentationProperties.stream().filter(e -> {
			if (!e.isDeleted()) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
	}

	// Not persisted; changes reach the database only after saveBounds and an update.
	@Transient
	private List<MutablePoint> points;
	
	// Parses the bounds string "{x,y};{x,y};..." lazily into points
	public List<MutablePoint> getPoints() {
		String bounds = getBounds();
		// Parses only once: after that the cached list is returned even if the bounds change. For
		// example, "{1.5,2};{3,4}" yields points (1.5,2) and (3,4). A segment with fewer than two
		// parts, or with an unparsable number, is skipped silently. Null or empty bounds leave the
		// result null rather than an empty list.
		if (points == null && bounds != null && bounds.length() > 0) {
			points = new ArrayList<>();
			for (String p : bounds.split(";")) {
				String[] xy = p.replace("{", "").replace("}", "").split(",");
				if (xy.length > 1) {
					try {
						points.add(new MutablePoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return points;
	}

	// Replaces the cache only; bounds stay unchanged until saveBounds is called.
	public void setPoints(List<MutablePoint> points) {
		this.points = points;
	}
	
	// Null or empty points clear the bounds. Otherwise each point becomes "{x,y}" joined by ";",
	// which is the format getPoints reads. Nothing is persisted here.
	public void saveBounds() {
		if (points == null || points.size() == 0) {
			setBounds(null);
			return;
		}
		String result = "";
		for (MutablePoint p : points) {
			if (result.length() > 0) {
				result += ";";
			}
			result += "{" + p.x + "," + p.y + "}";
		}
		setBounds(result);
	}

	// Shares the presentationProperties and points list references with the source instead of
	// copying them.
	public PresentationObject(PresentationObject presentationObject) {
		id = presentationObject.id;
		deleted = presentationObject.deleted;
		bounds = presentationObject.bounds;
		horizontalIndex = presentationObject.horizontalIndex;
		verticalIndex = presentationObject.verticalIndex;
		object = presentationObject.object;
		presentation = presentationObject.presentation;
		presentationObjectType = presentationObject.presentationObjectType;
		presentationProperties = presentationObject.presentationProperties;
		points = presentationObject.points;
		fill = presentationObject.fill;
		stroke = presentationObject.stroke;
		strokeWidth = presentationObject.strokeWidth;
		gradient = presentationObject.gradient;
		glossy = presentationObject.glossy;
	}

	public PresentationObject() { }

	// Requires a presentation whose view is set. Creates and persists a new model Object using the
	// type's object type and the view's root model, then links the new presentation object to it.
	public static PresentationObject create(Presentation presentation, PresentationObjectType presentationObjectType) {
		Object object = new Object();
		object.setObjectType(presentationObjectType.getObjectType());
		object.setModel(presentation.getView().getRootModel());
		object.update();
		
		PresentationObject presentationObject = new PresentationObject();
		presentationObject.setPresentation(presentation);
		presentationObject.setPresentationObjectType(presentationObjectType);
		presentationObject.setObject(object);
		presentationObject.update();
		return presentationObject;
	}

	// Does nothing when the target is already the current object. Otherwise it re-points this
	// presentation object first. Then each source property moves to the target only while the
	// target holds fewer than the property type's maximum. The source's remaining presentation
	// objects are merged recursively. Only when none remain are its referencing properties
	// redirected and the source deleted.
	public void merge(Object targetObject) {
		Object sourceObject = getObject();
		if (sourceObject == targetObject) {
			return;
		}
		this.setObject(targetObject);
		update();
		for (ObjectProperty objectProperty : new ArrayList<>(sourceObject.getProperties())) {
			// For example, with a maximum of 1 and one property of that type already on the
			// target, this property stays on the source.
			if (targetObject.getProperties(objectProperty.getPropertyType()).size() < objectProperty.getPropertyType().getMax()) {
				objectProperty.setObject(targetObject);
				objectProperty.update();
			}
		}
		if (sourceObject.getPresentationObjects().size() > 0) {
			for (PresentationObject presentationObject : new ArrayList<>(sourceObject.getPresentationObjects())) {
				presentationObject.merge(targetObject);
			}
		} else {
			for (E3Property e3Property : new ArrayList<>(sourceObject.getReferencingProperties())) {
				e3Property.setObjectValue(targetObject);
				e3Property.update();
			}
			sourceObject.deleteCascade();
		}
	}

	// Collects the destination presentation objects of non-deleted presentation properties whose
	// property type name, in the given language, equals propertyTypeName. Null destinations are
	// skipped, and a null name throws.
	public List<PresentationObject> getConnections(String propertyTypeName, String language) {
		List<PresentationObject> result = new ArrayList<>();
		for (PresentationProperty presentationProperty : getPresentationProperties()) {
			if (propertyTypeName.equals(presentationProperty.getE3Property().getPropertyType().getName(language))) {
				PresentationProperty dest = presentationProperty.getDestination();
				if (dest != null) {
					result.add(dest.getPresentationObject());
				}
			}
		}
		return result;
	}

	// Maps each model object that references this one's object onto its presentation objects
	// within this same presentation.
	public List<PresentationObject> getReferencingPresentationObjects(String typeName, String language) {
		List<PresentationObject> result = new ArrayList<>();
		for (Object object : this.getObject().getReferencingObjects(typeName, language)) {
			result.addAll(getPresentation().getPresentationObjects(object));
		}
		return result;
	}

	// Same matching as getConnections but returns the first destination found, or null.
	public PresentationObject getFirstConnection(String propertyTypeName, String language) {
		for (PresentationProperty presentationProperty : getPresentationProperties()) {
			if (propertyTypeName.equals(presentationProperty.getE3Property().getPropertyType().getName(language))) {
				PresentationProperty dest = presentationProperty.getDestination();
				if (dest != null) {
					return dest.getPresentationObject();
				}
			}
		}
		
		return null;
	}

	public void remove(PresentationProperty presentationProperty) {
		presentationProperties.remove(presentationProperty);
	}

	public void add(PresentationProperty presentationProperty) {
		presentationProperties.add(presentationProperty);
	}

	// Detaches from the type, the presentation and the object before the superclass deletion.
	@Override
	public void delete() {
		if (this.getPresentationObjectType() != null)
			this.getPresentationObjectType().remove(this);
		
		if (this.getPresentation() != null)
			this.getPresentation().remove(this);
		
		if (this.getObject() != null)
			this.getObject().remove(this);

		super.delete();
	}
	
	// The early return makes repeated calls no-ops. The flag is set before the model object's list
	// is checked, and the model object is cascaded only when that list is empty.
	public void deleteCascade() {
		if (isDeleted()) {
			return;
		}
		setDeleted(true);

		
		Object modelObject = getObject();
		if (modelObject != null && modelObject.getPresentationObjects().size() == 0) {
			modelObject.deleteCascade();
		}

		new ArrayList<>(getPresentationProperties())
		.forEach(PresentationProperty::deleteCascade);
	}

	/**
	 * 
	 * Callbacks
	 * 
	 */

	@Override
	@PostPersist
	protected void onPostPersist() {
		super.onPostPersist();
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	@Override
	@PostRemove
	protected void onPostRemove() {
		super.onPostRemove();
	}

	@Override
	@PostLoad
	protected void onPostLoad() {
		super.onPostLoad();
	}
	
	@Override
	public boolean isDeleted() {
		if (deleted == null) {
			return false;
		}
		return deleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		if (this.deleted != null && this.deleted == deleted) {
			return;
		}
		this.deleted = deleted;
		update();
	}

	// Relations go through the setters so that owner lists update. The points list is shared by
	// reference, not copied.
	@Override
	public void copyFrom(ManagedObject managedObject) {
		this.deleted = ((PresentationObject)managedObject).deleted;
		this.bounds = ((PresentationObject)managedObject).bounds;
		this.horizontalIndex = ((PresentationObject)managedObject).horizontalIndex;
		this.verticalIndex = ((PresentationObject)managedObject).verticalIndex;
		setObject(((PresentationObject)managedObject).object);
		setPresentation(((PresentationObject)managedObject).presentation);
		setPresentationObjectType(((PresentationObject)managedObject).presentationObjectType);
		this.points = ((PresentationObject)managedObject).points;
		this.fill = ((PresentationObject)managedObject).fill;
		this.stroke = ((PresentationObject)managedObject).stroke;
		this.strokeWidth = ((PresentationObject)managedObject).strokeWidth;
		this.gradient = ((PresentationObject)managedObject).gradient;
		this.glossy = ((PresentationObject)managedObject).glossy;
	}

	// A null style value means the type's value applies; see the getDerived* methods.
	@Basic
	private Integer fill;
	
	@Basic
	private Integer stroke;
	
	@Basic
	private Boolean gradient;
	
	@Basic
	private Boolean glossy;

	public Integer getFill() {
		return fill;
	}

	// Unlike the geometry and index setters, the style setters persist immediately with update.
	public void setFill(Integer fill) {
		this.fill = fill;
		update();
	}

	public Integer getStroke() {
		return stroke;
	}

	public void setStroke(Integer stroke) {
		this.stroke = stroke;
		update();
	}

	public Boolean getGradient() {
		return gradient;
	}

	public void setGradient(Boolean gradient) {
		this.gradient = gradient;
		update();
	}

	public Boolean getGlossy() {
		return glossy;
	}

	public void setGlossy(Boolean glossy) {
		this.glossy = glossy;
		update();
	}

	@Basic
	private Integer strokeWidth;
	
	public Integer getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(Integer strokeWidth) {
		this.strokeWidth = strokeWidth;
		update();
	}

	// For example, a null own value with a type value of true returns true; a set own value always
	// wins. A null own value requires a non-null type.
	public Boolean getDerivedGlossy() {
		if (getGlossy() == null) {
			return getPresentationObjectType().getGlossy();
		}
		return getGlossy();
	}

	public Boolean getDerivedGradient() {
		if (getGradient() == null) {
			return getPresentationObjectType().getGradient();
		}
		return getGradient();
	}

	public Integer getDerivedFill() {
		if (getFill() == null) {
			return getPresentationObjectType().getFill();
		}
		return getFill();
	}

	public Integer getDerivedStroke() {
		if (getStroke() == null) {
			return getPresentationObjectType().getStroke();
		}
		return getStroke();
	}

	public Integer getDerivedStrokeWidth() {
		if (getStrokeWidth() == null) {
			return getPresentationObjectType().getStrokeWidth();
		}
		return getStrokeWidth();
	}

}
