/*
 * Defines a persisted property definition that belongs to an ObjectType. It holds count bounds
 * (min/max), an ordering index, flags, and inverse one-to-many lists of the typed ranges and typed
 * property values that point at it. Each list getter returns a fresh copy without soft-deleted
 * rows. The add/remove pairs keep those in-memory lists in step, and setObjectType keeps the
 * owner's collection in step. Group labels live per language on LocalizedPropertyType rows and are
 * cached in a transient map. getRanges also collects ranges from same-keyed property types on
 * super object types, and hasValueWithUnit, merge and deleteCascade build on these lists.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedBaseObject;
import fentaro.LocalizedText;
import fentaro.ObjectProperty;
import fentaro.TypedProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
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
import javax.persistence.Transient;

/**
 * The table index covers the deleted column that every list getter and isDeleted consult.
 */
@Entity
@Table(name = "PROPERTY_TYPE", indexes = {@Index(columnList = "deleted")})
public class PropertyType extends LocalizedBaseObject {

    // Values for the succeeding field.
    public static final int kSimpleSucceeding = 0;

    // Only the meaning given by the constant names is known here; nothing in this class reads
    // these values.
    public static final int kInheritIndirectSucceeding = 1;

    public static final int kInheritDirectSucceeding = 2;

    // The IDENTITY strategy lets the database assign the key on insert, so a freshly constructed
    // instance has a null id until it is written.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(unique = true, nullable = false)
    private Long id;

    // Nullable on purpose: isDeleted treats null as false, and setDeleted treats null as "not yet
    // set" and always writes.
    @Basic
    private Boolean deleted;

    @Basic
    private Boolean deleteObjectCascade;

    @Basic
    private Boolean important;

    @Basic
    private Long indexx;

    // Upper bound on the number of values; the single-argument factory defaults it to 1, and
    // hasValueWithUnit only accepts exactly 2.
    @Basic
    @Column(name = "maxx")
    private Long max;

    // Lower bound on the number of values; the single-argument factory defaults it to 0.
    @Basic
    @Column(name = "minn")
    private Long min;

    // Expected to hold one of the kSimpleSucceeding, kInheritIndirectSucceeding or
    // kInheritDirectSucceeding values, or null when unset.
    @Basic
    private Integer succeeding;

    // Change this only through setObjectType so that the owning ObjectType's own list of property
    // types stays consistent.
    @ManyToOne
    private ObjectType objectType;

    // Inverse side of a mappedBy relation: the foreign key lives on LocalizedPropertyType, so
    // adding to this list alone does not persist a link; setLocalizable on the child does.
    @OneToMany(mappedBy = "localizable")
    private List<LocalizedPropertyType> localized = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<PresentationPropertyType> presentationPropertyTypes = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<E3Range> e3Ranges = new ArrayList<>();

    // E3Ranges whose propertyTypeRange points at this type, as opposed to e3Ranges, whose
    // propertyType points here; deleteCascade removes both kinds.
    @OneToMany(mappedBy = "propertyTypeRange")
    private List<E3Range> referencingRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<BooleanRange> booleanRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DateRange> dateRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DoubleRange> doubleRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DurationRange> durationRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<IntRange> intRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<LinkRange> linkRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<StringRange> stringRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<ColorRange> colorRanges = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<E3Property> e3Properties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<BooleanProperty> booleanProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<ColorProperty> colorProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DateProperty> dateProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DoubleProperty> doubleProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<DurationProperty> durationProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<IntProperty> intProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<LinkProperty> linkProperties = new ArrayList<>();

    @OneToMany(mappedBy = "propertyType")
    private List<StringProperty> stringProperties = new ArrayList<>();

    // Language-to-group cache, not persisted. setGroup clears it for all languages. A language
    // whose group is null is stored as null, which get cannot tell apart from a missing key, so
    // that language is re-read on every call.
    @Transient
    private HashMap<String, String> groups = new HashMap<>();

    public PropertyType() {
    }

    // Shallow copy including the id: every list and the group cache are the same objects as in
    // toCopy, so mutating one instance's list changes the other's.
    public PropertyType(PropertyType toCopy) {
        this.id = toCopy.id;
        this.deleted = toCopy.deleted;
        this.deleteObjectCascade = toCopy.deleteObjectCascade;
        this.important = toCopy.important;
        this.indexx = toCopy.indexx;
        this.max = toCopy.max;
        this.min = toCopy.min;
        this.succeeding = toCopy.succeeding;
        this.objectType = toCopy.objectType;
        this.localized = toCopy.localized;
        this.presentationPropertyTypes = toCopy.presentationPropertyTypes;
        this.e3Ranges = toCopy.e3Ranges;
        this.referencingRanges = toCopy.referencingRanges;
        this.booleanRanges = toCopy.booleanRanges;
        this.dateRanges = toCopy.dateRanges;
        this.doubleRanges = toCopy.doubleRanges;
        this.durationRanges = toCopy.durationRanges;
        this.intRanges = toCopy.intRanges;
        this.linkRanges = toCopy.linkRanges;
        this.stringRanges = toCopy.stringRanges;
        this.colorRanges = toCopy.colorRanges;
        this.e3Properties = toCopy.e3Properties;
        this.booleanProperties = toCopy.booleanProperties;
        this.dateProperties = toCopy.dateProperties;
        this.doubleProperties = toCopy.doubleProperties;
        this.durationProperties = toCopy.durationProperties;
        this.intProperties = toCopy.intProperties;
        this.linkProperties = toCopy.linkProperties;
        this.stringProperties = toCopy.stringProperties;
        this.colorProperties = toCopy.colorProperties;
        this.groups = toCopy.groups;
    }

    // Sets the bounds and the owner before update(), so the owner's collection already holds the
    // new instance when it is written.
    public static PropertyType create(ObjectType objectType) {
        PropertyType result = new PropertyType();
        result.setMin(0l);
        result.setMax(1l);
        result.setObjectType(objectType);
        result.update();
        return(result);
    }

    // The name is attached after update() through setName(name, language), so the localized text
    // is created for an instance whose fields are already written.
    public static PropertyType create(
            String name, String language, ObjectType objectType, long min, long max
    ) {
        PropertyType result = new PropertyType();
        result.setMin(min);
        result.setMax(max);
        result.setObjectType(objectType);
        result.update();
        result.setName(name, language);
        return(result);
    }

    // Unlike the other factories, this one sets indexx before update(). It assigns name and group
    // afterwards in the session's current language, via setName(name) and setGroup(group).
    public static PropertyType create(
            String name, ObjectType objectType, long min, long max, String group, long indexx
    ) {
        PropertyType result = new PropertyType();
        result.setMin(min);
        result.setMax(max);
        result.setObjectType(objectType);
        result.setIndexx(indexx);
        result.update();
        result.setName(name);
        result.setGroup(group);
        return(result);
    }

    // Copies only scalar fields and the owner; the id, every child list and the group cache stay
    // untouched. The owner goes through setObjectType so that both ObjectTypes' lists move. A
    // non-PropertyType argument fails with ClassCastException on the first cast.
    @Override
    public void copyFrom(ManagedObject mo) {
        this.deleted = ((PropertyType)mo).deleted;
        this.deleteObjectCascade = ((PropertyType)mo).deleteObjectCascade;
        this.important = ((PropertyType)mo).important;
        this.indexx = ((PropertyType)mo).indexx;
        this.max = ((PropertyType)mo).max;
        this.min = ((PropertyType)mo).min;
        this.succeeding = ((PropertyType)mo).succeeding;
        this.setObjectType(((PropertyType)mo).objectType);
    }

    // This and the other lifecycle overrides only re-declare the superclass hook under a JPA
    // callback annotation; the work is the superclass's.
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

    public Boolean getDeleteObjectCascade() {
        return deleteObjectCascade;
    }

    public void setDeleteObjectCascade(Boolean deleteObjectCascade) {
        this.deleteObjectCascade = deleteObjectCascade;
    }

    public Boolean getImportant() {
        return important;
    }

    public void setImportant(Boolean important) {
        this.important = important;
    }

    public Long getIndexx() {
        return indexx;
    }

    public void setIndexx(Long indexx) {
        this.indexx = indexx;
    }

    public Long getMax() {
        return max;
    }

    public void setMax(Long max) {
        this.max = max;
    }

    public Long getMin() {
        return min;
    }

    public void setMin(Long min) {
        this.min = min;
    }

    public Integer getSucceeding() {
        return succeeding;
    }

    public void setSucceeding(Integer succeeding) {
        this.succeeding = succeeding;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    // The old owner's remove runs before the new owner's add, so passing the current owner ends
    // with it added again, and passing null just detaches.
    public void setObjectType(ObjectType objectType) {
        if (this.objectType != null) {
            this.objectType.remove(this);
        }
        this.objectType = objectType;
        if (this.objectType != null) {
            this.objectType.add(this);
        }
    }

    // Returns a new list each call, so callers cannot alter the mapped collection through it; use
    // add/remove(LocalizedPropertyType) for that.
    @Override
    public List<LocalizedPropertyType> getLocalized() {
        List<LocalizedPropertyType> result = this.localized.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
        return(result);
    }

    // Same pattern as every list getter below: stream the mapped list, drop rows whose isDeleted()
    // is true, and collect into a new list.
    public List<PresentationPropertyType> getPresentationPropertyTypes() {
        return presentationPropertyTypes.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<E3Range> getE3Ranges() {
        return e3Ranges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<E3Range> getReferencingRanges() {
        return referencingRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<BooleanRange> getBooleanRanges() {
        return booleanRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<DateRange> getDateRanges() {
        return dateRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<DoubleRange> getDoubleRanges() {
        return doubleRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<DurationRange> getDurationRanges() {
        return durationRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<IntRange> getIntRanges() {
        return intRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<LinkRange> getLinkRanges() {
        return linkRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<StringRange> getStringRanges() {
        return stringRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<ColorRange> getColorRanges() {
        return colorRanges.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<E3Property> getE3Properties() {
        return e3Properties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<BooleanProperty> getBooleanProperties() {
        return booleanProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<DateProperty> getDateProperties() {
        return dateProperties.stream().
                filter(e -> !e.isDeleted()).
                collect(Collectors.toList());
    }

    public List<DoubleProperty> getDoubleProperties() {
        return doubleProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<DurationProperty> getDurationProperties() {
        return durationProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<ColorProperty> getColorProperties() {
        return colorProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<IntProperty> getIntProperties() {
        return intProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<LinkProperty> getLinkProperties() {
        return linkProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    public List<StringProperty> getStringProperties() {
        return stringProperties.stream()
                .filter(e -> !e.isDeleted())
                .collect(Collectors.toList());
    }

    // Own non-deleted ranges come first in a fixed order: boolean, date, double, duration, E3,
    // int, link, string, color. Then, for each super object type, any property type whose "key"
    // name equals this one's (or where both are null) adds its own getRanges() result, which
    // recurses further up. Example: own IntRange plus a super type's "weight" type holding an
    // E3Range gives [IntRange, E3Range]. A null objectType throws NullPointerException at the
    // loop.
    public List<TypedProperty> getRanges() {
        List<TypedProperty> result = new ArrayList<>();
        result.addAll(this.getBooleanRanges());
        result.addAll(this.getDateRanges());
        result.addAll(this.getDoubleRanges());
        result.addAll(this.getDurationRanges());
        result.addAll(this.getE3Ranges());
        result.addAll(this.getIntRanges());
        result.addAll(this.getLinkRanges());
        result.addAll(this.getStringRanges());
        result.addAll(this.getColorRanges());
        for (ObjectType s: this.getObjectType().getSuperObjectTypes()) {
            for (PropertyType p: s.getPropertyTypes()) {
                String name1 = this.getName("key");
                String name2 = p.getName("key");
                if (name1 == null && name2 == null) {
                    result.addAll(p.getRanges());
                }
                // Because & binds tighter than &&, this reads name1 != null && (name2 != null &
                // name1.equals(name2)); equals(null) is false, so no exception arises when only
                // name2 is null.
                if (name1 != null && name2 != null & name1.equals(name2)) {
                    result.addAll(p.getRanges());
                }
            }
        }
        return(result);
    }

    // Links the new row to this type and writes it. The locale is not set here; callers such as
    // setGroup call setLocale afterwards.
    @Override
    public LocalizedPropertyType createLocalized(String language) {
        LocalizedPropertyType result = new LocalizedPropertyType();
        result.setLocalizable(this);
        result.update();
        return(result);
    }

    // Resolves against the language of the current DatabaseSession, so the same instance can
    // return different groups in different sessions.
    public String getGroup() {
        DatabaseSession ds = DatabaseSession.getInstance();
        return(getGroup(ds.getLanguage()));
    }

    public void setGroup(String group) {
        DatabaseSession ds = DatabaseSession.getInstance();
        setGroup(group, ds.getLanguage());
    }

    // A null group returns early, so this method cannot clear a group. Otherwise the whole cache
    // is emptied so the next getGroup re-reads the database. If localized rows exist for the
    // language, only the first one yielded by the set's iterator is changed. Otherwise a new row
    // is created with the locale and group set.
    public void setGroup(String group, String language) {
        if (group == null) {
            return;
        }
        this.groups.clear();
        Set<LocalizedText> ls = this.getLocalized(language);
        if (ls.size() > 0) {
            Iterator<LocalizedText> it = ls.iterator();
            if (it.hasNext()) {
                LocalizedPropertyType lt = (LocalizedPropertyType)it.next();
                lt.setGroupp(group);
                lt.update();
            }
        } else {
            LocalizedPropertyType lpt = this.createLocalized(language);
            lpt.setLocale(language);
            lpt.setGroupp(group);
            lpt.update();
        }
    }

    // Read-through cache: a miss calls getUncachedGroup and stores the result, so later reads
    // avoid the database until setGroup clears the map.
    public String getGroup(String language) {
        String result = this.groups.get(language);
        if (result == null) {
            result = this.getUncachedGroup(language);
            this.groups.put(language, result);
        }
        return(result);
    }

    // Bypasses the cache; returns null when no localized row exists for the language.
    public String getUncachedGroup(String language) {
        String result = null;
        LocalizedPropertyType lpt = (LocalizedPropertyType)this.getUncachedLocalized(language);
        if (lpt != null) {
            result = lpt.getGroupp();
        }
        return(result);
    }

    // Only this type's own non-deleted values, with nothing inherited, unlike getRanges; the order
    // here puts duration before double.
    public List<ObjectProperty> getProperties() {
        List<ObjectProperty> result = new ArrayList<>();
        result.addAll(this.getBooleanProperties());
        result.addAll(this.getDateProperties());
        result.addAll(this.getDurationProperties());
        result.addAll(this.getDoubleProperties());
        result.addAll(this.getE3Properties());
        result.addAll(this.getIntProperties());
        result.addAll(this.getLinkProperties());
        result.addAll(this.getStringProperties());
        result.addAll(this.getColorProperties());
        return(result);
    }

    // This and the following add/remove methods only adjust the in-memory inverse list; remove
    // relies on equals and removes one occurrence, and neither checks the deleted flag.
    public void remove(PresentationPropertyType presentationPropertyType) {
        this.presentationPropertyTypes.remove(presentationPropertyType);
    }

    public void add(PresentationPropertyType presentationPropertyType) {
        this.presentationPropertyTypes.add(presentationPropertyType);
    }

    public void remove(E3Property e3Property) {
        this.e3Properties.remove(e3Property);
    }

    public void add(E3Property e3Property) {
        this.e3Properties.add(e3Property);
    }

    public void remove(BooleanProperty booleanProperty) {
        this.booleanProperties.remove(booleanProperty);
    }

    public void add(BooleanProperty booleanProperty) {
        this.booleanProperties.add(booleanProperty);
    }

    public void remove(ColorProperty colorProperty) {
        this.colorProperties.remove(colorProperty);
    }

    public void add(ColorProperty colorProperty) {
        this.colorProperties.add(colorProperty);
    }

    public void remove(DurationProperty durationProperty) {
        this.durationProperties.remove(durationProperty);
    }

    public void add(DurationProperty durationProperty) {
        this.durationProperties.add(durationProperty);
    }

    public void remove(DateProperty dateProperty) {
        this.dateProperties.remove(dateProperty);
    }

    public void add(DateProperty dateProperty) {
        this.dateProperties.add(dateProperty);
    }

    public void remove(StringProperty stringProperty) {
        this.stringProperties.remove(stringProperty);
    }

    public void add(StringProperty stringProperty) {
        this.stringProperties.add(stringProperty);
    }

    public void add(IntProperty intProperty) {
        this.intProperties.add(intProperty);
    }

    public void remove(IntProperty intProperty) {
        this.intProperties.remove(intProperty);
    }

    public void remove(DoubleProperty doubleProperty) {
        this.doubleProperties.remove(doubleProperty);
    }

    public void add(DoubleProperty doubleProperty) {
        this.doubleProperties.add(doubleProperty);
    }

    public void remove(LinkProperty linkProperty) {
        this.linkProperties.remove(linkProperty);
    }

    public void add(LinkProperty linkProperty) {
        this.linkProperties.add(linkProperty);
    }

    public void remove(DateRange dateRange) {
        this.dateRanges.remove(dateRange);
    }

    public void add(ColorRange colorRange) {
        this.colorRanges.add(colorRange);
    }

    public void remove(ColorRange colorRange) {
        this.colorRanges.remove(colorRange);
    }

    public void add(DateRange dateRange) {
        this.dateRanges.add(dateRange);
    }

    public void remove(LocalizedPropertyType lpt) {
        this.localized.remove(lpt);
    }

    public void add(LocalizedPropertyType lpt) {
        this.localized.add(lpt);
    }

    public void remove(E3Range e3Range) {
        this.e3Ranges.remove(e3Range);
    }

    public void add(E3Range e3Range) {
        this.e3Ranges.add(e3Range);
    }

    public void remove(DurationRange durationRange) {
        this.durationRanges.remove(durationRange);
    }

    public void add(DurationRange durationRange) {
        this.durationRanges.add(durationRange);
    }

    public void remove(BooleanRange booleanRange) {
        this.booleanRanges.remove(booleanRange);
    }

    public void add(BooleanRange booleanRange) {
        this.booleanRanges.add(booleanRange);
    }

    public void remove(StringRange stringRange) {
        this.stringRanges.remove(stringRange);
    }

    public void add(StringRange stringRange) {
        this.stringRanges.add(stringRange);
    }

    public void remove(DoubleRange doubleRange) {
        this.doubleRanges.remove(doubleRange);
    }

    public void add(DoubleRange doubleRange) {
        this.doubleRanges.add(doubleRange);
    }

    public void remove(IntRange intRange) {
        this.intRanges.remove(intRange);
    }

    public void add(IntRange intRange) {
        this.intRanges.add(intRange);
    }

    public void remove(LinkRange linkRange) {
        this.linkRanges.remove(linkRange);
    }

    public void add(LinkRange linkRange) {
        this.linkRanges.add(linkRange);
    }

    // Maintains referencingRanges, which needs its own method names because add/remove(E3Range)
    // already target e3Ranges.
    public void addReferencingRange(E3Range e3Range) {
        this.referencingRanges.add(e3Range);
    }

    public void removeReferencingRange(E3Range e3Range) {
        this.referencingRanges.remove(e3Range);
    }

    // Detaches from the owning ObjectType before the superclass deletion; child rows are not
    // touched, whereas deleteCascade handles them.
    @Override
    public void delete() {
        if (this.getObjectType() != null) {
            this.getObjectType().remove(this);
        }
        super.delete();
    }

    // Soft-deletes every non-deleted child, including localized rows and ranges owned by other
    // types that reference this one, and only then marks this row deleted. Each filtered list is
    // copied again before iterating. Unlike delete(), this does not detach from the ObjectType.
    public void deleteCascade() {
        new ArrayList<>(this.getBooleanProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDateProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDurationProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getIntProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDoubleProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getLinkProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getStringProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getColorProperties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getE3Properties()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getE3Ranges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDateRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDurationRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getDoubleRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getIntRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getLinkRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getStringRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getBooleanRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getColorRanges()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getPresentationPropertyTypes()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getLocalized()).forEach(e -> e.deleteCascade());
        new ArrayList<>(this.getReferencingRanges()).forEach(e -> e.deleteCascade());
        this.setDeleted(true);
    }

    @PostUpdate
    @Override
    protected void onPostUpdate() {
        super.onPostUpdate();
    }

    // A null flag counts as not deleted, so rows written before the column was filled read as
    // live.
    @Override
    public boolean isDeleted() {
        if (deleted == null) {
            return(false);
        }
        return(deleted);
    }

    // Skips the write when the stored value already equals the argument; a null stored flag always
    // leads to assignment and update().
    @Override
    public void setDeleted(boolean deleted) {
        if (this.deleted != null && this.deleted == deleted) {
            return;
        }
        this.deleted = deleted;
        this.update();
    }

    // Repoints this type's non-deleted property values at the matching property type on another
    // ObjectType. It first looks up by "key" name, then by display name with a null language. If
    // neither matches, this type itself moves to the target and becomes the target. Ranges are
    // never moved. When a match exists, this type stays on its old owner.
    public void merge(ObjectType to) {
        String toName = this.getName("key");
        PropertyType targetPT = null;
        if (toName != null && toName.length() > 0) {
            targetPT = to.getPropertyType(toName, "key");
        }
        if (targetPT == null) {
            targetPT = to.getPropertyType(this.getName(), null);
        }
        if (targetPT == null) {
            // Printed to standard output; toName may be null here when this type had no "key"
            // name.
            System.out.println(
                    "target property type "
                            + toName
                            + " of "
                            + this.getObjectType().getName("key")
                            + " not found"
            );
            this.setObjectType(to);
            this.update();
            targetPT = this;
        }
        List<ObjectProperty> props = this.getProperties();
        // Iterates over a copy because setPropertyType on each value may change this type's
        // property lists.
        for (ObjectProperty property: new ArrayList<>(props)) {
            property.setPropertyType(targetPT);
            property.update();
        }
    }

    // Accepts only max == 2 with at least two ranges, inherited ones included. Every range must be
    // Int, E3, String or Double. Int, String and Double exclude one another, though one kind may
    // repeat. At least one E3 range and one value range are needed. Example: [IntRange, E3Range]
    // gives true; [IntRange, DoubleRange, E3Range] fails at the DoubleRange; a null max gives
    // false.
    public boolean hasValueWithUnit() {
        if (!Long.valueOf(2l).equals(this.getMax())) {
            return(false); // exactly one value with a unit needs to be present
        }
        if (this.getRanges().size() < 2) {
            return(false); // at least two ranges (one for the numeric/string value, one for the unit)
        }
        boolean numeric = false;
        boolean unit = false;
        boolean doublee = false;
        boolean x = false;
        // getRanges() is evaluated a second time here, so inherited ranges are collected again.
        for (TypedProperty p: this.getRanges()) {
            if (p instanceof IntRange) {
                if (doublee || x) {
                    return(false);
                }
                numeric = true;
            } else if (p instanceof E3Range) {
                unit = true;
            } else if (p instanceof StringRange) {
                if (doublee || numeric) {
                    return(false);
                }
                x = true;
            } else if (p instanceof DoubleRange) {
                if (numeric || x) {
                    return(false);
                }
                doublee = true;
            } else {
                return(false);
            }
        }
        // A value kind without an E3 range, or E3 ranges alone, both end as false.
        if (numeric || doublee || x) {
            if (!unit) {
                return(false);
            }
            return(true);
        }
        return(false);
    }
}
