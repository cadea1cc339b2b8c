/*
 * Persists a color, stored as an Integer, that one Object holds under one PropertyType, as a row
 * of COLOR_PROPERTY with an indexed soft-delete flag. The setters for the object and the property
 * type move the property between owners' collections, so both sides stay consistent. The two
 * create methods differ only in whether the value is set before the first update. deleteCascade
 * only sets the flag, while delete detaches the property from both owners and then defers to the
 * superclass.
 */
package de.selvira.fentaro.e3;

import fentaro.ObjectProperty;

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
@Table(name = "COLOR_PROPERTY", indexes = @Index(columnList = "deleted"))
public class ColorProperty extends ObjectProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable = false)
    private Long id;

    @Basic
    private Boolean deleted;

    public ColorProperty() {
    }

    public ColorProperty(ColorProperty obj) {
        this.id = obj.id;
        this.deleted = obj.deleted;
        this.value = obj.value;
        this.object = obj.object;
        this.propertyType = obj.propertyType;
    }

    /**
     * Nullable. It stays null when the two-argument create is used and setValue is never called.
     */
    @Basic
    private Integer value;

    @ManyToOne
    private Object object;

    @ManyToOne
    private PropertyType propertyType;

    /**
     * Links the property to both owners and calls update, leaving the color null.
     */
    public static ColorProperty create(Object object, PropertyType propertyType) {
        final ColorProperty property = new ColorProperty();
        property.setObject(object);
        property.setPropertyType(propertyType);
        property.update();
        return property;
    }

    /**
     * The value is stored before update, so the first update already carries the color.
     */
    public static ColorProperty create(Object object, PropertyType propertyType, Integer value) {
        ColorProperty property = new ColorProperty();
        property.setObject(object);
        property.setPropertyType(propertyType);
        property.setValue(value);
        property.update();
        return property;
    }

    /**
     * Copies the flag and the value, then re-links through the setters, which moves this instance
     * into the source's owners. The id is not copied, and obj must be a ColorProperty or the cast
     * fails.
     */
    @Override
    public void copyFrom(ManagedObject obj) {
        this.deleted = ((ColorProperty)obj).deleted;
        this.value = ((ColorProperty)obj).value;
        this.setObject(((ColorProperty)obj).object);
        this.setPropertyType(((ColorProperty)obj).propertyType);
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
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Changes only the field. A later update is needed for the change to be written.
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.object;
    }

    /**
     * Removes this property from the previous object's collection before adding it to the new one.
     * A null argument only detaches it.
     */
    @Override
    public void setObject(Object value) {
        if (this.object != null) {
            this.object.remove(this);
        }
        this.object = value;
        if (this.object != null) {
            this.object.add(this);
        }
    }

    @Override
    public PropertyType getPropertyType() {
        return this.propertyType;
    }

    @Override
    public void setPropertyType(PropertyType value) {
        if (this.propertyType != null) {
            this.propertyType.remove(this);
        }
        this.propertyType = value;
        if (this.propertyType != null) {
            this.propertyType.add(this);
        }
    }

    /**
     * Detaches the property from the property type first and then from the object, so neither
     * collection keeps it before the superclass delete runs.
     */
    @Override
    public void delete() {
        if (getPropertyType() != null) {
            getPropertyType().remove(this);
        }
        if (getObject() != null) {
            getObject().remove(this);
        }
        super.delete();
    }

    /**
     * Only sets the soft-delete flag, because a color value owns no children to cascade to.
     */
    @Override
    public void deleteCascade() {
        setDeleted(true);
    }

    @Override
    @PostUpdate
    protected void onPostUpdate() {
        super.onPostUpdate();
    }

    @Override
    public boolean isDeleted() {
        if (this.deleted == null) {
            return false;
        }
        return this.deleted;
    }

    /**
     * Returns early when the stored flag already matches the argument. A null stored flag is
     * always written and then updated.
     */
    @Override
    public void setDeleted(boolean deleted) {
        if (this.deleted != null) {
            if (this.deleted == deleted) {
                return;
            }
        }
        this.deleted = deleted;
        update();
    }

}
