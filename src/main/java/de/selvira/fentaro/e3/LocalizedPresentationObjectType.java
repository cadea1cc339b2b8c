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
 * Per-locale name and information for one PresentationObjectType; deleted is a flag column,
 * indexed for filtering.
 */
@Entity
@Table(name = "LOCALIZED_PRESENTATION_OBJECT_TYPE", indexes = { @Index(columnList = "deleted") })
public class LocalizedPresentationObjectType extends LocalizedText {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;

	// Text longer than 32672 characters exceeds the declared column length.
	@Basic
	@Column(length = 32672)
	private String information;

	@Basic
	@Column(length = 32672)
	private String name;

	@Basic
	private String locale;
	@ManyToOne
	private PresentationObjectType localizable;

	public LocalizedPresentationObjectType() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedPresentationObjectType(LocalizedPresentationObjectType donor) {
		// Copies id and owner reference as they are; the owner's collection is not told about the
		// copy.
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
		// Keeps this object's id; a donor of another class throws ClassCastException here.
		this.deleted = ((LocalizedPresentationObjectType) donor).deleted;

		this.information = ((LocalizedPresentationObjectType) donor).information;

		this.name = ((LocalizedPresentationObjectType) donor).name;

		this.locale = ((LocalizedPresentationObjectType) donor).locale;
		// Via setLocalizable so the old and new owner collections stay in step.
		setLocalizable(((LocalizedPresentationObjectType) donor).localizable);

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

	public PresentationObjectType getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(PresentationObjectType localizable) {
		// Order matters: remove from the old owner before the field is overwritten. Reassigning
		// the same owner removes and re-adds it, then invalidates it.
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
			this.getLocalizable().remove(this);
		}
		super.delete();
	}

	public void deleteCascade() {
		// Only sets the flag; the owner's collection keeps this entry.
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

		// An unset flag never counts as unchanged, so even setDeleted(false) stores false and
		// calls update the first time.
		this.deleted = deleted;
		this.update();
	}

}
