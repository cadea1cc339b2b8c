/*
 * Persists the allowed value type (range) of a PropertyType. The range is one of an ObjectType,
 * ViewType, PresentationType or PropertyType, kept in four fields. Every range setter calls
 * removeReferencingRange on whichever range is current, clears all four fields, then stores the
 * new one and calls addReferencingRange on it, so each setter leaves at most one range set.
 * setE3TypeRange hands a LocalizedBaseObject to the matching setter, and getE3TypeRange reads the
 * range back in a fixed order. deleteCascade uses the range to pick which of the PropertyType's
 * E3Property values to mark deleted, then marks the range itself deleted.
 */
package de.selvira.fentaro.e3;

import fentaro.LocalizedBaseObject;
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

/**
 * The index on deleted supports the soft-delete flag that isDeleted and setDeleted use.
 */
@Entity
@Table(name = "E3_RANGE", indexes = {
    @Index(columnList = "deleted")
})
public class E3Range extends TypedProperty {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(unique = true, nullable = false)
  private Long id;
  @Basic
  private Boolean deleted;
  // Nullable flag. Its setter is a plain assignment with no update call and no link handling.
  @Basic
  private Boolean fromCurrentPresentation;
  @ManyToOne
  private PropertyType propertyType;
  @ManyToOne
  private ObjectType objectTypeRange;
  @ManyToOne
  private ViewType viewTypeRange;
  @ManyToOne
  private PresentationType presentationTypeRange;
  @ManyToOne
  private PropertyType propertyTypeRange;

  public E3Range() {
    // JPA
  }

  // Assigns every field directly, id included, without any add or addReferencingRange calls,
  // unlike copyFrom.
  public E3Range(E3Range other) {
    this.id = other.id;
    this.deleted = other.deleted;
    this.fromCurrentPresentation = other.fromCurrentPresentation;
    this.propertyType = other.propertyType;
    this.objectTypeRange = other.objectTypeRange;
    this.viewTypeRange = other.viewTypeRange;
    this.presentationTypeRange = other.presentationTypeRange;
    this.propertyTypeRange = other.propertyTypeRange;
  }

  // If e3TypeRange is null or of none of the four range types, setE3TypeRange changes nothing and
  // the range stays empty.
  public static E3Range create(PropertyType propertyType, LocalizedBaseObject e3TypeRange) {
    E3Range propertyRange = new E3Range();
    propertyRange.setPropertyType(propertyType);
    propertyRange.setE3TypeRange(e3TypeRange);
    propertyRange.update();
    return propertyRange;
  }

  // setObjectTypeRange always runs and clears every range, and the other setters run only for
  // non-null values. Example: if other holds only a ViewType, the first call clears this range and
  // the ViewType is then set. If other has no range, this one ends up with none. Throws
  // ClassCastException unless other is an E3Range.
  @Override
  public void copyFrom(ManagedObject other) {
    this.deleted = ((E3Range) other).deleted;
    this.fromCurrentPresentation = ((E3Range) other).fromCurrentPresentation;
    this.setPropertyType(((E3Range) other).propertyType);
    this.setObjectTypeRange(((E3Range) other).objectTypeRange);
    if (((E3Range) other).viewTypeRange != null) {
      this.setViewTypeRange(((E3Range) other).viewTypeRange);
    }
    if (((E3Range) other).presentationTypeRange != null) {
      this.setPresentationTypeRange(((E3Range) other).presentationTypeRange);
    }
    if (((E3Range) other).propertyTypeRange != null) {
      this.setPropertyTypeRange(((E3Range) other).propertyTypeRange);
    }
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

  public Boolean getFromCurrentPresentation() {
    return fromCurrentPresentation;
  }

  public void setFromCurrentPresentation(Boolean fromCurrentPresentation) {
    this.fromCurrentPresentation = fromCurrentPresentation;
  }

  @Override
  public PropertyType getPropertyType() {
    return propertyType;
  }

  // Calls remove on the old type before overwriting the field, then add on the new one. Passing
  // null only detaches.
  public void setPropertyType(PropertyType propertyType) {
    if (this.propertyType != null) {
      this.propertyType.remove(this);
    }
    this.propertyType = propertyType;
    if (this.propertyType != null) {
      this.propertyType.add(this);
    }
  }

  public ObjectType getObjectTypeRange() {
    return objectTypeRange;
  }

  // All four old targets are detached before clearRanges, because clearRanges drops the references
  // needed for those calls. Example: with a ViewType range, setObjectTypeRange(t) detaches the
  // ViewType, nulls all four fields and links t. Passing null leaves no range at all.
  public void setObjectTypeRange(ObjectType objectTypeRange) {
    if (this.objectTypeRange != null) {
      this.objectTypeRange.removeReferencingRange(this);
    }
    if (this.viewTypeRange != null) {
      this.viewTypeRange.removeReferencingRange(this);
    }
    if (this.presentationTypeRange != null) {
      this.presentationTypeRange.removeReferencingRange(this);
    }
    if (this.propertyTypeRange != null) {
      this.propertyTypeRange.removeReferencingRange(this);
    }
    this.clearRanges();
    this.objectTypeRange = objectTypeRange;
    if (this.objectTypeRange != null) {
      this.objectTypeRange.addReferencingRange(this);
    }
  }

  public ViewType getViewTypeRange() {
    return viewTypeRange;
  }

  // Same steps as setObjectTypeRange, storing a ViewType instead.
  public void setViewTypeRange(ViewType viewTypeRange) {
    if (this.objectTypeRange != null) {
      this.objectTypeRange.removeReferencingRange(this);
    }
    if (this.viewTypeRange != null) {
      this.viewTypeRange.removeReferencingRange(this);
    }
    if (this.presentationTypeRange != null) {
      this.presentationTypeRange.removeReferencingRange(this);
    }
    if (this.propertyTypeRange != null) {
      this.propertyTypeRange.removeReferencingRange(this);
    }
    this.clearRanges();
    this.viewTypeRange = viewTypeRange;
    if (this.viewTypeRange != null) {
      this.viewTypeRange.addReferencingRange(this);
    }
  }

  public PresentationType getPresentationTypeRange() {
    return presentationTypeRange;
  }

  // Same steps as setObjectTypeRange, storing a PresentationType instead.
  public void setPresentationTypeRange(PresentationType presentationTypeRange) {
    if (this.objectTypeRange != null) {
      this.objectTypeRange.removeReferencingRange(this);
    }
    if (this.viewTypeRange != null) {
      this.viewTypeRange.removeReferencingRange(this);
    }
    if (this.presentationTypeRange != null) {
      this.presentationTypeRange.removeReferencingRange(this);
    }
    if (this.propertyTypeRange != null) {
      this.propertyTypeRange.removeReferencingRange(this);
    }
    this.clearRanges();
    this.presentationTypeRange = presentationTypeRange;
    if (this.presentationTypeRange != null) {
      this.presentationTypeRange.addReferencingRange(this);
    }
  }

  public PropertyType getPropertyTypeRange() {
    return propertyTypeRange;
  }

  // Same steps as setObjectTypeRange, storing a PropertyType instead.
  public void setPropertyTypeRange(PropertyType propertyTypeRange) {
    if (this.objectTypeRange != null) {
      this.objectTypeRange.removeReferencingRange(this);
    }
    if (this.viewTypeRange != null) {
      this.viewTypeRange.removeReferencingRange(this);
    }
    if (this.presentationTypeRange != null) {
      this.presentationTypeRange.removeReferencingRange(this);
    }
    if (this.propertyTypeRange != null) {
      this.propertyTypeRange.removeReferencingRange(this);
    }
    this.clearRanges();
    this.propertyTypeRange = propertyTypeRange;
    if (this.propertyTypeRange != null) {
      this.propertyTypeRange.addReferencingRange(this);
    }
  }

  // Only nulls the fields and makes no back-link calls. Callers must detach the old targets first.
  private void clearRanges() {
    this.objectTypeRange = null;
    this.viewTypeRange = null;
    this.presentationTypeRange = null;
    this.propertyTypeRange = null;
  }

  // Checks the property type, then the object type, then the presentation type, and last the view
  // type. Returns null when no range is set.
  public LocalizedBaseObject getE3TypeRange() {
    PropertyType valuePropertyType = this.getPropertyTypeRange();
    if (valuePropertyType != null) {
      return valuePropertyType;
    }
    ObjectType valueObjectType = this.getObjectTypeRange();
    if (valueObjectType != null) {
      return valueObjectType;
    }
    PresentationType valuePresentationType = this.getPresentationTypeRange();
    if (valuePresentationType != null) {
      return valuePresentationType;
    }
    return this.getViewTypeRange();
  }

  // null matches no instanceof check, so passing null leaves the current range in place and does
  // not clear it.
  public void setE3TypeRange(LocalizedBaseObject value) {
    if (value instanceof ObjectType) {
      this.setObjectTypeRange((ObjectType) value);
    } else if (value instanceof ViewType) {
      this.setViewTypeRange((ViewType) value);
    } else if (value instanceof PropertyType) {
      this.setPropertyTypeRange((PropertyType) value);
    } else if (value instanceof PresentationType) {
      this.setPresentationTypeRange((PresentationType) value);
    }
  }

  // Detaches from the owning type and from each range target, then hands over to the superclass.
  // The fields themselves are left set.
  @Override
  public void delete() {
    if (this.getPropertyType() != null) {
      this.getPropertyType().remove(this);
    }
    if (this.getObjectTypeRange() != null) {
      this.getObjectTypeRange().removeReferencingRange(this);
    }
    if (this.getViewTypeRange() != null) {
      this.getViewTypeRange().removeReferencingRange(this);
    }
    if (this.getPropertyTypeRange() != null) {
      this.getPropertyTypeRange().removeReferencingRange(this);
    }
    if (this.getPresentationTypeRange() != null) {
      this.getPresentationTypeRange().removeReferencingRange(this);
    }
    super.delete();
  }

  @Override
  public void deleteCascade() {
    // Requires a non-null property type. Walks a copy of that type's E3Property list and tests the
    // one range kind that is set against the matching value of each property.
    for (E3Property p : new ArrayList<>(this.getPropertyType().getE3Properties())) {
      if (this.getObjectTypeRange() != null && p.getObjectValue() != null) {
        ObjectType rangeType = this.getObjectTypeRange();
        ObjectType targetType = p.getObjectValue().getObjectType();
        // Object and presentation ranges also match subtypes. Example: a range of type A covers a
        // value whose type is B when A.isSuperObjectType(B) is true, or when B is A itself.
        if (rangeType == targetType || rangeType.isSuperObjectType(targetType)) {
          p.deleteCascade();
        }
      } else if (this.getViewTypeRange() != null && p.getViewValue() != null) {
        // View and property-type ranges match only the identical type instance, with no subtype
        // check.
        if (this.getViewTypeRange() == p.getViewValue().getViewType()) {
          p.deleteCascade();
        }
      } else if (this.getPresentationTypeRange() != null && p.getPresentationValue() != null) {
        PresentationType rangeType = this.getPresentationTypeRange();
        PresentationType targetType = p.getPresentationValue().getPresentationType();
        if (rangeType == targetType || rangeType.isSuperPresentationType(targetType)) {
          p.deleteCascade();
        }
      } else if (this.getPropertyTypeRange() != null && p.getPropertyValue() != null) {
        if (this.getPropertyTypeRange() == p.getPropertyValue().getPropertyType()) {
          p.deleteCascade();
        }
      }
    }
    // The range is marked deleted only after the matching values have been cascaded.
    this.setDeleted(true);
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
    // Skips the write when nothing changes, so update runs only on an actual change.
    if (this.deleted != null && this.deleted.booleanValue() == deleted) {
      return;
    }
    this.deleted = deleted;
    this.update();
  }
}
