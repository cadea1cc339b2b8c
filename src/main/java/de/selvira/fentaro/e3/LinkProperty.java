/*
 * Persists a string value that ties one Object to one PropertyType, with a soft-delete flag. Both
 * associations are set through setters that keep each owner's collection in step, so create,
 * copyFrom and the setters all register the property on both sides. delete removes it from both
 * collections before the inherited deletion. Nothing here depends on a link property, so
 * deleteCascade only flags it.
 */
package de.selvira.fentaro.e3;

import fentaro.ObjectProperty;

import javax.persistence.Basic;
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
@Table(
	name			=	"LINK_PROPERTY",
	indexes = {@Index( columnList = "deleted")}
)
public class LinkProperty extends ObjectProperty {
// attributes	

	/*
	 * id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	/*
	 * deleted
	 */
	@Basic private Boolean deleted;		

	/*
	 * value
	 */
	@Basic private String value;		
			

	/*
	 * object
	 */
	@ManyToOne private Object object;

	/*
	 * propertyType
	 */
	@ManyToOne private PropertyType propertyType;


	public LinkProperty () {
		super();
	}

	// Copies every field, including id, by direct assignment, so the copy is registered with
	// neither owner.
	public LinkProperty (LinkProperty linkProperty) {
		super();
		id				=	linkProperty.id;
		deleted 		= 	linkProperty.deleted; 			
		value 			= 	linkProperty.value; 				
			
		object 			= 	linkProperty.object; 	
		propertyType 	= 	linkProperty.propertyType; 	
	}

	// Sets object before propertyType, which adds the new property to both owners' collections,
	// and calls update() only once both links are in place.
	public static LinkProperty create (Object object, PropertyType propertyType) {
		LinkProperty linkProperty = new LinkProperty();
		linkProperty.setObject(object);
		linkProperty.setPropertyType(propertyType);
		linkProperty.update();
		return linkProperty;
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// id is not copied; the two setters move this property from its current owners to the
		// source's owners.
		deleted 		= 	((LinkProperty)managedObject).deleted; 			
		value 			= 	((LinkProperty)managedObject).value; 				
		setObject((((LinkProperty)managedObject).object)); 	
		setPropertyType((((LinkProperty)managedObject).propertyType)); 	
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


	public Long getId () {
		return id;
		}
	
	public void setId (Long id) {
		this.id 	= 	id;
		}


	public String getValue () {
		return value;
	}

	public void setValue (String value) {
		// A plain write that does not call update().
		this.value = value;
	}


	@Override
	public Object getObject () {
		return object;
	}

	@Override
	public void setObject (Object object) {
		// The old owner is removed while the field still references it; assigning null only
		// detaches.
		if (this.object != null) this.object.remove(this);		
		this.object = 	object;
		if (this.object != null) this.object.add(this);	
	}


	@Override
	public PropertyType getPropertyType () {
		return propertyType;
	}

	@Override
	public void setPropertyType (PropertyType propertyType) {
		if (this.propertyType != null) this.propertyType.remove(this);		
		this.propertyType = 	propertyType;
		if (this.propertyType != null) this.propertyType.add(this);	
	}


	@Override
	public void delete () {
		// The fields themselves stay set; only the owners' collections drop this property.
		if (getObject() != null) {
			getObject().remove(this);
			}
		if (getPropertyType() != null) {
			getPropertyType().remove(this);
			}
		super.delete();
		}


	// Cascade Delete
	@Override
	public void deleteCascade () {
		// Only the flag changes, since there is no dependent data to cascade to.
		setDeleted(true);
		}


	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}


	@Override
	public boolean isDeleted () {
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// Writes the flag and calls update() only on a real change, or when the flag was never
		// set.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
