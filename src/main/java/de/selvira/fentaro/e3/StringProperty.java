/*
 * Stores a string-valued property that links one owner of type Object and one PropertyType, and
 * keeps its text as per-language LocalizedStringProperty rows. The setters for owner and type
 * remove this property from the old partner's collection and add it to the new one, so both sides
 * of each link stay in step. Text is read and written per language, with the session language as
 * the default. Reads fall back to "en" and then to any stored row. deleteCascade passes
 * deleteCascade to each localized row and then sets this row's deleted flag, while delete detaches
 * both links before calling the superclass.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedPropertyComparator;
import fentaro.ObjectProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

@Entity
@Table( name = "STRING_PROPERTY", indexes = @Index( columnList="deleted" ) )
public class StringProperty extends ObjectProperty {
	@Id
	@Basic(optional=false)
	@Column(unique = true, nullable = false)
	@GeneratedValue( strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Nullable, so a row with no stored flag reads as not deleted through isDeleted().
	 */
	@Basic
	private Boolean deleted;
	@ManyToOne
	private Object object;
	@ManyToOne
	private PropertyType propertyType;
	@OneToMany( mappedBy = "localizable" )
	private List<LocalizedStringProperty> localized = new ArrayList<>();
	
	public StringProperty() { }
	
	/**
	 * Copies field by field, including id. The localized list is the same instance as the
	 * source's, so a change made through either object shows in both.
	 */
	public StringProperty(StringProperty stringProperty) {
		this.id = stringProperty.id;
		this.deleted = stringProperty.deleted;
		this.object = stringProperty.object;
		this.propertyType = stringProperty.propertyType;
		this.localized = stringProperty.localized;
	}
	
	public static StringProperty create( Object object, PropertyType propertyType) {
		StringProperty result = new StringProperty();
		result.setObject( object);
		result.setPropertyType( propertyType);
		// Owner and property type are linked before update() is called, so the new property is
		// already in both partners' collections at that point.
		result.update();
		
		return result;
	}

	@Override
	public void copyFrom(ManagedObject managedObject) {
		// The cast is unchecked, so a managedObject of another class throws ClassCastException.
		// The id and the localized list are left as they are. The links go through the setters, so
		// the old and new partners' collections are adjusted.
		StringProperty stringProperty = (StringProperty) managedObject;
		
		this.deleted = stringProperty.deleted;
		
		setObject( stringProperty.object);
		setPropertyType( stringProperty.propertyType);
	}

	@PostPersist
	@Override
	protected void onPostPersist() {
		super.onPostPersist();
	}

	@PostLoad
	@Override
	protected void onPostLoad() {
		super.onPostLoad();
	}
	
	@PostRemove
	@Override
	protected void onPostRemove() {
		super.onPostRemove();
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Object getObject() {
		return object;
	}

	@Override
	public void setObject(Object object) {
		// Detaches from the previous owner first, so two owners never list this property at once.
		// Passing the current owner removes it and adds it again, and passing null only detaches.
		if( this.object != null )
			this.object.remove( this);
		
		this.object = object;
		
		if( this.object != null )
			this.object.add( this);
	}

	@Override
	public PropertyType getPropertyType() {
		return this.propertyType;
	}
	
	@Override
	public void setPropertyType( PropertyType propertyType) {
		if( this.propertyType != null )
			this.propertyType.remove( this);
		
		this.propertyType = propertyType;
		
		if( this.propertyType != null )
			this.propertyType.add( this);
	}

	public List<LocalizedStringProperty> getLocalized() {
		return localized;
	}
	
	public String getValue() {
		return getValue( DatabaseSession.getInstance().getLanguage());
	}
	
	public void setValue( String value) {
		setValue( value, DatabaseSession.getInstance().getLanguage());
	}
	
	/**
	 * Collects every translation whose locale equals the language, and a null language matches
	 * only rows whose locale is null. More than one row can match, so the result is a set.
	 */
	private Set<LocalizedStringProperty> getLocalized(String language) {
		Set<LocalizedStringProperty> localizedProperties = new HashSet<>();
		
		for( LocalizedStringProperty localized: getLocalized()) {
			if( language == null) {
				if( localized.getLocale() == null)
					localizedProperties.add( localized);
			} else
				if( language.equals(localized.getLocale()))
					localizedProperties.add( localized);
		}
		
		return localizedProperties;
	}
	
	public void setValue( String value, String language) {
		// A null value is ignored: it neither stores anything nor clears an existing translation.
		if( value == null)
			return;
		
		Set<LocalizedStringProperty> localizedProperties = getLocalized( language);
		
		// Every row already stored for this language gets the new value, so duplicate rows stay in
		// agreement. A new row is created only when none exists.
		if( localizedProperties.size() > 0) {
			for( LocalizedStringProperty localized: localizedProperties) {
				localized.setValue( value);				
				localized.update();
			}
		} else {
			LocalizedStringProperty localized = new LocalizedStringProperty();
			localized.setLocale( language);
			localized.setValue( value);
			localized.setLocalizable( this);
			localized.update();
		}
	}
	
	public String getValue(String language) {
		Set<LocalizedStringProperty> localizedProperties = getLocalized( language);
		
		// Fallback order is the requested language, then "en", then the first row after sorting
		// all rows with LocalizedPropertyComparator, and "" when there are none. For example, with
		// rows for "de" and "fr" and a request for "it", the first two steps find nothing and the
		// sorted list decides. When several rows share a language, the set's iteration order picks
		// one.
		if( localizedProperties.size() > 0) {
			for( LocalizedStringProperty localized: localizedProperties) {
				return localized.getValue();
			}
		}
		
		localizedProperties = getLocalized( "en");
		
		if( localizedProperties != null && localizedProperties.size() > 0) {
			for( LocalizedStringProperty localized: localizedProperties) {
				return localized.getValue();
			}
		}
		
		List<LocalizedStringProperty> localizedPropertyList = new ArrayList<>( getLocalized());
		Collections.sort( localizedPropertyList, new LocalizedPropertyComparator( this));
		
		for( LocalizedStringProperty localized: localizedPropertyList) {
			return localized.getValue();
		}
		
		return "";
	}
	
	@Override
	public void delete() {
		// Unlinks from the property type and the owner before the superclass delete, so neither
		// one still lists this property.
		if( this.getPropertyType() != null)
			this.getPropertyType().remove( this);
		
		if( this.getObject() != null)
			this.getObject().remove( this);
		
		super.delete();
	}


	public void remove(LocalizedStringProperty localizedStringProperty) {
		localized.remove( localizedStringProperty);
	}

	public void add(LocalizedStringProperty localizedStringProperty) {
		localized.add( localizedStringProperty);
	}
	
	@Override
	public void deleteCascade() {
		// Iterates over a copy so the localized list can change while each row is cascaded. The
		// rows are flagged first, then this property.
		new ArrayList<>( getLocalized()).forEach( LocalizedStringProperty::deleteCascade);
		
		setDeleted( true);
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	/**
	 * @return the deleted
	 */
	@Override
	public boolean isDeleted() {
		if( this.deleted == null)
			return false;
		
		return this.deleted;
	}

	/**
	 * @param value the deleted flag to set
	 */
	@Override
	public void setDeleted(boolean value) {
		// Skips update() when the flag already has this value. A null flag always counts as a
		// change, so setDeleted(false) on a fresh row stores false and calls update().
		if( this.deleted != null && this.deleted == value)
			return;
		
		this.deleted = value;
		update();
	}
}
