/*
 * Maps one row of the OBJECT table as a JPA entity that belongs to a Model and an ObjectType and
 * owns nine kinds of typed property rows, localized texts and presentation links. Deletion is
 * soft: a nullable flag marks rows, and every collection getter returns a fresh list with flagged
 * entries filtered out, while the raw lists keep everything. Reads go through getProperties, which
 * joins the typed lists and then filters them by PropertyType or by a type name resolved through
 * the object type. The typed setters find, create or delete the matching property and call
 * update() on it, and the add/remove pairs edit the raw inverse lists directly.
 */
package de.selvira.fentaro.e3;

import fentaro.LocalizedObject2;
import fentaro.LocalizedText;
import fentaro.ObjectProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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

/**
 * Inherits getName, setName, getInformation, update and delete from LocalizedObject2; inside this
 * package the class name shadows java.lang.Object, so plain "Object" in this file means this
 * entity.
 */
@Entity
@Table(name = "OBJECT", indexes = @Index(columnList = "deleted"))
public class Object extends LocalizedObject2
{
	/**
	 * Identity-generated key, so it stays null until the entity has been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;

	/**
	 * Both null and false mean "not deleted" (see isDeleted); a new instance starts as null.
	 */
	@Basic
	private Boolean deleted = null;

	@ManyToOne
	private Model model;

	@ManyToOne
	private ObjectType objectType;

	/**
	 * Inverse side keyed by the localizable field of LocalizedObject; it holds deleted entries
	 * too, so read it through getLocalized.
	 */
	@OneToMany(mappedBy = "localizable")
	private List<LocalizedObject> localized = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<PresentationObject> presentationObjects = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<E3Property> e3Properties = new ArrayList<>();

	/**
	 * E3Property rows of any object whose objectValue points at this object, as opposed to
	 * e3Properties, which this object owns.
	 */
	@OneToMany(mappedBy = "objectValue")
	private List<E3Property> referencingProperties = new ArrayList<>();

	/**
	 * Each typed list is the inverse side of that property's object field and keeps soft-deleted
	 * rows; the public getters filter them out.
	 */
	@OneToMany(mappedBy = "object")
	private List<BooleanProperty> booleanProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<DateProperty> dateProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<DoubleProperty> doubleProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<DurationProperty> durationProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<IntProperty> intProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<LinkProperty> linkProperties = new ArrayList<>();

	@OneToMany(mappedBy = "object")
	private List<StringProperty> stringProperties = new ArrayList<>();
	
	@OneToMany(mappedBy = "object")
	private List<ColorProperty> colorProperties = new ArrayList<>();

	public Object()
	{
	}

	/**
	 * Copies references, not contents: the new instance carries the same id and shares every list
	 * object with other, so a change to one raw list shows in both.
	 */
	public Object(final Object other)
	{
		id = other.id;
		deleted = other.deleted;
		model = other.model;
		objectType = other.objectType;
		localized = other.localized;
		presentationObjects = other.presentationObjects;
		e3Properties = other.e3Properties;
		referencingProperties = other.referencingProperties;
		booleanProperties = other.booleanProperties;
		dateProperties = other.dateProperties;
		doubleProperties = other.doubleProperties;
		durationProperties = other.durationProperties;
		intProperties = other.intProperties;
		linkProperties = other.linkProperties;
		stringProperties = other.stringProperties;
		colorProperties = other.colorProperties;
	}

	/**
	 * Casts other to this class, so any other ManagedObject type throws ClassCastException. Only
	 * deleted, model and objectType are taken, while id and all collections stay as they are.
	 * Going through setModel and setObjectType calls remove on the old owners and add on the new
	 * ones.
	 */
	@Override
	public void copyFrom(final ManagedObject other)
	{
		deleted = ((Object) other).deleted;
		setModel(((Object) other).model);
		setObjectType(((Object) other).objectType);
	}

	/**
	 * Links model and type before the first update() call, so that call already sees both
	 * references.
	 */
	public static Object create(final ObjectType objectType, final Model model)
	{
		final Object object = new Object();
		object.setModel(model);
		object.setObjectType(objectType);
		object.update();
		return object;
	}

	/**
	 * Same steps as the two-argument factory, but the name is set only after update() has run; the
	 * parameter order also differs from the other overload.
	 */
	public static Object create(final String name, final Model model, final ObjectType objectType)
	{
		final Object object = new Object();
		object.setModel(model);
		object.setObjectType(objectType);
		object.update();
		object.setName(name);
		return object;
	}

	/**
	 * Passes straight to the superclass; the annotation registers it as this entity's JPA
	 * post-persist callback.
	 */
	@Override
	@PostPersist
	protected void onPostPersist()
	{
		super.onPostPersist();
	}

	/**
	 * Passes straight to the superclass as the JPA post-load callback.
	 */
	@Override
	@PostLoad
	protected void onPostLoad()
	{
		super.onPostLoad();
	}

	/**
	 * Passes straight to the superclass as the JPA post-remove callback.
	 */
	@Override
	@PostRemove
	protected void onPostRemove()
	{
		super.onPostRemove();
	}

	public Long getId()
	{
		return id;
	}

	public void setId(final Long id)
	{
		this.id = id;
	}

	public Model getModel()
	{
		return model;
	}

	/**
	 * Calls remove(this) on the current model before switching and add(this) on the new one, so
	 * both sides change together; null detaches without attaching. Passing the current model again
	 * removes and then re-adds this object.
	 */
	public void setModel(final Model model)
	{
		if (this.model != null)
		{
			this.model.remove(this);
		}
		this.model = model;
		if (this.model != null)
		{
			this.model.add(this);
		}
	}

	public ObjectType getObjectType()
	{
		return objectType;
	}

	/**
	 * Same detach-then-attach sequence as setModel, applied to the object type's list.
	 */
	public void setObjectType(final ObjectType objectType)
	{
		if (this.objectType != null)
		{
			this.objectType.remove(this);
		}
		this.objectType = objectType;
		if (this.objectType != null)
		{
			this.objectType.add(this);
		}
	}

	/**
	 * Returns a new list holding only non-deleted entries; editing it leaves the entity's own list
	 * untouched, and the same holds for every collection getter below.
	 */
	@Override
	public List<LocalizedObject> getLocalized()
	{
		return localized.stream().filter(s -> s.isDeleted() == false).collect(Collectors.toList());
	}

	public List<PresentationObject> getPresentationObjects()
	{
		return presentationObjects.stream().filter(po -> po.isDeleted() == false).collect(Collectors.toList());
	}

	public List<E3Property> getE3Properties()
	{
		return e3Properties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<E3Property> getReferencingProperties()
	{
		return referencingProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<BooleanProperty> getBooleanProperties()
	{
		return booleanProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<DateProperty> getDateProperties()
	{
		return dateProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<DoubleProperty> getDoubleProperties()
	{
		return doubleProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<DurationProperty> getDurationProperties()
	{
		return durationProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<IntProperty> getIntProperties()
	{
		return intProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<LinkProperty> getLinkProperties()
	{
		return linkProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<StringProperty> getStringProperties()
	{
		return stringProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}

	public List<ColorProperty> getColorProperties()
	{
		return colorProperties.stream().filter(p -> p.isDeleted() == false).collect(Collectors.toList());
	}
	
	/**
	 * Binds a new LocalizedObject to this object through setLocalizable and calls update() on it
	 * before returning it.
	 */
	@Override
	public LocalizedText createLocalized(final String text)
	{
		final LocalizedObject localized = new LocalizedObject();
		localized.setLocalizable(this);
		localized.update();
		return localized;
	}

	/**
	 * Joins the non-deleted typed lists in a fixed order: boolean, date, double, duration, E3,
	 * int, link, string, color. Each getFirst* reader keeps only hits of one class, so for it only
	 * the order within that class's list matters.
	 */
	public List<ObjectProperty> getProperties()
	{
		final List<ObjectProperty> properties = new ArrayList<>();
		properties.addAll(getBooleanProperties());
		properties.addAll(getDateProperties());
		properties.addAll(getDoubleProperties());
		properties.addAll(getDurationProperties());
		properties.addAll(getE3Properties());
		properties.addAll(getIntProperties());
		properties.addAll(getLinkProperties());
		properties.addAll(getStringProperties());
		properties.addAll(getColorProperties());
		return properties;
	}

	/**
	 * Keeps properties whose type equals the argument; untyped properties are skipped, and a null
	 * argument matches nothing because equals(null) is false.
	 */
	public List<ObjectProperty> getProperties(final PropertyType propertyType)
	{
		final List<ObjectProperty> properties = new ArrayList<>();
		for (final ObjectProperty property : getProperties())
		{
			if (property.getPropertyType() == null)
			{
				continue;
			}
			if (property.getPropertyType().equals(propertyType))
			{
				properties.add(property);
			}
		}
		return properties;
	}

	/**
	 * Same type filter as getProperties(PropertyType), restricted to the live E3 properties.
	 */
	public List<E3Property> getE3Properties(final PropertyType propertyType)
	{
		final List<E3Property> properties = new ArrayList<>();
		for (final E3Property property : getE3Properties())
		{
			if (property.getPropertyType() == null)
			{
				continue;
			}
			if (property.getPropertyType().equals(propertyType))
			{
				properties.add(property);
			}
		}
		return properties;
	}

	/**
	 * Resolves the type name in the given language through this object's type, so objectType must
	 * be set or the call throws NullPointerException; an unknown name yields an empty list.
	 */
	public List<ObjectProperty> getProperties(final String type, final String language)
	{
		final PropertyType propertyType = this.getObjectType().getPropertyType(type, language);
		if (propertyType == null)
		{
			return new ArrayList<>();
		}
		return this.getProperties(propertyType);
	}

	/**
	 * Returns the owner of each live property pointing at this object whose type name in the given
	 * language equals type; an object that points here through two properties appears twice. type
	 * must be non-null as soon as any referencing property has a type.
	 */
	public List<Object> getReferencingObjects(final String type, final String language)
	{
		final List<Object> objects = new ArrayList<>();
		for (final E3Property property : getReferencingProperties())
		{
			// properties without a type are not filtered by name
			if (property.getPropertyType() != null && type.equals(property.getPropertyType().getName(language)) == false)
			{
				continue;
			}
			objects.add(property.getObject());
		}
		return objects;
	}

	/**
	 * For each E3 property of the named type, a property-valued reference wins over a direct one:
	 * it returns the object that owns the referenced property. Properties with neither kind of
	 * reference are skipped, and null means no property yielded an object.
	 */
	public Object getFirstObjectValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof E3Property == false)
			{
				continue;
			}
			final E3Property e3Property = (E3Property) property;
			final ObjectProperty objectValue = e3Property.getPropertyValue();
			if (objectValue != null)
			{
				return objectValue.getObject();
			}
			final Object object = e3Property.getObjectValue();
			if (object != null)
			{
				return object;
			}
		}
		return null;
	}

	/**
	 * Returns the value of the first ColorProperty of that type even when that value is null,
	 * without looking further. Example: live properties [Color(null), Color(5)] give null, not 5.
	 */
	public Integer getFirstColorValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof ColorProperty == false)
			{
				continue;
			}
			final ColorProperty colorProperty = (ColorProperty) property;
			return colorProperty.getValue();
		}
		return null;
	}
	
	/**
	 * Same rule as getFirstColorValue for BooleanProperty: the first match's value is returned as
	 * is, null included.
	 */
	public Boolean getFirstBooleanValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof BooleanProperty == false)
			{
				continue;
			}
			final BooleanProperty booleanProperty = (BooleanProperty) property;
			return booleanProperty.getValue();
		}
		return null;
	}

	/**
	 * Same first-match rule for IntProperty; null means either no such property or a null value.
	 */
	public Integer getFirstIntValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof IntProperty == false)
			{
				continue;
			}
			final IntProperty intProperty = (IntProperty) property;
			return intProperty.getValue();
		}
		return null;
	}

	/**
	 * Same first-match rule for DoubleProperty.
	 */
	public Double getFirstDoubleValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof DoubleProperty == false)
			{
				continue;
			}
			final DoubleProperty doubleProperty = (DoubleProperty) property;
			return doubleProperty.getValue();
		}
		return null;
	}

	/**
	 * Same first-match rule for StringProperty; an empty stored string is returned as it is.
	 */
	public String getFirstStringValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof StringProperty == false)
			{
				continue;
			}
			final StringProperty stringProperty = (StringProperty) property;
			return stringProperty.getValue();
		}
		return null;
	}

	/**
	 * Unlike the scalar readers, E3 properties without a presentation are skipped, so the first
	 * non-null presentation is returned.
	 */
	public Presentation getFirstPresentationValue(final String type, final String language)
	{
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof E3Property == false)
			{
				continue;
			}
			final Presentation presentation = ((E3Property) property).getPresentationValue();
			if (presentation == null)
			{
				continue;
			}
			return presentation;
		}
		return null;
	}

	/**
	 * The property type is resolved under the "key" language, and the given language is used only
	 * for the referenced object's name.
	 */
	public String getFirstObjectValueName(final String type, final String language)
	{
		final Object object = getFirstObjectValue(type, "key");
		if (object == null)
		{
			return null;
		}
		return object.getName(language);
	}
	
	/**
	 * Same lookup under "key", returning the referenced object's name through getName().
	 */
	public String getFirstObjectValueName(final String type)
	{
		final Object object = getFirstObjectValue(type, "key");
		if (object == null)
		{
			return null;
		}
		return object.getName();
	}

	/**
	 * Collects the objectValue of every E3 property of that type and skips null ones;
	 * property-valued references are not followed here, unlike in getFirstObjectValue.
	 */
	public List<Object> getObjects(final String type, final String language)
	{
		final List<Object> objects = new ArrayList<>();
		for (final ObjectProperty property : getProperties(type, language))
		{
			if (property instanceof E3Property == false)
			{
				continue;
			}
			final Object object = ((E3Property) property).getObjectValue();
			if (object == null)
			{
				continue;
			}
			objects.add(object);
		}
		return objects;
	}

	/**
	 * Null and the empty string both count as no name; a string of spaces counts as a name.
	 */
	public boolean hasName()
	{
		final String name = getName();
		if (name == null)
		{
			return false;
		}
		if (name.length() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Same rule as hasName, applied to the information text.
	 */
	public boolean hasInformation()
	{
		final String information = getInformation();
		if (information == null)
		{
			return false;
		}
		if (information.length() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Decides on the first BooleanProperty of the named type only. With checkTrue it returns true
	 * when that value is TRUE; without it, it returns true when the value is FALSE or null. With
	 * no BooleanProperty of that type the result is false in both modes, so checkTrue=false with
	 * no property gives false, not true.
	 */
	public boolean isProperty(final String propertyName, final boolean checkTrue, final String language)
	{
		final List<ObjectProperty> properties = getProperties(propertyName, language);

		for (final ObjectProperty iProperty : properties)
		{
			if (iProperty instanceof BooleanProperty == false)
			{
				continue;
			}
			final BooleanProperty property = (BooleanProperty) iProperty;
			final Boolean value = property.getValue();

			if (checkTrue)
			{
				// The null check comes first because value == true unboxes the Boolean.
				if (value != null && value == true)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (value != null && value == true)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Null deletes every IntProperty of that type. Otherwise the first one found is overwritten
	 * and saved, and a new one is created only when none exists; any further duplicates are left
	 * as they are.
	 */
	public void setIntValue(final PropertyType propertyType, final Integer value)
	{
		if (value == null)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof IntProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}
			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof IntProperty) == false)
			{
				continue;
			}
			((IntProperty) property).setValue(value);
			((IntProperty) property).update();
			return;
		}
		final IntProperty property = IntProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * Same find-or-create scheme as setIntValue, applied to ColorProperty.
	 */
	public void setColorValue(final PropertyType propertyType, final Integer rgb)
	{
		if (rgb == null)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof ColorProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}
			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof ColorProperty) == false)
			{
				continue;
			}
			((ColorProperty) property).setValue(rgb);
			((ColorProperty) property).update();
			return;
		}
		final ColorProperty property = ColorProperty.create(this, propertyType);
		property.setValue(rgb);
		property.update();
	}
	
	/**
	 * An empty string is treated like null and removes the string properties; otherwise
	 * find-or-create as in setIntValue.
	 */
	public void setStringValue(final PropertyType propertyType, final String value)
	{
		if (value == null || value.length() == 0)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof StringProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}
			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof StringProperty) == false)
			{
				continue;
			}
			((StringProperty) property).setValue(value);
			((StringProperty) property).update();
			return;
		}
		final StringProperty property = StringProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * False removes every BooleanProperty of that type, so a stored false is represented by
	 * absence. True creates a new property on each call without looking for an existing one.
	 */
	public void setBooleanValue(final PropertyType propertyType, final boolean value)
	{
		if (value == false)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof BooleanProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}

			return;
		}

		final BooleanProperty property = BooleanProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * Same find-or-create scheme as setIntValue, applied to DoubleProperty.
	 */
	public void setDoubleValue(final PropertyType propertyType, final Double value)
	{
		if (value == null)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof DoubleProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}
			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof DoubleProperty) == false)
			{
				continue;
			}
			((DoubleProperty) property).setValue(value);
			((DoubleProperty) property).update();
			return;
		}
		final DoubleProperty property = DoubleProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * Same find-or-create scheme as setIntValue, applied to DateProperty.
	 */
	public void setDateValue(final PropertyType propertyType, final Date value)
	{
		if (value == null)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof DateProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}

			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof DateProperty) == false)
			{
				continue;
			}
			((DateProperty) property).setValue(value);
			((DateProperty) property).update();
			return;
		}
		final DateProperty property = DateProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * Takes a Date like setDateValue and applies the same scheme to DurationProperty.
	 */
	public void setDurationValue(final PropertyType propertyType, final Date value)
	{
		if (value == null)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof DurationProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}
			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof DurationProperty) == false)
			{
				continue;
			}
			((DurationProperty) property).setValue(value);
			((DurationProperty) property).update();
			return;
		}
		final DurationProperty property = DurationProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * An empty string counts as null, as in setStringValue; otherwise the same find-or-create
	 * scheme applies to LinkProperty.
	 */
	public void setLinkValue(final PropertyType propertyType, final String value)
	{
		if (value == null || value.length() == 0)
		{
			for (final ObjectProperty property : getProperties(propertyType))
			{
				if ((property instanceof LinkProperty) == false)
				{
					continue;
				}
				property.deleteCascade();
			}

			return;
		}

		for (final ObjectProperty property : getProperties(propertyType))
		{
			if ((property instanceof LinkProperty) == false)
			{
				continue;
			}
			((LinkProperty) property).setValue(value);
			((LinkProperty) property).update();
			return;
		}
		final LinkProperty property = LinkProperty.create(this, propertyType);
		property.setValue(value);
		property.update();
	}

	/**
	 * These add/remove methods edit the raw lists only: they do not check the deleted flag or call
	 * update(), and removing an absent entry changes nothing because List.remove just returns
	 * false.
	 */
	public void removeReferencing(final E3Property property)
	{
		referencingProperties.remove(property);
	}

	public void addReferencing(final E3Property property)
	{
		referencingProperties.add(property);
	}

	public void remove(final E3Property property)
	{
		e3Properties.remove(property);
	}

	public void add(final E3Property property)
	{
		e3Properties.add(property);
	}

	public void add(final PresentationObject presentationObject)
	{
		presentationObjects.add(presentationObject);
	}

	public void remove(final PresentationObject presentationObject)
	{
		presentationObjects.remove(presentationObject);
	}

	public void remove(final BooleanProperty property)
	{
		booleanProperties.remove(property);
	}

	public void add(final BooleanProperty property)
	{
		booleanProperties.add(property);
	}

	public void remove(final DurationProperty property)
	{
		durationProperties.remove(property);
	}

	public void add(final DurationProperty property)
	{
		durationProperties.add(property);
	}

	public void remove(final DateProperty property)
	{
		dateProperties.remove(property);
	}

	public void add(final DateProperty property)
	{
		dateProperties.add(property);
	}

	public void remove(final StringProperty property)
	{
		stringProperties.remove(property);
	}

	public void add(final StringProperty property)
	{
		stringProperties.add(property);
	}
	
	public void add(final ColorProperty property)
	{
		colorProperties.add(property);
	}
	
	public void remove(final ColorProperty property)
	{
		colorProperties.remove(property);
	}

	public void add(final IntProperty property)
	{
		intProperties.add(property);
	}

	public void remove(final IntProperty property)
	{
		intProperties.remove(property);
	}

	public void remove(final DoubleProperty property)
	{
		doubleProperties.remove(property);
	}

	public void add(final DoubleProperty property)
	{
		doubleProperties.add(property);
	}

	public void remove(final LinkProperty property)
	{
		linkProperties.remove(property);
	}

	public void add(final LinkProperty property)
	{
		linkProperties.add(property);
	}

	public void remove(final LocalizedObject localizedObject)
	{
		localized.remove(localizedObject);
	}

	public void add(final LocalizedObject localizedObject)
	{
		localized.add(localizedObject);
	}

	/**
	 * Dispatches on the runtime class in the order shown, where the first match wins; an instance
	 * of none of the eight checked classes is not added anywhere.
	 */
	public void add(final ObjectProperty property)
	{
		if (property instanceof BooleanProperty)
		{
			add((BooleanProperty) property);
		}
		else if (property instanceof E3Property)
		{
			add((E3Property) property);
		}
		else if (property instanceof DurationProperty)
		{
			add((DurationProperty) property);
		}
		else if (property instanceof DateProperty)
		{
			add((DateProperty) property);
		}
		else if (property instanceof IntProperty)
		{
			add((IntProperty) property);
		}
		else if (property instanceof DoubleProperty)
		{
			add((DoubleProperty) property);
		}
		else if (property instanceof LinkProperty)
		{
			add((LinkProperty) property);
		}
		else if (property instanceof StringProperty)
		{
			add((StringProperty) property);
		}
	}

	/**
	 * Mirrors add(ObjectProperty) with the same order and the same no-op for an unmatched class.
	 */
	public void remove(final ObjectProperty property)
	{
		if (property instanceof BooleanProperty)
		{
			remove((BooleanProperty) property);
		}
		else if (property instanceof E3Property)
		{
			remove((E3Property) property);
		}
		else if (property instanceof DurationProperty)
		{
			remove((DurationProperty) property);
		}
		else if (property instanceof DateProperty)
		{
			remove((DateProperty) property);
		}
		else if (property instanceof IntProperty)
		{
			remove((IntProperty) property);
		}
		else if (property instanceof DoubleProperty)
		{
			remove((DoubleProperty) property);
		}
		else if (property instanceof LinkProperty)
		{
			remove((LinkProperty) property);
		}
		else if (property instanceof StringProperty)
		{
			remove((StringProperty) property);
		}
	}

	/**
	 * Soft-deletes this object, then each live dependant. The flag is set before cascading, so any
	 * path that reaches this object again stops at the isDeleted check instead of recursing.
	 * Properties owned by other objects that reference this one are deleted as well.
	 */
	public void deleteCascade()
	{
		if (isDeleted())
		{
			return;
		}

		setDeleted(true);

		// Each list is walked as a snapshot copy, so changes a child makes to the raw lists during
		// its own deletion do not disturb the loop.
		new ArrayList<>(getReferencingProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getE3Properties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getBooleanProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getDurationProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getDateProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getIntProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getDoubleProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getLinkProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getStringProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getColorProperties()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getLocalized()).forEach(p -> p.deleteCascade());
		new ArrayList<>(getPresentationObjects()).forEach(p -> p.deleteCascade());
	}

	/**
	 * Unlinks from the object type and the model before the superclass delete; the model and
	 * objectType fields themselves keep their values.
	 */
	@Override
	public void delete()
	{
		if (getObjectType() != null)
		{
			getObjectType().remove(this);
		}
		if (getModel() != null)
		{
			getModel().remove(this);
		}
		super.delete();
	}

	/**
	 * Passes straight to the superclass as the JPA post-update callback.
	 */
	@Override
	@PostUpdate
	protected void onPostUpdate()
	{
		super.onPostUpdate();
	}

	/**
	 * A null flag counts as not deleted.
	 */
	@Override
	public boolean isDeleted()
	{
		if (deleted == null)
		{
			return false;
		}
		return deleted;
	}

	/**
	 * Returns early when the stored flag already equals the argument, so no update() runs.
	 * Starting from null, setDeleted(false) stores false and does call update().
	 */
	@Override
	public void setDeleted(final boolean deleted)
	{
		if (this.deleted != null && this.deleted.booleanValue() == deleted)
		{
			return;
		}
		this.deleted = deleted;
		update();
	}
}
