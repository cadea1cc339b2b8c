package de.selvira.fentaro.e3;

import fentaro.TypedProperty;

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
 * Class definition for persistent entity DateRange
 * </p>
 */
@Entity
@Table(name = "DATE_RANGE", indexes = {
    @Index(columnList="deleted")
})
public class DateRange extends TypedProperty {

    // The database assigns the id on insert, so it stays null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable=false)
    private Long id;

    @Basic
    private Boolean deleted;

    // maxDate and minDate are stored as given; no ordering between them is enforced here, and
    // either may be null.
    @Basic
    private Date maxDate;

    @Basic
    private Date minDate;

    @ManyToOne
    private PropertyType propertyType;

    /**
     * Default empty constructor
     */
    public DateRange() {
    }

    /**
     * Protective copy constructor
     */
    public DateRange(DateRange that) {
        // References are copied directly, so the copy shares id, both dates and the property type
        // but is not added to the property type's collection.
        this.id = that.id;
        this.deleted = that.deleted;
        this.maxDate = that.maxDate;
        this.minDate = that.minDate;
        this.propertyType = that.propertyType;
    }

    /**
     * Copy method
     */
    @Override
    public  void copyFrom(ManagedObject that) {
        // The cast throws ClassCastException unless the argument is a DateRange. The id is not
        // copied; the property type goes through the setter so its collection follows.
        this.deleted = ((DateRange) that).deleted;
        this.maxDate = ((DateRange) that).maxDate;
        this.minDate = ((DateRange) that).minDate;
        setPropertyType(((DateRange) that).propertyType);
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
     * Getter for {@code maxDate}
     * @return the maxDate
     */
    public Date getMaxDate() {
        return maxDate;
    }

    /**
     * Setter for {@code maxDate}
     * @param maxDate the maxDate to set
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Getter for {@code minDate}
     * @return the minDate
     */
    public Date getMinDate() {
        return minDate;
    }

    /**
     * Setter for {@code minDate}
     * @param minDate the minDate to set
     */
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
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
        // only detaches; the current type is removed and re-added.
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

    // getPropertyType() must not be null here. Every DateProperty the property type returns is
    // cascaded first, then this range is flagged.
    @Override
    public void deleteCascade() {
        for (DateProperty o : getPropertyType().getDateProperties()) {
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
        // update() runs only when the flag changes or was still null.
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
    public static DateRange create(PropertyType propertyType) {
        DateRange result = new DateRange();

        // The link is set before update() runs.
        result.setPropertyType(propertyType);

        result.update();
        return result;
    }
}
