/*
 * Persisted link saying that one sub object type inherits from one super object type; many links
 * per type give multiple inheritance. The setters register the link in the super type's sub list
 * and the sub type's super list, so both ObjectType sides stay in step. delete undoes that
 * registration, while deleteCascade only sets the flag and leaves the link in both lists, where
 * ObjectType's getters filter it out.
 */
package de.selvira.fentaro.e3;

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
@Table(name="OBJECT_TYPE_INHERITANCE", indexes = { @Index(columnList = "deleted") } )
public class ObjectTypeInheritance extends ManagedObject {

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;
	
    @Basic
    private Boolean deleted;
    
	@ManyToOne
	private ObjectType subObjectType;
	
	@ManyToOne
	private ObjectType superObjectType;
	
	
	public ObjectTypeInheritance() {
	}
	
	// Shares the references and, unlike copyFrom, registers the copy with neither object type.
	public ObjectTypeInheritance(ObjectTypeInheritance porcupine) {
		id = porcupine.id;
		deleted = porcupine.deleted;
		subObjectType = porcupine.subObjectType;
		superObjectType = porcupine.superObjectType;
	}
	
	// The super type comes first and the sub type second; swapping them reverses the inheritance.
	public static ObjectTypeInheritance create(ObjectType superObjectType, ObjectType objectType) {
		ObjectTypeInheritance objectTypeInheritance = new ObjectTypeInheritance();
		objectTypeInheritance.setSuperObjectType(superObjectType);
		objectTypeInheritance.setSubObjectType(objectType);
		objectTypeInheritance.update();
		return objectTypeInheritance;
	}

	@Override
	public void copyFrom(ManagedObject templateObject) {
		// Goes through the setters, so the copy is added to both object types' lists next to the
		// template's link.
		deleted = ((ObjectTypeInheritance) templateObject).deleted;
		setSubObjectType(((ObjectTypeInheritance) templateObject).subObjectType);
		setSuperObjectType(((ObjectTypeInheritance) templateObject).superObjectType);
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	
	public ObjectType getSubObjectType() {
		return subObjectType;
	}
	
	// Moves the link from the old sub type's super list to the new one; null only detaches.
	public void setSubObjectType(ObjectType subObjectType) {
		if (this.subObjectType != null) {
			this.subObjectType.removeSuperInheritance(this);
		}
		this.subObjectType = subObjectType;
		if (this.subObjectType != null) {
			this.subObjectType.addSuperInheritance(this);
		}
	}
	
	public ObjectType getSuperObjectType() {
		return superObjectType;
	}
	
	// Mirror of setSubObjectType for the super side's sub list.
	public void setSuperObjectType(ObjectType superObjectType) {
		if (this.superObjectType != null) {
			this.superObjectType.removeSubInheritance(this);
		}
		this.superObjectType = superObjectType;
		if (this.superObjectType != null) {
			this.superObjectType.addSubInheritance(this);
		}
	}

	
	@Override
	public void delete() {
		if (getSubObjectType() != null) {
			getSubObjectType().removeSuperInheritance(this);
		}
		if (getSuperObjectType() != null) {
			getSuperObjectType().removeSubInheritance(this);
		}
		super.delete();
	}
	
	public void deleteCascade() {
		setDeleted(true);
	}
	
	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}
	
	
	@Override
	public boolean isDeleted() {
		if (deleted == null) {
			return false;
		}
		return deleted;
	}

	@Override
	public void setDeleted(boolean value) {
		// update() runs only when the stored value changes, with null counting as a change.
		if (deleted == null || deleted != value) {
			deleted = value;
		} else {
			return;
		}
		update();
	}
}
