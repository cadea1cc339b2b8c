/*
 * Persists one locale's name and information text for a ModelType, with a soft-delete flag.
 * setLocalizable moves this text between ModelType collections and calls invalidate() on the newly
 * assigned ModelType once the text is added; copyFrom goes through the same setter. delete removes
 * the text from its ModelType before the inherited deletion. deleteCascade flags only this text,
 * since nothing here depends on it.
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
	name			=	"LOCALIZED_MODEL_TYPE",
	indexes = {@Index( columnList = "deleted")}
)
public class LocalizedModelType extends LocalizedText {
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
	@ManyToOne private ModelType localizable;


	public LocalizedModelType () {
		super();
	}

	// Copies every field, including id, by direct assignment, so no ModelType collection changes
	// and nothing is invalidated.
	public LocalizedModelType (LocalizedModelType localizedModelType) {
		super();
		id				=	localizedModelType.id;
		deleted 		= 	localizedModelType.deleted; 			
		information 	= 	localizedModelType.information; 							
		name 			= 	localizedModelType.name; 							
		locale 			= 	localizedModelType.locale; 				
			
		localizable 	= 	localizedModelType.localizable; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// id is not copied; the owner is set through setLocalizable, so the source's ModelType
		// gains this text and is invalidated.
		deleted 		= 	((LocalizedModelType)managedObject).deleted; 			
		information 	= 	((LocalizedModelType)managedObject).information; 							
		name 			= 	((LocalizedModelType)managedObject).name; 							
		locale 			= 	((LocalizedModelType)managedObject).locale; 				
		setLocalizable((((LocalizedModelType)managedObject).localizable)); 	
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
		// Plain writes; unlike setLocalizable, these setters neither invalidate the owner nor call
		// update().
		this.information = information;
	}


	@Override
	public String getName () {
		return name;
	}

	@Override
	public void setName (String name) {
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


	public ModelType getLocalizable () {
		return localizable;
	}

	public void setLocalizable (ModelType localizable) {
		// The previous ModelType is reached before the field is overwritten and is not
		// invalidated; passing null simply detaches.
		if (this.localizable != null) this.localizable.remove(this);		
		this.localizable = 	localizable;
		if (this.localizable != null) {
			this.localizable.add(this);	
			// Called after add, so the ModelType already lists this text when it is invalidated.
			this.localizable.invalidate();
			}
	}


	@Override
	public void delete () {
		// Removes only the ModelType's reference; the field stays set and invalidate() is not
		// called.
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
		// A flag that was never set reads as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// Calling setDeleted(true) twice triggers a single update(), because the second call finds
		// the value unchanged.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
