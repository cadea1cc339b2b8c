/*
 * Stores optional minimum and maximum lengths for the string values of one property type. The
 * range registers itself in its property type's collection through setPropertyType, which first
 * removes it from the previous type, and delete undoes that link before the superclass delete.
 * deleteCascade passes deleteCascade to every string property of that type and then sets this
 * range's flag, and setDeleted calls update() only when the flag changes.
 */
package de.selvira.fentaro.e3;

import fentaro.TypedProperty;

import java.util.ArrayList;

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
@Table( name = "STRING_RANGE", indexes = @Index( columnList="deleted" ) )
public class StringRange extends TypedProperty {
	@Id
	@Basic(optional=false)
	@Column(unique = true, nullable = false)
	@GeneratedValue( strategy = GenerationType.IDENTITY)
	private Long id;
	@Basic
	private Boolean deleted;
	/**
	 * Nullable through the setters. The create factory always fills both bounds from primitives.
	 */
	@Basic
	private Long maxLength;
	@Basic
	private Long minLength;
	@ManyToOne
	private PropertyType propertyType;

	public StringRange() { }

	/**
	 * Copies field by field, including id. The copy is not added to the property type's
	 * collection, unlike what setPropertyType does.
	 */
	public StringRange(StringRange stringRange) {
		this.id = stringRange.id;
		this.deleted = stringRange.deleted;
		this.maxLength = stringRange.maxLength;
		this.minLength = stringRange.minLength;
		this.propertyType = stringRange.propertyType;
	}

	@Override
	public void copyFrom(ManagedObject managedObject) {
		// The flag and both bounds are copied directly, but the property type goes through the
		// setter, so this range leaves its old type's list and joins the new one.
		StringRange stringRange = (StringRange) managedObject;

		this.deleted = stringRange.deleted;
		this.maxLength = stringRange.maxLength;
		this.minLength = stringRange.minLength;
		
		setPropertyType( stringRange.propertyType);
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

	public Long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Long maxLength) {
		this.maxLength = maxLength;
	}

	public Long getMinLength() {
		return minLength;
	}

	public void setMinLength(Long minLength) {
		this.minLength = minLength;
	}

	@Override
	public PropertyType getPropertyType() {
		return propertyType;
	}

	public void setPropertyType( PropertyType propertyType) {
		if( this.propertyType != null )
			this.propertyType.remove( this);

		this.propertyType = propertyType;

		if( this.propertyType != null)
			this.propertyType.add( this);
	}

	@Override
	public void delete() {
		if( this.getPropertyType() != null)
			this.getPropertyType().remove( this);
		
		super.delete();
	}
		
	@Override
	public void deleteCascade() {
		// Cascades to all string properties of the property type, not only to values tied to this
		// range. It needs a non-null property type, since a null one throws NullPointerException
		// here.
		new ArrayList<>( getPropertyType().getStringProperties()).forEach( StringProperty::deleteCascade);
		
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
		// A null flag counts as a change, and an equal value returns without calling update().
		if( this.deleted != null && this.deleted == value)
			return;
		
		this.deleted = value;
		update();
	}
	
	/**
	 * Like the other create methods, this stores the range with update(). Primitive parameters mean
	 * neither bound can be null when created this way.
	 */
	public static StringRange create(PropertyType propertyType, long minLength, long maxLength) {
		StringRange stringRange = new StringRange();
		
		stringRange.setMinLength( minLength);
		stringRange.setMaxLength( maxLength);
		// Linking happens before update(), so the range is already in the property type's list
		// when update() runs.
		stringRange.setPropertyType( propertyType);
		stringRange.update();
		
		return stringRange;
	}
}
