/*
 * Persists one locale's name and information text for a Model, with a soft-delete flag.
 * setLocalizable keeps the Model's collection in step and calls invalidate() on the newly assigned
 * Model after adding this text, so any attach through the setter or through copyFrom reaches the
 * Model. delete only removes this text from the Model's collection before the inherited deletion.
 * deleteCascade flags only this text.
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
	name			= 	"LOCALIZED_MODEL",
	indexes = {@Index( columnList = "deleted")}
)
public class LocalizedModel extends LocalizedText {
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
	@ManyToOne private Model localizable;


	public LocalizedModel () {
		super();
	}

	// Copies every field, including id, and assigns localizable directly, so the Model's
	// collection is not changed and invalidate() is not called.
	public LocalizedModel (LocalizedModel localizedModel) {
		super();
		id				=	localizedModel.id;
		deleted 		= 	localizedModel.deleted; 			
		information 	= 	localizedModel.information; 							
		name 			= 	localizedModel.name; 							
		locale 			= 	localizedModel.locale; 				
			
		localizable 	= 	localizedModel.localizable; 	
	}
	
	@Override
	public void copyFrom (ManagedObject managedObject) {
		// Leaves id alone; the owner goes through setLocalizable, so this text moves between
		// Models and the new Model is invalidated.
		deleted 		= 	((LocalizedModel)managedObject).deleted; 			
		information 	= 	((LocalizedModel)managedObject).information; 							
		name 			= 	((LocalizedModel)managedObject).name; 							
		locale 			= 	((LocalizedModel)managedObject).locale; 				
		setLocalizable((((LocalizedModel)managedObject).localizable)); 	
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
		// A plain write: a name change neither calls update() nor invalidates the Model.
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


	public Model getLocalizable () {
		return localizable;
	}

	public void setLocalizable (Model localizable) {
		// The old Model only loses this entry and is not invalidated; passing null detaches
		// without calling invalidate() on anything.
		if (this.localizable != null) this.localizable.remove(this);		
		this.localizable = 	localizable;
		if (this.localizable != null) {
			this.localizable.add(this);	
			// Runs after add, so the Model already holds this text when invalidate() is called.
			this.localizable.invalidate();
			}
	}


	@Override
	public void delete () {
		// Unlike setLocalizable, this removal does not call invalidate() on the Model.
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
		// Null, as on a row never flagged, reads as not deleted.
		if (this.deleted == null) return false;
		return deleted;
		}

	@Override
	public void setDeleted (boolean deleted) {
		// update() is called only on the first write or on a change of value.
		if (this.deleted == null || this.deleted != deleted) {
			this.deleted = deleted;
			this.update();
			}
		}


	}
