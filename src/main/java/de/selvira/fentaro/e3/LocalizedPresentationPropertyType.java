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
 * Per-locale name and information for one PresentationPropertyType, soft-deleted through the
 * indexed deleted column.
 */
@Entity
@Table(name = "LOCALIZED_PRESENTATION_PROPERTY_TYPE", indexes = { @Index(columnList = "deleted") })
public class LocalizedPresentationPropertyType extends LocalizedText {

	// IDENTITY generation: the database assigns the key on insert, so it is null before
	// persisting.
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
	@ManyToOne
	private PresentationPropertyType localizable;

	public LocalizedPresentationPropertyType() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedPresentationPropertyType(LocalizedPresentationPropertyType donor) {
		// Shallow: the owner is assigned directly, so it neither lists this copy nor is
		// invalidated.
		this.id = donor.id;
		this.deleted = donor.deleted;

		this.information = donor.information;

		this.name = donor.name;

		this.locale = donor.locale;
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
		// The id stays; the cast fails for a donor of another class.
		this.deleted = ((LocalizedPresentationPropertyType) donor).deleted;

		this.information = ((LocalizedPresentationPropertyType) donor).information;

		this.name = ((LocalizedPresentationPropertyType) donor).name;

		this.locale = ((LocalizedPresentationPropertyType) donor).locale;
		setLocalizable(((LocalizedPresentationPropertyType) donor).localizable);

	}

	// Each override repeats its callback annotation; without it the superclass hook would not run.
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

	public PresentationPropertyType getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(PresentationPropertyType localizable) {
		// Remove from the old owner first; once the field is overwritten that owner is no longer
		// reachable. Null only detaches.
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
			// Detaches from the owner's collection but leaves the owner field set.
			this.getLocalizable().remove(this);
		}
		super.delete();
	}

	public void deleteCascade() {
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

		// Reached with an unset flag even when passing false, so the first call always stores a
		// value and calls update.
		this.deleted = deleted;
		this.update();
	}

}
