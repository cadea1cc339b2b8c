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

/**
 * Per-locale value of one StringProperty; it extends ManagedObject directly rather than
 * LocalizedText. Deletion is an indexed flag.
 */
@Entity
@Table(name = "LOCALIZED_STRING_PROPERTY", indexes = { @Index(columnList = "deleted") })
public class LocalizedStringProperty extends ManagedObject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	@Basic
	private Boolean deleted;

	// Values longer than 32672 characters exceed the declared column length.
	@Basic
	@Column(length = 32672)
	private String value;

	@Basic
	private String locale;
	@ManyToOne
	private StringProperty localizable;

	public LocalizedStringProperty() {
		super();
	}

	/**
	 * Creates a shallow copy of the given object
	 */
	public LocalizedStringProperty(LocalizedStringProperty donor) {
		// Owner copied by reference; the owner's collection does not gain this copy.
		this.id = donor.id;
		this.deleted = donor.deleted;

		this.value = donor.value;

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
		this.deleted = ((LocalizedStringProperty) donor).deleted;

		this.value = ((LocalizedStringProperty) donor).value;

		this.locale = ((LocalizedStringProperty) donor).locale;
		setLocalizable(((LocalizedStringProperty) donor).localizable);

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

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLocale() {
		return this.locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public StringProperty getLocalizable() {
		return this.localizable;
	}

	public void setLocalizable(StringProperty localizable) {
		if (this.localizable != null) {
			// Remove from the old owner before overwriting the field. No invalidate call follows
			// the add here.
			this.localizable.remove(this);
		}
		this.localizable = localizable;
		if (this.localizable != null) {
			this.localizable.add(this);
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

		// An unset flag counts as changed, so the first call stores even false and calls update.
		this.deleted = deleted;
		this.update();
	}

}
