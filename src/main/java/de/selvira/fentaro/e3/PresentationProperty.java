/*
 * Stores one end of a link between two presentation objects. Each instance belongs to a
 * presentation object and a presentation property type, wraps an E3Property, and points to its
 * counterpart through destination. createPresentationProperties builds such a pair: two E3Property
 * values that refer to each other and two presentation properties that name each other as
 * destination. The relationship setters keep the owners' collections in step, and deletion is a
 * soft flag saved by update(). deleteCascade follows destination and can remove the owning
 * presentation object and the wrapped E3Property.
 */
package de.selvira.fentaro.e3;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "PRESENTATION_PROPERTY", 
	indexes = { @Index(columnList = "deleted") 
})
public class PresentationProperty extends ManagedObject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;
	
	@ManyToOne
	private PresentationObject presentationObject;

	@ManyToOne
	private PresentationPropertyType presentationPropertyType;
	
	// With CascadeType.REMOVE, a JPA remove of this row also removes the referenced E3Property.
	@ManyToOne(cascade = CascadeType.REMOVE)
	private E3Property e3Property;
	
	// Points at the counterpart at the other end of the link; a JPA remove cascades to it as well.
	@ManyToOne(cascade = CascadeType.REMOVE)
	private PresentationProperty destination;
	
	/**
	 * Default Constructor
	 */
	public PresentationProperty() {
		return;
	}
	
	/**
	 * Copy Constructor
	 * 
	 * @param presentationProperty source item
	 */
	public PresentationProperty(PresentationProperty presentationProperty) {
		// A shallow copy: the owner, type, E3Property and destination references are shared with
		// the source.
		this.id = presentationProperty.id;
		this.deleted = presentationProperty.deleted;
		this.presentationObject = presentationProperty.presentationObject;
		this.presentationPropertyType = presentationProperty.presentationPropertyType;
		this.e3Property = presentationProperty.e3Property;
		this.destination = presentationProperty.destination;
	}
	
	/**
	 * PresentationProperties anlegen für Visualisierung
	 * 
	 * @param firstPresentationObject
	 * @param firstPresentationPropertyType
	 * @param secondPresentationObject
	 * @param secondPresentationPropertyType
	 */
	public static void createPresentationProperties(
			PresentationObject firstPresentationObject, PresentationPropertyType firstPresentationPropertyType, 
			PresentationObject secondPresentationObject, PresentationPropertyType secondPresentationPropertyType) {
		// E3 Property anlegen
		E3Property firstProperty = new E3Property();
		// Each E3Property takes the domain object and property type from its own side's
		// presentation object and presentation property type.
		firstProperty.setObject(firstPresentationObject.getObject());
		firstProperty.setPropertyType(firstPresentationPropertyType.getPropertyType());
		E3Property secondProperty = new E3Property();
		secondProperty.setObject(secondPresentationObject.getObject());
		secondProperty.setPropertyType(secondPresentationPropertyType.getPropertyType());
		// The second property is saved before the first takes it as value, and the first is saved
		// before the second takes it back, so each referenced side has gone through update()
		// before it is referenced.
		secondProperty.update();
		firstProperty.setValue(secondProperty);
		firstProperty.update();
		secondProperty.setValue(firstProperty);
		
		// Presentation Properties anlegen
		PresentationProperty firstPresentationProperty = new PresentationProperty();
		// The setters add each new presentation property to its presentation object, its
		// presentation property type and its E3Property.
		firstPresentationProperty.setPresentationObject(firstPresentationObject);
		firstPresentationProperty.setPresentationPropertyType(firstPresentationPropertyType);
		firstPresentationProperty.setE3Property(firstProperty);
		PresentationProperty secondPresentationProperty = new PresentationProperty();
		secondPresentationProperty.setPresentationObject(secondPresentationObject);
		secondPresentationProperty.setPresentationPropertyType(secondPresentationPropertyType);
		secondPresentationProperty.setE3Property(secondProperty);

		// ... und als destination setzen
		firstPresentationProperty.update();
		// The destinations follow the same order: the first property is saved before the second
		// points at it and is saved.
		secondPresentationProperty.setDestination(firstPresentationProperty);
		secondPresentationProperty.update();
		firstPresentationProperty.setDestination(secondPresentationProperty);
	}
	
	@Override
	public void copyFrom(ManagedObject other) {
		// All fields except the id go through the setters, so this instance leaves the old owners'
		// and old E3Property's collections and joins the new ones; destination is assigned
		// directly.
		this.deleted = ((PresentationProperty) other).deleted;
		this.setPresentationObject(((PresentationProperty) other).presentationObject);
		this.setPresentationPropertyType(((PresentationProperty) other).presentationPropertyType);
		this.setE3Property(((PresentationProperty) other).e3Property);
		this.setDestination(((PresentationProperty) other).destination);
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
    
	public PresentationObject getPresentationObject() {
		return presentationObject;
	}

	public void setPresentationObject(PresentationObject presentationObject) {
		// Leave the old owner's collection before reassigning, then join the new one; passing null
		// only detaches.
		if(this.presentationObject != null)
			this.presentationObject.remove(this);
		this.presentationObject = presentationObject;
		if(this.presentationObject != null)
			this.presentationObject.add(this);
	}

	public PresentationPropertyType getPresentationPropertyType() {
		return presentationPropertyType;
	}

	public void setPresentationPropertyType(PresentationPropertyType presentationPropertyType) {
		if(this.presentationPropertyType != null)
			this.presentationPropertyType.remove(this);
		this.presentationPropertyType = presentationPropertyType;
		if(this.presentationPropertyType != null)
			this.presentationPropertyType.add(this);
	}

	public E3Property getE3Property() {
		return e3Property;
	}

	public void setE3Property(E3Property e3Property) {
		if(this.e3Property != null)
			this.e3Property.remove(this);
		this.e3Property = e3Property;
		if(this.e3Property != null)
			this.e3Property.add(this);
	}
	
	/**
	 * Getter for destination.
	 * 
	 * @return destination property
	 */
	public PresentationProperty getDestination() {
		return this.destination;
	}
	
	/**
	 * Setter for destination.
	 * 
	 * @param property destination property
	 */
	public void setDestination(PresentationProperty property) {
		// Sets only this side; the counterpart's destination is not changed here.
		this.destination = property;
	}

	@Override
	public void delete() {
		// Leaves both owner collections before the base deletion runs; the E3Property link is
		// kept.
		if(this.getPresentationObject() != null) this.getPresentationObject().remove(this);
		if(this.getPresentationPropertyType() != null) this.getPresentationPropertyType().remove(this);
		super.delete();
	}

	public void deleteWithoutCascade() {
		// Flags only this property and hands its destination to deleteCascade, so the
		// counterpart's side may still remove its presentation object or E3Property, while this
		// side's own are left alone.
		if (this.isDeleted())
			return;
		this.setDeleted(true);
		PresentationProperty dest = this.getDestination();
		if (dest != null)
			dest.deleteCascade();
		
	}
	
	public void deleteCascade() {
		// The early return ends the recursion within a pair: A flags itself and calls
		// B.deleteCascade, B flags itself and calls A.deleteCascade, which then returns at once.
		if(this.isDeleted()) return;
		// Objekt auf deleted setzen
		this.setDeleted(true);
		// Destination löschen
		PresentationProperty destination = this.getDestination();
		if(destination != null) destination.deleteCascade();
		// Progeny löschen wenn flag gesetzt und wenn dies die letzte Property ist
		E3Property e3Property = this.getE3Property();
		// Nothing past this point runs without an E3Property. After the object step, the
		// E3Property is cascaded when its getPresentationProperties list has fewer than two
		// entries.
		if(e3Property != null) {
			// 1. PresentationObjekt löschen
			PropertyType propertyType = this.getPresentationPropertyType().getPropertyType();
			if(propertyType != null) {
				PresentationObject presentationObject = this.getPresentationObject();
				Boolean flag = propertyType.getDeleteObjectCascade();
				if(presentationObject != null && flag != null && flag) {
					presentationObject.deleteCascade();
				}
			}
			// 2. falls E3Property nur noch by this referenziert wird löschen
			if(e3Property.getPresentationProperties().size() < 2) 
				e3Property.deleteCascade();
		}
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

}
