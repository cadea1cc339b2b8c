package de.selvira.fentaro.e3;

import fentaro.LocalizedText;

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

/**
 * Per-locale name, information and groupp for one PropertyType; deletion is a flag, indexed for
 * filtering.
 */
@Entity
@Table(name = "LOCALIZED_PROPERTY_TYPE", indexes = { @Index(columnList = "deleted") })
public class LocalizedPropertyType extends LocalizedText {

	// Database-assigned on insert; null until the entity is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;

	@Basic
	@Column(length = 32672)
	private String information;

	@Basic
	@Column(length = 32672)
	private String name;

	@Basic
	private String locale;

	@Basic
	private String groupp;
	@ManyToOne
	private PropertyType localizable;

	public LocalizedPropertyType() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedPropertyType(LocalizedPropertyType donor) {
		// Shallow: owner copied by reference without setLocalizable, so it neither lists the copy
		// nor is invalidated.
		this.id = donor.id;
		this.deleted = donor.deleted;

		this.information = donor.information;

		this.name = donor.name;

		this.locale = donor.locale;
		this.groupp = donor.groupp;
		this.localizable = donor.localizable;

	}

	/**
	 * Sets all (user writeable) properties of this object to the respective
	 * value of the given donor.
	 * 
	 * @param donor
	 *            the managed object to copy properties from, not null
	 */
	@Override
	public void copyFrom(ManagedObject donor) {
		// Copies groupp too but not the id; a donor of another class fails the cast.
		this.deleted = ((LocalizedPropertyType) donor).deleted;

		this.information = ((LocalizedPropertyType) donor).information;

		this.name = ((LocalizedPropertyType) donor).name;

		this.locale = ((LocalizedPropertyType) donor).locale;
		this.groupp = ((LocalizedPropertyType) donor).groupp;
		// Through setLocalizable, so the old and new owners' collections are updated.
		setLocalizable(((LocalizedPropertyType) donor).localizable);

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
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getInformation() {
		return this.information;
	}

	@Override
	public void setInformation(String information) {
		this.information = information;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getLocale() {
		return this.locale;
	}

	@Override
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getGroupp() {
		return this.groupp;
	}

	public void setGroupp(String groupp) {
		this.groupp = groupp;
	}

	public PropertyType getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(PropertyType localizable) {
		// Remove from the old owner before overwriting the field; the same owner again means
		// remove, re-add and invalidate. Null only detaches.
		if (this.localizable != null) {
			this.localizable.remove(this);
		}
		this.localizable = localizable;
		if (this.localizable != null) {
			this.localizable.add(this);
			this.localizable.invalidate();
		}
	}

	@Override
	public void delete() {
		if (this.getLocalizable() != null) {
			// Only the owner's collection loses the entry; the owner field stays set.
			this.getLocalizable().remove(this);
		}
		super.delete();
	}

	public void deleteCascade() {
		// Unlike delete, this leaves the entry in the owner's collection.
		this.setDeleted(true);
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	/**
	 * Flag to indicate that this object is in a deleted state; an unset flag
	 * counts as not deleted.
	 */
	@Override
	public boolean isDeleted() {
		if (this.deleted == null) {
			return false;
		} else {
			return this.deleted;
		}
	}

	/**
	 * Sets the deleted state of this object to the given flag value.
	 * 
	 * @param deleted
	 *            flag to indicate the deleted state of this object
	 */
	@Override
	public void setDeleted(boolean deleted) {
		// Check if state changed at all
		if (this.deleted != null && this.deleted.booleanValue() == deleted) {
			// State didn't change => miss right through
			return;
		}

		// Reached while the flag is still unset, so the first call stores a value and calls update
		// even for false.
		this.deleted = deleted;
		this.update();
	}

}
