/*
 * Persists an integer-valued property attached to an Object under a PropertyType. setObject and
 * setPropertyType call remove on the previous owner and add on the new one. create wires both
 * links and then calls update, and the integer itself is a plain nullable field. delete detaches
 * from both owners, while deleteCascade only sets the deleted flag because this class holds no
 * dependents to spread it to.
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
@Table(name = "INT_PROPERTY", indexes = {
    @Index(columnList = "deleted")
})
public class IntProperty extends ObjectProperty {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(unique = true, nullable = false)
  private Long id;
  @Basic
  private Boolean deleted;
  // Nullable: create never sets it, so a new property holds null until setValue is called.
  @Basic
  private Integer value;
  @ManyToOne
  private Object object;
  @ManyToOne
  private PropertyType propertyType;

  public IntProperty() {
    // JPA
  }

  // Copies fields directly, id included, without any add calls on the owner or the type.
  public IntProperty(IntProperty other) {
    this.id = other.id;
    this.deleted = other.deleted;
    this.value = other.value;
    this.object = other.object;
    this.propertyType = other.propertyType;
  }

  public static IntProperty create(Object object, PropertyType propertyType) {
    IntProperty intProperty = new IntProperty();
    intProperty.setObject(object);
    intProperty.setPropertyType(propertyType);
    intProperty.update();
    return intProperty;
  }

  // Throws ClassCastException unless other is an IntProperty. The value and the deleted flag are
  // assigned directly, while the owner and the type go through the setters so their back-links
  // move.
  @Override
  public void copyFrom(ManagedObject other) {
    this.deleted = ((IntProperty) other).deleted;
    this.value = ((IntProperty) other).value;
    this.setObject(((IntProperty) other).object);
    this.setPropertyType(((IntProperty) other).propertyType);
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

  public Integer getValue() {
    return value;
  }

  // Plain assignment with no update call, unlike setDeleted.
  public void setValue(Integer value) {
    this.value = value;
  }

  @Override
  public Object getObject() {
    return object;
  }

  @Override
  public void setObject(Object object) {
    // The old owner is detached while its reference is still held, then the new one is attached.
    if (this.object != null) {
      this.object.remove(this);
    }
    this.object = object;
    if (this.object != null) {
      this.object.add(this);
    }
  }

  @Override
  public PropertyType getPropertyType() {
    return propertyType;
  }

  @Override
  public void setPropertyType(PropertyType propertyType) {
    if (this.propertyType != null) {
      this.propertyType.remove(this);
    }
    this.propertyType = propertyType;
    if (this.propertyType != null) {
      this.propertyType.add(this);
    }
  }

  @Override
  public void delete() {
    // Unlinks from the type and the owner but leaves both fields set, then defers to the
    // superclass.
    if (this.getPropertyType() != null) {
      this.getPropertyType().remove(this);
    }
    if (this.getObject() != null) {
      this.getObject().remove(this);
    }
    super.delete();
  }

  @Override
  public void deleteCascade() {
    // Only flags this property, and setDeleted does nothing if it is already flagged.
    this.setDeleted(true);
  }

  @PostUpdate
  @Override
  protected void onPostUpdate() {
    super.onPostUpdate();
  }

  @Override
  public boolean isDeleted() {
    if (this.deleted == null) {
      return false;
    }
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    // A null flag with false still gets stored and updated, while a matching flag returns early.
    if (this.deleted != null && this.deleted.booleanValue() == deleted) {
      return;
    }
    this.deleted = deleted;
    this.update();
  }
}
