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
 * Per-locale name and information for one PresentationType; deletion is a flag, indexed for
 * filtering.
 */
@Entity
@Table(name = "LOCALIZED_PRESENTATION_TYPE", indexes = { @Index(columnList = "deleted") })
public class LocalizedPresentationType extends LocalizedText {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;

	// Values over 32672 characters do not fit the declared column length.
	@Basic
	@Column(length = 32672)
	private String information;

	@Basic
	@Column(length = 32672)
	private String name;

	@Basic
	private String locale;
	@ManyToOne
	private PresentationType localizable;

	public LocalizedPresentationType() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedPresentationType(LocalizedPresentationType donor) {
		// Owner is copied by reference without setLocalizable, so its collection does not gain the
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
		// Leaves the id unchanged; a donor of another class throws ClassCastException.
		this.deleted = ((LocalizedPresentationType) donor).deleted;

		this.information = ((LocalizedPresentationType) donor).information;

		this.name = ((LocalizedPresentationType) donor).name;

		this.locale = ((LocalizedPresentationType) donor).locale;
		// setLocalizable keeps both the previous and the new owner's collections in step.
		setLocalizable(((LocalizedPresentationType) donor).localizable);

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

	public PresentationType getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(PresentationType localizable) {
		// Must run before the assignment, or the previous owner keeps this entry. A null argument
		// only detaches and invalidates nothing.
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
		// Flags deletion only; unlike delete, the owner's collection is not changed.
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

		// An unset flag is treated as changed, so the first call stores even false and calls
		// update.
		this.deleted = deleted;
		this.update();
	}

}
