/*
 * Persists a boolean range tied to one PropertyType in BOOLEAN_RANGE, with an indexed soft-delete
 * flag that is null until first set. setPropertyType keeps the property type's collection in step
 * with the field, and delete removes the range from that collection before the superclass delete.
 * deleteCascade marks each boolean value of the property type as deleted before flagging the range
 * itself.
 */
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

@Entity
@Table(name = "BOOLEAN_RANGE", indexes = @Index(columnList = "deleted"))
public class BooleanRange extends TypedProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable = false)
    private Long id;

    @Basic
    private Boolean deleted;

    public BooleanRange() {
    }

    /**
     * Copies id, the flag and the property type directly, so the property type's collection does
     * not gain this copy.
     */
    public BooleanRange(BooleanRange obj) {
        this.id = obj.id;
        this.deleted = obj.deleted;
        this.propertyType = obj.propertyType;
    }

    @ManyToOne
    private PropertyType propertyType;

    /**
     * Copies the flag and re-links through setPropertyType, which moves this range into the
     * source's property type. The id is left as it was.
     */
    @Override
    public void copyFrom(ManagedObject obj) {
        this.deleted = ((BooleanRange)obj).deleted;
        this.setPropertyType(((BooleanRange)obj).propertyType);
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

    @Override
    public PropertyType getPropertyType() {
        return this.propertyType;
    }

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
    public void delete() {
        if (getPropertyType() != null) {
            getPropertyType().remove(this);
        }
        super.delete();
    }

    /**
     * Walks every BooleanProperty that the range's property type holds, whichever Object each one
     * belongs to, and soft-deletes it. Each call updates only if that property's flag actually
     * changes. The range is flagged last.
     */
    @Override
    public void deleteCascade() {
        for (BooleanProperty p : getPropertyType().getBooleanProperties()) {
            p.deleteCascade();
        }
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
     * Skips update when the flag is unchanged. A null flag is always overwritten and followed by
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
