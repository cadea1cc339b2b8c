/*
 * Persists one locale's name and information text for an ObjectType, with a soft-delete flag.
 * setLocalizable keeps the ObjectType's collection in step, adding this text and then calling
 * invalidate() on the newly assigned ObjectType; copyFrom relies on the same setter. delete
 * removes the text from the ObjectType's collection before the inherited deletion runs.
 * deleteCascade only flags this text, since nothing here depends on it.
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
	name			= 	"LOCALIZED_OBJECT_TYPE",
	indexes = {@Index( columnList = "deleted")}
)
public class LocalizedObjectType extends LocalizedText {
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
	@ManyToOne private ObjectType localizable;


	public LocalizedObjectType () {
		super();
	}

	// Copies every field, including id, by assignment, so the ObjectType's collection is untouched
	// and invalidate() is not called.
	public LocalizedObjectType (LocalizedObjectType localizedObjectType) {
		super();
		id				=	localizedObjectType.id;
		deleted 		= 	localizedObjectType.deleted; 			
		information 	= 	localizedObjectType.information; 							
		name 			= 	localizedObjectType.name; 							
		locale 			= 	localizedObjectType.locale; 				
			
		localizable 	= 	localizedObjectType.localizable; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// id stays as it was; the owner is routed through setLocalizable, so this text leaves its
		// current ObjectType and the source's ObjectType is invalidated.
		deleted 		= 	((LocalizedObjectType)managedObject).deleted; 			
		information 	= 	((LocalizedObjectType)managedObject).information; 							
		name 			= 	((LocalizedObjectType)managedObject).name; 							
		locale 			= 	((LocalizedObjectType)managedObject).locale; 				
		setLocalizable((((LocalizedObjectType)managedObject).localizable)); 	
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
		// A plain write: neither update() nor invalidate() is triggered by a name change.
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


	public ObjectType getLocalizable () {
		return localizable;
	}

	public void setLocalizable (ObjectType localizable) {
		// The old ObjectType is reached before the field is replaced and is not invalidated;
		// assigning null detaches without calling invalidate().
		if (this.localizable != null) this.localizable.remove(this);		
		this.localizable = 	localizable;
		if (this.localizable != null) {
			this.localizable.add(this);	
			// Comes after add, so the ObjectType already includes this text when it is
			// invalidated.
			this.localizable.invalidate();
			}
	}


	@Override
	public void delete () {
		// Removes the ObjectType's reference only; the field keeps its value and invalidate() is
		// not called.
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
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}


	@Override
	public boolean isDeleted () {
		// A never-set flag reads as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// Calling setDeleted(true) on a null flag stores true and calls update(); a second
		// identical call finds no change and skips update().
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
