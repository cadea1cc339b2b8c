/*
 * Stores how one property type is shown within a presentation object type. Each instance ties a
 * PresentationObjectType to a PropertyType and owns the presentation properties and localized
 * texts that use it. The relationship setters keep both parents' collections in step, the list
 * getters return fresh lists without soft-deleted entries, and deletion is a soft flag saved
 * through update(). merge moves all live presentation properties onto a matching type of another
 * presentation object type, found by "key" name or by name in the session language.
 */
package de.selvira.fentaro.e3;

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

@Entity
@Table(name = "PRESENTATION_PROPERTY_TYPE", 
	indexes = { @Index(columnList = "deleted") 
})
public class PresentationPropertyType extends LocalizedBaseObject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;
	
	@ManyToOne
	private PresentationObjectType presentationObjectType;
	
	@ManyToOne
	private PropertyType propertyType;

	@OneToMany(mappedBy = "localizable")
	private List<LocalizedPresentationPropertyType> localized = new ArrayList<>();
	
	@OneToMany(mappedBy = "presentationPropertyType")
	private List<PresentationProperty> presentationProperties = new ArrayList<>();
	
	/**
	 * Default Constructor
	 */
	public PresentationPropertyType() {
		return;
	}

	/**
	 * Copy Constructor
	 * 
	 * @param presentationPropertyType source item
	 */
	public PresentationPropertyType(PresentationPropertyType presentationPropertyType) {
		// The two collections are assigned by reference, so the copy and the source share the same
		// list instances.
		this.id = presentationPropertyType.id;
		this.deleted = presentationPropertyType.deleted;
		this.presentationObjectType = presentationPropertyType.presentationObjectType;
		this.propertyType = presentationPropertyType.propertyType;
	    this.localized = presentationPropertyType.localized;
	    this.presentationProperties = presentationPropertyType.presentationProperties;
	}
	
	@Override
	public void copyFrom(ManagedObject other) {
		// Copies the flag and both parent links; the setters move this instance between the
		// parents' collections, and the id and lists are left unchanged.
		this.deleted = ((PresentationPropertyType) other).deleted;
		this.setPresentationObjectType(((PresentationPropertyType) other).presentationObjectType);
		this.setPropertyType(((PresentationPropertyType) other).propertyType);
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
    
	public PresentationObjectType getPresentationObjectType() {
		return presentationObjectType;
	}

	public void setPresentationObjectType(PresentationObjectType presentationObjectType) {
		// Leave the old parent's collection before reassigning, then join the new one; passing
		// null only detaches.
		if(this.presentationObjectType != null)
			this.presentationObjectType.remove(this);
		this.presentationObjectType = presentationObjectType;
		if(this.presentationObjectType != null)
			this.presentationObjectType.add(this);
	}

	public PropertyType getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(PropertyType propertyType) {
		if(this.propertyType != null)
			this.propertyType.remove(this);
		this.propertyType = propertyType;
		if(this.propertyType != null)
			this.propertyType.add(this);
	}
	
	@Override
	public List<LocalizedPresentationPropertyType> getLocalized() {
		// Builds a new list on each call and leaves out soft-deleted entries; the mapped
		// collection is not exposed.
		return localized.stream().filter(l -> !l.isDeleted()).collect(Collectors.toList());
	}

	public List<PresentationProperty> getPresentationProperties() {
		return presentationProperties.stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
	}
	
	@Override
	public LocalizedText createLocalized(String language) {
		// The language argument is not read; the new entry is linked through setLocalizable,
		// saved, and then added to this type's raw localized list.
		LocalizedPresentationPropertyType ppt = new LocalizedPresentationPropertyType();
		ppt.setLocalizable(this);
		ppt.update();
		this.add(ppt);
		return ppt;
	}
	
	public void remove(PresentationProperty presentationProperty) {
		// These helpers only edit the raw lists and are called from the child-side setters.
		this.presentationProperties.remove(presentationProperty);
	}
	
	public void add(PresentationProperty presentationProperty) { 
		this.presentationProperties.add(presentationProperty);
	}

	public void remove(LocalizedPresentationPropertyType localized) {
		this.localized.remove(localized);
	}
	
	public void add(LocalizedPresentationPropertyType localized) { 
		this.localized.add(localized);
	}
	
	@Override
	public void delete() {
		// Leaves both parent collections before the base deletion runs.
		if(this.getPresentationObjectType() != null) this.getPresentationObjectType().remove(this);
		if(this.getPropertyType() != null) this.getPropertyType().remove(this);
		super.delete();
	}

	// Presentation properties are cascaded first (each also takes its destination along), then
	// localized texts, and this instance is flagged last.
	public void deleteCascade() {
		// alle PresentationProperties löschen
		new ArrayList<>(this.getPresentationProperties()).forEach(po -> po.deleteCascade());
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
		// Skips update() when the flag already equals value; a null flag always counts as a change
		// and is saved.
		if(this.deleted != null && this.deleted == value)
			return;
		this.deleted = value;
		update();
	}

	/**
	 * Zusammenführen PresentationPropertyTypes
	 * 
	 * @param presentationObjectType target presentation object type
	 */
	public void merge(PresentationObjectType presentationObjectType) {
		
		// zuerst suche ich nach gleichem Namen bei den PropertyType (= sprachneutral)
		// dann suche ich nach Namen mit Sprachberücksichtigung (= spezifisch zu einem anderen PropertyType)

		// passende PPT suchen und alle PP umhängen
		
		// passende PPT finden
		PresentationPropertyType targetPresentationPropertyType = null;
		String name;
		// An empty or missing "key" name skips the language-neutral lookup. Example: with key
		// "width", a target entry whose "key" name is "width" is looked for; failing that,
		// this.getName() is compared against the target names in the session language, because the
		// null nameKey falls back to it.
		if((name = this.getName("key")) != null && name.length() > 0) {
			targetPresentationPropertyType = presentationObjectType.getPresentationPropertyType(name, "key"); 
		}
		if(targetPresentationPropertyType == null) {
			targetPresentationPropertyType = presentationObjectType.getPresentationPropertyType(this.getName(), null); 
		}
		// With no match, a message and the target's "key" names are printed and nothing is moved;
		// building the message needs this instance to have a presentation object type.
		if(targetPresentationPropertyType == null) {
			// alle vorhandenen ausgeben
			String message = "target presentation property type " + this.getName() + " with key " + name + " for presentation object type " + 
					this.getPresentationObjectType().getName("key") + " not found.";
			System.out.println(message);
			for(PresentationPropertyType ppt: presentationObjectType.getPresentationPropertyTypes()) {
				message = "-> presentation property type " + ppt.getName("key");
				System.out.println(message);
			}
			return;
		}
		
		// Each live presentation property is re-pointed and saved; this type itself stays in place
		// and is not flagged deleted.
		ArrayList<PresentationProperty> presentationProperties = new ArrayList<>(this.getPresentationProperties());
		for(PresentationProperty presentationProperty: presentationProperties) {
			presentationProperty.setPresentationPropertyType(targetPresentationPropertyType);
			presentationProperty.update();
		}
		
	}

	
	// Links both parents through the setters so their collections include the new instance, then
	// saves it.
	public static PresentationPropertyType create(PresentationObjectType objectType, PropertyType propertyType) {
		PresentationPropertyType property = new PresentationPropertyType();
		property.setPresentationObjectType(objectType);
		property.setPropertyType(propertyType);
		property.update();
		return property;
	}

}
