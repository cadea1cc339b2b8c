/*
 * Persists a numeric range for one PropertyType, holding an optional minimum and maximum plus a
 * soft-delete flag. setPropertyType keeps the PropertyType's own collection in step, and copyFrom
 * goes through it as well. delete removes this range from that collection before the inherited
 * deletion runs. deleteCascade flags every IntProperty of the same PropertyType before it flags
 * this range.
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
	name		=	"INT_RANGE",
	indexes = {@Index( columnList = "deleted")}
)
public class IntRange extends TypedProperty {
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
	 * maxValue
	 */
	@Basic private Long maxValue;		
				
	/*
	 * minValue
	 */
	@Basic private Long minValue;		
				

	/*
	 * propertyType
	 */
	@ManyToOne private PropertyType propertyType;


	public IntRange () {
		super();
	}

	// Copies every field, including id, by direct assignment, so unlike copyFrom the copy is not
	// added to the owner's collection.
	public IntRange (IntRange intRange) {
		super();
		id				=	intRange.id;
		deleted 		= 	intRange.deleted; 			
		maxValue 		= 	intRange.maxValue; 							
		minValue 		= 	intRange.minValue; 							
			
		propertyType 	= 	intRange.propertyType; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// id is left untouched, and the owner goes through setPropertyType, so this range leaves
		// its previous owner's collection and joins the source's owner.
		deleted 		= 	((IntRange)managedObject).deleted; 			
		maxValue 		= 	((IntRange)managedObject).maxValue; 							
		minValue 		= 	((IntRange)managedObject).minValue; 							
		setPropertyType((((IntRange)managedObject).propertyType)); 	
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


	public Long getMaxValue () {
		return maxValue;
	}

	public void setMaxValue (Long maxValue) {
		// Plain field writes that neither compare the bounds nor call update().
		this.maxValue = maxValue;
	}

	public Long getMinValue () {
		return minValue;
	}

	public void setMinValue (Long minValue) {
		this.minValue = minValue;
	}


	@Override
	public PropertyType getPropertyType () {
		return propertyType;
	}

	public void setPropertyType (PropertyType propertyType) {
		// The old owner must be reached before the field is overwritten; passing the current owner
		// again removes this range and then adds it back.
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
		(new ArrayList<IntProperty>(getPropertyType().getIntProperties())).forEach(obj -> obj.deleteCascade());
		// Runs after the dependent properties are flagged; the loop above walks a copy, so changes
		// to the live collection during the loop do not disturb it.
		setDeleted(true);
		}


	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}


	@Override
	public boolean isDeleted () {
		// A null flag, as on a row never flagged, reads as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// update() runs only when the stored flag is null or differs, so setDeleted(true) on an
		// already deleted range does nothing.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
