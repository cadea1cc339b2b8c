/*
 * Persists one boolean value that an Object holds for a PropertyType, as a row of BOOLEAN_PROPERTY
 * with an indexed soft-delete flag. The setters for the object and the property type keep both
 * owners' collections in step: each removes the property from the old owner and adds it to the new
 * one. create relies on those setters before calling update. Deletion comes in two forms:
 * deleteCascade only sets the flag, while delete detaches the property from both owners before the
 * superclass delete.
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
@Table(name = "BOOLEAN_PROPERTY", indexes = @Index(columnList = "deleted"))
public class BooleanProperty extends ObjectProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable = false)
    private Long id;

    /**
     * Null means the flag was never set, and isDeleted reads that as not deleted.
     */
    @Basic
    private Boolean deleted;

    public BooleanProperty() {
    }

    /**
     * Copies the raw fields, including id, without going through the setters, so neither owner's
     * collection is touched.
     */
    public BooleanProperty(BooleanProperty obj) {
        this.id = obj.id;
        this.deleted = obj.deleted;
        this.value = obj.value;
        this.object = obj.object;
        this.propertyType = obj.propertyType;
    }

    @Basic
    private Boolean value;

    @ManyToOne
    private Object object;

    @ManyToOne
    private PropertyType propertyType;

    /**
     * The new property is linked to both owners and then passed to update. Its value stays null
     * until setValue is called.
     */
    public static BooleanProperty create(Object object, PropertyType propertyType) {
        final BooleanProperty property = new BooleanProperty();
        property.setObject(object);
        property.setPropertyType(propertyType);
        property.update();
        return property;
    }

    /**
     * Copies every field except id. The object and property type go through the setters, so this
     * instance is moved out of its old owners' collections and into the source's. A
     * ClassCastException is thrown if obj is not a BooleanProperty.
     */
    @Override
    public void copyFrom(ManagedObject obj) {
        this.deleted = ((BooleanProperty)obj).deleted;
        this.value = ((BooleanProperty)obj).value;
        this.setObject(((BooleanProperty)obj).object);
        this.setPropertyType(((BooleanProperty)obj).propertyType);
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

    public Boolean getValue() {
        return value;
    }

    /**
     * Only the field changes here. Unlike setDeleted, this calls no update.
     */
    public void setValue(Boolean value) {
        this.value = value;
    }

    @Override
    public Object getObject() {
        return this.object;
    }

    /**
     * Moving from object A to B calls A.remove(this), stores B and then calls B.add(this). Passing
     * null only detaches the property from A.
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

    @Override
    public void deleteCascade() {
        setDeleted(true);
    }

    @Override
    public void delete() {
        if (getObject() != null) {
            getObject().remove(this);
        }
        if (getPropertyType() != null) {
            getPropertyType().remove(this);
        }
        super.delete();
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
     * Returns without calling update when the stored flag already equals the argument. A stored
     * null always counts as a change: setDeleted(false) on a fresh property stores false and calls
     * update.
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
