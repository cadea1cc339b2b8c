/*
 * Persists a link-valued range for one PropertyType, with a soft-delete flag. setPropertyType
 * keeps the owner's collection in step, and copyFrom uses it. delete removes this range from that
 * collection before the inherited deletion runs. deleteCascade flags every LinkProperty of the
 * same PropertyType before it flags this range.
 */
package de.selvira.fentaro.e3;

import fentaro.TypedProperty;

import java.util.ArrayList;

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
	name			=	"LINK_RANGE",
	indexes = {@Index( columnList = "deleted")}
)
public class LinkRange extends TypedProperty {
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
	 * propertyType
	 */
	@ManyToOne private PropertyType propertyType;


	public LinkRange () {
		super();
	}

	// Copies fields, including id, directly; the copy is not added to the owner's collection.
	public LinkRange (LinkRange linkRange) {
		super();
		id				=	linkRange.id;
		deleted 		= 	linkRange.deleted; 			
			
		propertyType 	= 	linkRange.propertyType; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// Copies everything but id and re-registers through setPropertyType.
		deleted 		= 	((LinkRange)managedObject).deleted; 			
		setPropertyType((((LinkRange)managedObject).propertyType)); 	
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


	@Override
	public PropertyType getPropertyType () {
		return propertyType;
	}

	public void setPropertyType (PropertyType propertyType) {
		// Reaches the old owner before overwriting the field; reassigning the same owner removes
		// this range and adds it again.
		if (this.propertyType != null) this.propertyType.remove(this);		
		this.propertyType = 	propertyType;
		if (this.propertyType != null) this.propertyType.add(this);	
	}


	@Override
	public void delete () {
		if (getPropertyType() != null) {
			getPropertyType().remove(this);
			}
		super.delete();
		}


	// Cascade Delete
	@Override
	public void deleteCascade () {
		(new ArrayList<LinkProperty>(getPropertyType().getLinkProperties())).forEach(obj -> obj.deleteCascade());
		// Runs after the dependent link properties are flagged; the loop above iterates a copy, so
		// changes to the live collection during the loop do not affect it.
		setDeleted(true);
		}


	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}


	@Override
	public boolean isDeleted () {
		// Null counts as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// Skips update() when the flag already holds this value, so repeating the same call
		// changes nothing.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
