/*
 * Persists one property of an Object whose value is a reference to another entity: an Object, a
 * View, a Presentation or another E3Property. Each link setter calls remove/removeReferencing on
 * the previous target and add/addReferencing on the new one. The add, remove, addReferencing and
 * removeReferencing methods here keep the inverse lists of presentation properties and of
 * properties that point at this one. setValue stores a value in the one matching field and clears
 * the other three, and getValue reads them back in a fixed order. Removal has two paths: delete
 * detaches this property from all its links, while deleteCascade sets the deleted flag and then
 * spreads it to everything that depends on this property.
 */
package de.selvira.fentaro.e3;

import fentaro.ObjectProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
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
 * The index on the deleted column backs the soft-delete flag that isDeleted and setDeleted work
 * with.
 */
@Entity
@Table(name = "E3_PROPERTY", indexes = {
    @Index(columnList = "deleted", name = "deleted")
})
public class E3Property extends ObjectProperty {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(unique = true, nullable = false)
  private Long id;
  // Nullable wrapper: a row that was never marked reads as null, and isDeleted treats that as not
  // deleted.
  @Basic
  private Boolean deleted;
  @ManyToOne
  private Object object;
  @ManyToOne
  private PropertyType propertyType;
  // When values are written through setValue, at most one of objectValue, viewValue,
  // presentationValue and propertyValue is non-null at a time.
  @ManyToOne
  private Object objectValue;
  @ManyToOne
  private View viewValue;
  @ManyToOne
  private Presentation presentationValue;
  @ManyToOne
  private E3Property propertyValue;
  // Inverse side of propertyValue; it also holds deleted entries, which the getter filters out.
  // CascadeType.REMOVE makes JPA remove the properties that point here when this entity is
  // removed.
  @OneToMany(mappedBy = "propertyValue", cascade = CascadeType.REMOVE)
  private List<E3Property> referencingProperties = new ArrayList<>();
  // Inverse of the e3Property link on PresentationProperty, filled through add and remove below.
  @OneToMany(mappedBy = "e3Property")
  private List<PresentationProperty> presentationProperties = new ArrayList<>();

  public E3Property() {
    // JPA
  }

  // Copies every field, including id. The two lists are shared with the source, not copied, so a
  // change to either list shows up in both objects.
  public E3Property(E3Property other) {
    this.id = other.id;
    this.deleted = other.deleted;
    this.object = other.object;
    this.propertyType = other.propertyType;
    this.objectValue = other.objectValue;
    this.viewValue = other.viewValue;
    this.presentationValue = other.presentationValue;
    this.propertyValue = other.propertyValue;
    this.referencingProperties = other.referencingProperties;
    this.presentationProperties = other.presentationProperties;
  }

  // All links are wired through the setters before update runs, so the owner, the type and the
  // value target each get their add call first.
  public static E3Property create(Object object, PropertyType propertyType, java.lang.Object value) {
    E3Property e3Property = new E3Property();
    e3Property.setObject(object);
    e3Property.setPropertyType(propertyType);
    e3Property.setValue(value);
    e3Property.update();
    return e3Property;
  }

  // Throws ClassCastException unless other is an E3Property. Links go through the setters so
  // back-links move. deleted is assigned directly with no update call, and id and the two lists
  // are not copied.
  @Override
  public void copyFrom(ManagedObject other) {
    this.deleted = ((E3Property) other).deleted;
    this.setObject(((E3Property) other).object);
    this.setPropertyType(((E3Property) other).propertyType);
    this.setObjectValue(((E3Property) other).objectValue);
    this.setViewValue(((E3Property) other).viewValue);
    this.setPresentationValue(((E3Property) other).presentationValue);
    this.setPropertyValue(((E3Property) other).propertyValue);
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
    // The old owner must be told before the field is overwritten, because afterwards its reference
    // is gone. Passing null only detaches.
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

  public Object getObjectValue() {
    return objectValue;
  }

  // The same detach-then-attach steps are used by the view, presentation and property value
  // setters below, each through removeReferencing and addReferencing on its target.
  public void setObjectValue(Object objectValue) {
    if (this.objectValue != null) {
      this.objectValue.removeReferencing(this);
    }
    this.objectValue = objectValue;
    if (this.objectValue != null) {
      this.objectValue.addReferencing(this);
    }
  }

  public View getViewValue() {
    return viewValue;
  }

  public void setViewValue(View viewValue) {
    if (this.viewValue != null) {
      this.viewValue.removeReferencing(this);
    }
    this.viewValue = viewValue;
    if (this.viewValue != null) {
      this.viewValue.addReferencing(this);
    }
  }

  public Presentation getPresentationValue() {
    return presentationValue;
  }

  public void setPresentationValue(Presentation presentationValue) {
    if (this.presentationValue != null) {
      this.presentationValue.removeReferencing(this);
    }
    this.presentationValue = presentationValue;
    if (this.presentationValue != null) {
      this.presentationValue.addReferencing(this);
    }
  }

  public E3Property getPropertyValue() {
    return propertyValue;
  }

  public void setPropertyValue(E3Property propertyValue) {
    if (this.propertyValue != null) {
      this.propertyValue.removeReferencing(this);
    }
    this.propertyValue = propertyValue;
    if (this.propertyValue != null) {
      this.propertyValue.addReferencing(this);
    }
  }

  public List<E3Property> getReferencingProperties() {
    // Builds a new list on each call, leaving out deleted entries, so edits to the result do not
    // touch the stored list.
    return this.referencingProperties.stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
  }

  public List<PresentationProperty> getPresentationProperties() {
    return this.presentationProperties.stream().filter(p -> !p.isDeleted()).collect(Collectors.toList());
  }

  // Checks propertyValue, then objectValue, then presentationValue, and last viewValue. The order
  // only matters when more than one field was set through the individual setters.
  public java.lang.Object getValue() {
    E3Property valueProperty = this.getPropertyValue();
    if (valueProperty != null) {
      return valueProperty;
    }
    Object valueObject = this.getObjectValue();
    if (valueObject != null) {
      return valueObject;
    }
    Presentation valuePresentation = this.getPresentationValue();
    if (valuePresentation != null) {
      return valuePresentation;
    }
    return this.getViewValue();
  }

  // Example: setValue(view) clears the object, property and presentation values and stores the
  // view. null clears all four. A value of any other type matches no branch and leaves the current
  // value unchanged.
  public void setValue(java.lang.Object value) {
    if (value == null) {
      this.setObjectValue(null);
      this.setPropertyValue(null);
      this.setViewValue(null);
      this.setPresentationValue(null);
    } else if (value instanceof Object) {
      this.setObjectValue((Object) value);
      this.setPropertyValue(null);
      this.setViewValue(null);
      this.setPresentationValue(null);
    } else if (value instanceof Presentation) {
      this.setObjectValue(null);
      this.setPropertyValue(null);
      this.setViewValue(null);
      this.setPresentationValue((Presentation) value);
    } else if (value instanceof View) {
      this.setObjectValue(null);
      this.setPropertyValue(null);
      this.setViewValue((View) value);
      this.setPresentationValue(null);
    } else if (value instanceof E3Property) {
      this.setObjectValue(null);
      this.setPropertyValue((E3Property) value);
      this.setViewValue(null);
      this.setPresentationValue(null);
    }
  }

  // propagated from PresentationProperty:

  public void remove(PresentationProperty presentationProperty) {
    // List.remove drops only the first equal entry, and add does no duplicate check, so adding
    // twice leaves two entries.
    this.presentationProperties.remove(presentationProperty);
  }

  public void add(PresentationProperty presentationProperty) {
    this.presentationProperties.add(presentationProperty);
  }

  // propagated from E3Property:

  public void removeReferencing(E3Property e3Property) {
    this.referencingProperties.remove(e3Property);
  }

  public void addReferencing(E3Property e3Property) {
    this.referencingProperties.add(e3Property);
  }

  // ManagedObject:

  @Override
  public void delete() {
    // Unlinks this property from each value target, its type and its owner before handing over to
    // the superclass. The value fields other than propertyValue keep their references.
    if (this.getPresentationValue() != null) {
      this.getPresentationValue().removeReferencing(this);
    }
    if (this.getObjectValue() != null) {
      this.getObjectValue().removeReferencing(this);
    }
    if (this.getViewValue() != null) {
      this.getViewValue().removeReferencing(this);
    }
    // This property leaves the target's referencing list before the target cascades, so that
    // cascade does not come back to this property.
    E3Property valueProperty = this.getPropertyValue();
    if (valueProperty != null) {
      valueProperty.removeReferencing(this);
      this.setPropertyValue(null);
      valueProperty.deleteCascade();
    }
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
    // Marking deleted before recursing ends the cascade if references between properties loop back
    // to this property.
    if (this.isDeleted()) {
      return;
    }
    this.setDeleted(true);
    // Presentation properties are cascaded first, then properties that reference this one. Each
    // loop runs over a copy that already excludes deleted entries.
    new ArrayList<>(this.getPresentationProperties()).forEach(PresentationProperty::deleteCascade);
    new ArrayList<>(this.getReferencingProperties()).forEach(E3Property::deleteCascade);
  }

  @PostUpdate
  @Override
  protected void onPostUpdate() {
    super.onPostUpdate();
  }

  @Override
  public boolean isDeleted() {
    // A null flag counts as not deleted.
    if (this.deleted == null) {
      return false;
    }
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    // Returns early when the stored flag already matches, so update only runs on a real change. A
    // null flag with false still gets written and updated.
    if (this.deleted != null && this.deleted.booleanValue() == deleted) {
      return;
    }
    this.deleted = deleted;
    this.update();
  }
}
