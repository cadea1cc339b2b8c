/*
 * Persists one locale's name and information text for an Object, with a soft-delete flag.
 * setLocalizable keeps the Object's collection in step and calls invalidate() on the new Object
 * after adding this text; copyFrom goes through the same path. delete removes the text from the
 * Object's collection before the inherited deletion. deleteCascade flags only this text.
 */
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

@Entity
@Table(
	name			= 	"LOCALIZED_OBJECT",
	indexes = {@Index( columnList = "deleted")}
)
public class LocalizedObject extends LocalizedText {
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
	 * information
	 */
	@Basic(optional = true)
	@Column(length = 32672)
	private String information;		
				
	/*
	 * name
	 */
	@Basic(optional = true)
	@Column(length = 32672)
	private String name;		
				
	/*
	 * locale
	 */
	@Basic private String locale;		
			

	/*
	 * localizable
	 */
	@ManyToOne private Object localizable;


	public LocalizedObject () {
		super();
	}

	// Copies every field, including id, directly, so the Object's collection is left as it was and
	// nothing is invalidated.
	public LocalizedObject (LocalizedObject localizedObject) {
		super();
		id				=	localizedObject.id;
		deleted 		= 	localizedObject.deleted; 			
		information 	= 	localizedObject.information; 							
		name 			= 	localizedObject.name; 							
		locale 			= 	localizedObject.locale; 				
			
		localizable 	= 	localizedObject.localizable; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// id is not copied; setLocalizable moves this text to the source's Object and invalidates
		// that Object.
		deleted 		= 	((LocalizedObject)managedObject).deleted; 			
		information 	= 	((LocalizedObject)managedObject).information; 							
		name 			= 	((LocalizedObject)managedObject).name; 							
		locale 			= 	((LocalizedObject)managedObject).locale; 				
		setLocalizable((((LocalizedObject)managedObject).localizable)); 	
	}

	@Override
	@PostPersist
	protected void onPostPersist() {
		super.onPostPersist();
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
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
	public String getInformation () {
		return information;
	}

	@Override
	public void setInformation (String information) {
		this.information = information;
	}


	@Override
	public String getName () {
		return name;
	}

	@Override
	public void setName (String name) {
		// A plain write that neither calls update() nor invalidates the owning Object.
		this.name = name;
	}


	@Override
	public String getLocale () {
		return locale;
	}

	@Override
	public void setLocale (String locale) {
		this.locale = locale;
	}


	public Object getLocalizable () {
		return localizable;
	}

	public void setLocalizable (Object localizable) {
		// Removal from the old Object happens while the field still points at it, and that Object
		// is not invalidated; null detaches and skips invalidate().
		if (this.localizable != null) this.localizable.remove(this);		
		this.localizable = 	localizable;
		if (this.localizable != null) {
			this.localizable.add(this);	
			// Follows add, so the Object already contains this text when invalidate() runs.
			this.localizable.invalidate();
			}
	}


	@Override
	public void delete () {
		// Only the Object's collection changes here; invalidate() is not called and the field
		// keeps its value.
		if (getLocalizable() != null) {
			getLocalizable().remove(this);
			}
		super.delete();
		}


	// Cascade Delete
	public void deleteCascade () {
		setDeleted(true);
		}


	@Override
	public boolean isDeleted () {
		// Null, as on a row never flagged, is read as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// update() runs on the first write or on a change only; for example, false on a null flag
		// stores false and updates, while a second false does nothing.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
