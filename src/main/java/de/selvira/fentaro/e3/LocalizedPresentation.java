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
 * Per-locale name and information for one Presentation; deletion is a flag, indexed for filtering.
 */
@Entity
@Table(name = "LOCALIZED_PRESENTATION", indexes = { @Index(columnList = "deleted") })
public class LocalizedPresentation extends LocalizedText {

	// Set by the database on insert, so null until persisted.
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
	private Presentation localizable;

	public LocalizedPresentation() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedPresentation(LocalizedPresentation donor) {
		// Owner is assigned directly, not via setLocalizable, so the owner's collection does not
		// gain this copy.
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
		// The id is not copied; a donor of another class fails the cast.
		this.deleted = ((LocalizedPresentation) donor).deleted;

		this.information = ((LocalizedPresentation) donor).information;

		this.name = ((LocalizedPresentation) donor).name;

		this.locale = ((LocalizedPresentation) donor).locale;
		setLocalizable(((LocalizedPresentation) donor).localizable);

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

	public Presentation getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(Presentation localizable) {
		// Detach before overwriting the field, or the old owner keeps this entry; null only
		// detaches, invalidating nothing.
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
			// The owner field stays set; only the owner's collection drops this entry.
			this.getLocalizable().remove(this);
		}
		super.delete();
	}

	public void deleteCascade() {
		// Unlike delete, this keeps the entry in the owner's collection.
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

		// Also reached while the flag is unset, so the first call stores it and calls update even
		// for false.
		this.deleted = deleted;
		this.update();
	}

}
