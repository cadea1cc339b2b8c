/*
 * Persisted link row for one edge of the presentation-type inheritance graph, joining a sub type
 * to a super type. Its setters register the row in the matching lists on both PresentationType
 * ends, which PresentationType reads to find its super and sub types. Deletion is soft, using the
 * same null-means-live Boolean flag as the other entities.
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
@Table(name = "PRESENTATION_TYPE_INHERITANCE", indexes = {
		@Index(columnList = "deleted")
})
public class PresentationTypeInheritance extends ManagedObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(unique = true, nullable = false)
    @Basic(optional = false)
	private Long id;

	@Basic
	private Boolean deleted;

	@ManyToOne
	private PresentationType subPresentationType;

	@ManyToOne
	private PresentationType superPresentationType;

	public PresentationTypeInheritance() {
		super();
	}

	// Copies field values, so the new instance points at the same two PresentationType objects
	// without registering itself in their lists.
	public PresentationTypeInheritance(PresentationTypeInheritance presentationTypeInheritance) {
		super();

		this.id = presentationTypeInheritance.id;
		this.deleted = presentationTypeInheritance.deleted;
		this.subPresentationType = presentationTypeInheritance.subPresentationType;
		this.superPresentationType = presentationTypeInheritance.superPresentationType;
	}

	// The argument must be a PresentationTypeInheritance, or the cast throws ClassCastException.
	// Both ends are set through the setters, so the link moves out of the old types' lists and
	// into the new ones.
	@Override
	public void copyFrom(ManagedObject object) {
		this.deleted = ((PresentationTypeInheritance)object).deleted;
		setSubPresentationType(((PresentationTypeInheritance)object).subPresentationType);
		setSuperPresentationType(((PresentationTypeInheritance)object).superPresentationType);
	}

	@PostPersist
	@Override
	protected void onPostPersist() {
		super.onPostPersist();
	}

	@PostLoad
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
	}

	@PostRemove
	@Override
	protected void onPostRemove() {
		super.onPostRemove();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PresentationType getSubPresentationType() {
		return subPresentationType;
	}

	// The link enters the sub type's superInheritances list, because from the sub's side it leads
	// to a super type. The old sub type is detached first, so that no type keeps a stale entry.
	public void setSubPresentationType(PresentationType subPresentationType) {
		if (this.subPresentationType != null)
			this.subPresentationType.removeSuperInheritance(this);
		this.subPresentationType = subPresentationType;
		if (this.subPresentationType != null)
			this.subPresentationType.addSuperInheritance(this);
	}

	public PresentationType getSuperPresentationType() {
		return superPresentationType;
	}

	// Mirror of setSubPresentationType: the link enters the super type's subInheritances list.
	public void setSuperPresentationType(PresentationType superPresentationType) {
		if (this.superPresentationType != null)
			this.superPresentationType.removeSubInheritance(this);
		this.superPresentationType = superPresentationType;
		if (this.superPresentationType != null)
			this.superPresentationType.addSubInheritance(this);
	}

	/*
		A PresentationTypeInheritance references a sub PresentationType and a super PresentationType
		When deleting a PresentationTypeInheritance, it must be removed from the sub PresentationType and the super PresentationType
	*/
	@Override
	public void delete() {
		if (getSubPresentationType() != null)
			getSubPresentationType().removeSuperInheritance(this);
		if (getSuperPresentationType() != null)
			getSuperPresentationType().removeSubInheritance(this);
		super.delete();
	}

	// Only flags the row. It stays in both types' lists, and their getters drop it because it now
	// reports as deleted.
	public void deleteCascade() {
		setDeleted(true);
	}

	@PostUpdate
	@Override
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	@Override
	public boolean isDeleted() {
		if (deleted == null)
			return false;
		else
			return deleted;
	}

	@Override
	public void setDeleted(boolean value) {
		// An unchanged value returns early so update runs only when the flag really changes; a
		// null flag is always written.
		if (deleted != null && deleted.booleanValue() == value)
			return;
		deleted = value;
		update();
	}
}
