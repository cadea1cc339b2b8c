/*
 * Stores a presentation-level view of an object type. Each instance links one PresentationType to
 * one ObjectType, holds its own drawing attributes, and owns lists of presentation property types,
 * presentation objects and localized texts. The relationship setters keep both sides in step by
 * removing this instance from the old parent's collection and adding it to the new one. The list
 * getters return fresh lists that skip soft-deleted entries. Deletion is a soft flag saved through
 * update(): deleteCascade marks children before the instance itself, and merge moves presentation
 * objects and property types into a matching type of another presentation type.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedBaseObject;
import fentaro.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

/**
 * Rows are never removed by the cascade methods here, only flagged, so the deleted column is
 * indexed for filtering on that flag.
 */
@Entity
@Table(name = "PRESENTATION_OBJECT_TYPE", 
	indexes = { @Index(columnList = "deleted") 
})
public class PresentationObjectType extends LocalizedBaseObject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	// isDeleted reads null as not deleted; the value stays null until setDeleted or copyFrom
	// assigns one.
	@Basic
	private Boolean deleted;
	
	@ManyToOne
	private PresentationType presentationType;
	
	@ManyToOne
	private ObjectType objectType;
	
	// The raw mapped collections still hold soft-deleted entries; the public getters filter them,
	// while the add/remove helpers edit these lists directly.
	@OneToMany(mappedBy = "localizable")
	private List<LocalizedPresentationObjectType> localized = new ArrayList<>();
	
	@OneToMany(mappedBy = "presentationObjectType")
	private List<PresentationPropertyType> presentationPropertyTypes = new ArrayList<>();

	@OneToMany(mappedBy = "presentationObjectType")
	private List<PresentationObject> presentationObjects = new ArrayList<>();
	
	// Drawing attributes; each of their setters saves at once through update().
	@Basic
	private Integer fill;

	@Basic
	private Integer stroke;

	@Basic
	private Boolean gradient;
	
	@Basic
	private Boolean glossy;
	
	@Basic
	private Integer strokeWidth;
	
	/**
	 * Default Constructor
	 */
	public PresentationObjectType() {
		return;
	}

	/**
	 * Copy Constructor
	 * 
	 * @param presentationObjectType source item
	 */
	public PresentationObjectType(PresentationObjectType presentationObjectType) {
		// The three collections are assigned by reference, so the copy and the source share the
		// same list instances.
		this.id = presentationObjectType.id;
		this.deleted = presentationObjectType.deleted;
		this.presentationType = presentationObjectType.presentationType;
		this.objectType = presentationObjectType.objectType;
        this.localized = presentationObjectType.localized;
        this.presentationPropertyTypes = presentationObjectType.presentationPropertyTypes;
        this.presentationObjects = presentationObjectType.presentationObjects;
		this.fill = presentationObjectType.fill;
		this.stroke = presentationObjectType.stroke;
        this.strokeWidth = presentationObjectType.strokeWidth;
        this.gradient = presentationObjectType.gradient;
        this.glossy = presentationObjectType.glossy;
		return;
	}
	
	@Override
	public void copyFrom(ManagedObject other) {
		// Copies only the scalar values and the two parent links; the id and the child lists stay
		// as they are. The parent links go through the setters so that this instance moves between
		// parent collections, and the casts throw ClassCastException if other is a different type.
		this.deleted = ((PresentationObjectType) other).deleted;
		this.setPresentationType(((PresentationObjectType) other).presentationType);
		this.setObjectType(((PresentationObjectType) other).objectType);
		this.fill = ((PresentationObjectType) other).fill;
		this.stroke = ((PresentationObjectType) other).stroke;
		this.strokeWidth = ((PresentationObjectType) other).strokeWidth;
		this.gradient = ((PresentationObjectType) other).gradient;
		this.glossy = ((PresentationObjectType) other).glossy;
	}
	
	@Override
	@PostPersist
	protected void onPostPersist() {
		super.onPostPersist();
	}
	
	@Override
	@PostLoad
	protected void onPostLoad() {
		super.onPostLoad();
	}
	
	@Override
	@PostRemove
	protected void onPostRemove() {
		super.onPostRemove();
	}
	
	/**
	 * Getter for id.
	 * 
     * @return id
	 */
    public Long getId() {
    	return this.id;
    }
    
    /**
	 * Setter for id.
	 * 
	 * @param id value to set
	 */
    public void setId(Long id) {
    	this.id = id;
    }
    
	public PresentationType getPresentationType() {
		return presentationType;
	}

	public void setPresentationType(PresentationType presentationType) {
		// Leave the old presentation type's collection before reassigning, then join the new one;
		// passing null only detaches.
		if(this.presentationType != null)
			this.presentationType.remove(this);
		this.presentationType = presentationType;
		if(this.presentationType != null)
			this.presentationType.add(this);
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		if(this.objectType != null)
			this.objectType.remove(this);
		this.objectType = objectType;
		if(this.objectType != null)
			this.objectType.add(this);
	}

	@Override
	public List<LocalizedPresentationObjectType> getLocalized() {
		// Builds a new list on each call, so changing the result does not touch the mapped
		// collection; soft-deleted localized entries are left out.
		return localized.stream().filter(l -> !l.isDeleted()).collect(Collectors.toList());
	}
	
	public List<PresentationPropertyType> getPresentationPropertyTypes() {
		return presentationPropertyTypes.stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
	}
	
	public List<PresentationObject> getPresentationObjects() {
		return presentationObjects.stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
	}

	
	@Override
	public LocalizedText createLocalized(String language) {
		// The language argument is not read; the new entry is linked through setLocalizable and
		// saved before it is returned.
		LocalizedPresentationObjectType pot = new LocalizedPresentationObjectType();
		pot.setLocalizable(this);
		pot.update();
		return pot;
	}

	/**
	 * Returns the presentation property types whose property type has a succeeding type.
	 */
	public List<PresentationPropertyType> getSucceedingPresentationPropertyTypes() {
		// Expects every live entry to have a property type; entries keep their list order and are
		// included when that property type has a succeeding type set.
		List<PresentationPropertyType> presentationPropertyTypes = new ArrayList<>();
		for(PresentationPropertyType presentationPropertyType: this.getPresentationPropertyTypes()) {
			if(presentationPropertyType.getPropertyType().getSucceeding() != null)
				presentationPropertyTypes.add(presentationPropertyType);
		}
		return presentationPropertyTypes;
	}
	
	/**
	 * Pobierz wszystkie presentation property types danego propery type (wielojęzyczność).
	 */
	public List<PresentationPropertyType> getPresentationPropertyTypes(PropertyType type) {
		List<PresentationPropertyType> presentationPropertyTypes = new ArrayList<>();
		// A null type, or one the object type does not have, yields an empty list, and an object
		// type must be set whenever type is non-null. An entry matches by holding the same
		// PropertyType instance or by sharing its "key" name, and when type has no "key" name,
		// entries without one match too. Example: for a type keyed "width", an entry keyed "width"
		// is included even if it points to another PropertyType.
		if(type != null && this.getObjectType().hasPropertyType(type)) {
			String name = type.getName("key");
			for(PresentationPropertyType presentationPropertyType: this.getPresentationPropertyTypes()) {
				if(presentationPropertyType.getPropertyType() == type) {
					presentationPropertyTypes.add(presentationPropertyType);
				} else {
					String n;
					if((n = presentationPropertyType.getName("key")) != null) {
						if(n.equals(name)) presentationPropertyTypes.add(presentationPropertyType);						
					} else if(name == null) {
						presentationPropertyTypes.add(presentationPropertyType);
					}
				}
			}			
		}
		return presentationPropertyTypes;
	}

	/**
	 * Zwraca presentation property type. Jeśli nie istnieje to zwracamy null
	 */
	public PresentationPropertyType getPresentationPropertyType(String name, String nameKey) {
		// A null nameKey falls back to the session language, and name must not be null because
		// equals is called on it; the first live entry in list order whose name in that language
		// equals name is returned.
		if(nameKey == null) nameKey = DatabaseSession.getInstance().getLanguage();
		for(PresentationPropertyType presentationPropertyType: this.getPresentationPropertyTypes()) {
			if(name.equals(presentationPropertyType.getName(nameKey))) return presentationPropertyType;
		}
		return null;
	}

	public void remove(PresentationPropertyType presentationPropertyType) {
		// These helpers only edit the raw lists; the child-side setters call them, and they never
		// change the child's back reference.
		this.presentationPropertyTypes.remove(presentationPropertyType);
	}
	
	public void add(PresentationPropertyType presentationPropertyType) { 
		this.presentationPropertyTypes.add(presentationPropertyType);
	}

	public void remove(PresentationObject presentationObject) {
		this.presentationObjects.remove(presentationObject);
	}
	
	public void add(PresentationObject presentationObject) { 
		this.presentationObjects.add(presentationObject);
	}

	public void remove(LocalizedPresentationObjectType localized) {
		this.localized.remove(localized);
	}
	
	public void add(LocalizedPresentationObjectType localized) { 
		this.localized.add(localized);
	}
	
	@Override
	public void delete() {
		// Leaves both parent collections before the base deletion runs.
		if(this.getObjectType() != null) this.getObjectType().remove(this);
		if(this.getPresentationType() != null) this.getPresentationType().remove(this);
		super.delete();
	}

	// Presentation objects are cascaded first, then property types (which cascade their own
	// presentation properties), then localized texts, and this instance is flagged last; each pass
	// walks a copy of the filtered list.
	public void deleteCascade() {
		// alle Objekte löschen
		new ArrayList<>(this.getPresentationObjects()).forEach(po -> po.deleteCascade());
		// alle PresentationPropertyTypes löschen
		new ArrayList<>(this.getPresentationPropertyTypes()).forEach(p -> p.deleteCascade());
		// alle lokalisierten löschen
		new ArrayList<>(this.getLocalized()).forEach(l -> l.deleteCascade());
		// und Objekt selbst auf gelöschen setzen
		this.setDeleted(true);
	}
	
	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}
	
	@Override
	public boolean isDeleted() {
		if(this.deleted == null) return false;
		else return this.deleted;
	}

	@Override
	public void setDeleted(boolean value) {
		// Skips update() when the flag already equals value, so repeated calls save nothing; a
		// null flag always counts as a change and is saved.
		if(this.deleted != null && this.deleted == value)
			return;
		this.deleted = value;
		update();
	}
	
	/**
	 * Zusammenführen PresentationObjectTypes
	 * 
	 * @param presentationType target presentation type
	 */
	public void merge(PresentationType presentationType) {

		// passende POT suchen und alle PresentationObjects umhängen
		// passende PPT suchen und alle PP umhängen
		
		// passenden POT finden
		PresentationObjectType targetPresentationObjectType = null;
		// The target is looked up in the given presentation type by this type's "key" name. With
		// no match, this instance itself is moved to the target presentation type and saved, and
		// nothing more happens.
		if((targetPresentationObjectType = presentationType.getPresentationObjectType(this.getName("key"), "key")) == null) {
			// kein passender POT: diesen POT in den Ziel-PresentationType umhängen
			System.out.println("target presentation object type not found");

			this.setPresentationType(presentationType);
			this.update();
			return;
		}
		// Each live presentation object is re-pointed to the matching type and saved one at a
		// time. Each live property type is then merged into that target, and this instance stays
		// where it is without being flagged deleted.
		ArrayList<PresentationObject> presentationObjects = new ArrayList<>(this.getPresentationObjects());
		for(PresentationObject presentationObject: presentationObjects) {
			presentationObject.setPresentationObjectType(targetPresentationObjectType);
			presentationObject.update();
		}

		ArrayList<PresentationPropertyType> presentationPropertyTypes = new ArrayList<>(this.getPresentationPropertyTypes());
		for(PresentationPropertyType presentationPropertyType: presentationPropertyTypes) {
			presentationPropertyType.merge(targetPresentationObjectType);
		}
	}
	
	public static PresentationObjectType create(PresentationType presentationType, ObjectType objectType) {
		// Links both parents through the setters so their collections include the new instance,
		// then saves it.
		PresentationObjectType presentationObjectType = new PresentationObjectType();
		presentationObjectType.setPresentationType(presentationType);
		presentationObjectType.setObjectType(objectType);
		presentationObjectType.update();
		return presentationObjectType;
	}

	public static PresentationObjectType create(String name, PresentationType presentationType, ObjectType objectType) {
		PresentationObjectType presentationObjectType = new PresentationObjectType();
		presentationObjectType.setPresentationType(presentationType);
		presentationObjectType.setObjectType(objectType);
		presentationObjectType.update();
		// The name is set only after update() has saved the instance.
		presentationObjectType.setName(name);
		return presentationObjectType;
	}

	public Integer getFill() {
		return this.fill;
	}

	public void setFill(Integer fill) {
		this.fill = fill;
		this.update();
	}

	public Integer getStroke() {
		return stroke;
	}

	public void setStroke(Integer stroke) {
		this.stroke = stroke;
		this.update();
	}

	public Boolean getGradient() {
		return gradient;
	}

	public void setGradient(Boolean gradient) {
		this.gradient = gradient;
		this.update();
	}
	
	public Boolean getGlossy() {
		return glossy;
	}

	public void setGlossy(Boolean glossy) {
		this.glossy = glossy;
		this.update();
	}

	public Integer getStrokeWidth() {
		return strokeWidth;
	}

	// Like the other drawing setters, every call triggers its own update(), so setting several
	// attributes saves several times.
	public void setStrokeWidth(Integer strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.update();
	}

}
