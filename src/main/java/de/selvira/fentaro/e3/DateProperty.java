package de.selvira.fentaro.e3;

import fentaro.ObjectProperty;

import java.util.Date;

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
 *
 * @description <p>
 * Class definition for persistent entity DateProperty
 * </p>
 */
@Entity
@Table(name = "DATE_PROPERTY", indexes = {
    @Index(columnList="deleted")
})
public class DateProperty extends ObjectProperty {

    // The database assigns the id on insert, so it stays null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable=false)
    private Long id;

    @Basic
    private Boolean deleted;

    @Basic
    private Date value;

    // Object is the entity type of this package, not java.lang.Object; setObject depends on its
    // add and remove.
    @ManyToOne
    private Object object;

    @ManyToOne
    private PropertyType propertyType;

    /**
     * Default empty constructor
     */
    public DateProperty() {
    }

    /**
     * Protective copy constructor
     */
    public DateProperty(DateProperty that) {
        // References are copied directly, so the copy shares id, object and property type but is
        // registered with neither owner.
        this.id = that.id;
        this.deleted = that.deleted;
        this.value = that.value;
        this.object = that.object;
        this.propertyType = that.propertyType;
    }

    /**
     * Copy method
     */
    @Override
    public  void copyFrom(ManagedObject that) {
        // The cast throws ClassCastException unless the argument is a DateProperty. The id is not
        // copied; both associations go through their setters so the owners' collections follow.
        this.deleted = ((DateProperty) that).deleted;
        this.value = ((DateProperty) that).value;
        setObject(((DateProperty) that).object);
        setPropertyType(((DateProperty) that).propertyType);
    }

    // <editor-fold defaultstate="collapsed" desc="Lifecycle handling">

    /**
     * Enhancement on {@code postPersist} lifecycle event
     */
    @PostPersist
    @Override
    protected void onPostPersist() {
        super.onPostPersist();
    }

    /**
     * Enhancement on {@code postLoad} lifecycle event
     */
    @PostLoad
    @Override
    protected void onPostLoad() {
        super.onPostLoad();
    }

    /**
     * Enhancement on {@code postRemove} lifecycle event
     */
    @PostRemove
    @Override
    protected void onPostRemove() {
        super.onPostRemove();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">

    /**
     * Getter for {@code id}
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * Setter for {@code id}
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Getter for {@code value}
     * @return the value
     */
    public Date getValue() {
        return value;
    }

    /**
     * Setter for {@code value}
     * @param value the value to set
     */
    public void setValue(Date value) {
        this.value = value;
    }

    /**
     * Getter for {@code object}
     * @return the object
     */
    @Override
    public Object getObject() {
        return object;
    }

    /**
     * Setter for {@code object}
     * @param object the object to set
     */
    @Override
    public void setObject(Object object) {
        // Leaving the old object before joining the new one keeps both ends in step. Null only
        // detaches, and the same object is removed and re-added.
        if (this.object != null) {
            this.object.remove(this);
        }
        this.object = object;
        if (this.object != null) {
            this.object.add(this);
        }
    }

    /**
     * Getter for {@code propertyType}
     * @return the propertyType
     */
    @Override
    public PropertyType getPropertyType() {
        return propertyType;
    }

    /**
     * Setter for {@code propertyType}
     * @param propertyType the propertyType to set
     */
    @Override
    public void setPropertyType(PropertyType propertyType) {
        // Same detach-then-attach rule as setObject, for the property type.
        if (this.propertyType != null) {
            this.propertyType.remove(this);
        }
        this.propertyType = propertyType;
        if (this.propertyType != null) {
            this.propertyType.add(this);
        }
    }

    // </editor-fold>

    @Override
    public void delete() {
        // Both back-references are dropped before super.delete(); the fields themselves keep their
        // values.
        if (getObject() != null) {
            getObject().remove(this);
        }
        if (getPropertyType()!= null) {
            getPropertyType().remove(this);
        }
        super.delete();
    }

    // Unlike delete(), this only sets the flag and leaves the property in its owners' collections.
    @Override
    public void deleteCascade() {
        setDeleted(true);
    }

    @PostUpdate
    @Override
    protected void onPostUpdate() {
        super.onPostUpdate();
    }

    @Override
    public boolean isDeleted() {
        // A null flag counts as not deleted.
        if (deleted == null) {
            return false;
        }
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        // update() runs only on a real change or the first assignment; the Boolean is unboxed for
        // the comparison.
        if ((this.deleted == null)|| (this.deleted != deleted)) {
            this.deleted = deleted;
            update();
        }
    }

    /**
     * Named constructor
     * @param object
     * @param propertyType
     * @return
     */
    public static DateProperty create(Object object, PropertyType propertyType) {
        DateProperty result = new DateProperty();

        // Both links are in place before the single update() call; either argument may be null.
        result.setObject(object);
        result.setPropertyType(propertyType);

        result.update();
        return result;
    }
}
