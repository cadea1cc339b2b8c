package de.selvira.fentaro.e3;

import fentaro.TypedProperty;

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
 * Class definition for persistent entity ColorRange
 * </p>
 */
@Entity
@Table(name = "COLOR_RANGE", indexes = {
    @Index(columnList="deleted")
})
public class ColorRange extends TypedProperty {

    // The database assigns the id on insert, so it stays null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable=false)
    private Long id;

    @Basic
    private Boolean deleted;

    @ManyToOne
    private PropertyType propertyType;

    /**
     * Default empty constructor
     */
    public ColorRange() {
    }

    /**
     * Protective copy constructor
     */
    public ColorRange(ColorRange that) {
        // References are copied as they are, so the copy shares id and property type but is not
        // added to the property type's collection.
        this.id = that.id;
        this.deleted = that.deleted;
        this.propertyType = that.propertyType;
    }

    /**
     * Copy method
     */
    @Override
    public  void copyFrom(ManagedObject that) {
        // The cast throws ClassCastException unless the argument is a ColorRange. The id is not
        // copied, and the property type goes through the setter so both ends stay linked.
        this.deleted = ((ColorRange) that).deleted;
        setPropertyType(((ColorRange) that).propertyType);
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
    public void setPropertyType(PropertyType propertyType) {
        // Detaching from the old type before attaching the new one keeps both ends in step. Null
        // only detaches, and passing the current type removes and then re-adds it.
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
        // Only the property type's side is detached; the field keeps its reference.
        if (getPropertyType()!= null) {
            getPropertyType().remove(this);
        }
        super.delete();
    }

    // getPropertyType() must not be null here. Every ColorProperty of the property type is
    // cascaded before this range is flagged.
    @Override
    public void deleteCascade() {
        for (ColorProperty o : getPropertyType().getColorProperties()) {
            o.deleteCascade();
        }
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
        // update() runs only when the flag changes or was still null, so repeating a value does
        // nothing.
        if ((this.deleted == null)|| (this.deleted != deleted)) {
            this.deleted = deleted;
            update();
        }
    }

    /**
     * Named constructor
     * @param propertyType
     * @return
     */
    public static ColorRange create(PropertyType propertyType) {
        ColorRange result = new ColorRange();

        result.setPropertyType(propertyType);

        result.update();
        return result;
    }
}
