/*
 * Models a persisted object type that belongs to a model type, with a soft-delete flag, localized
 * names and multiple inheritance expressed through ObjectTypeInheritance link rows. The setters
 * keep both sides of a relation in step, and every public list getter returns a new list without
 * soft-deleted entries. Inherited lookups (getAllPropertyTypes, hasPropertyType,
 * isSuperObjectType) walk the super types recursively through getSuperObjectTypes, so a cycle in
 * the hierarchy would recurse without end. deleteCascade soft-deletes dependents before flagging
 * this type, and merge moves objects, property types and presentations onto the type with the same
 * key name in another model type.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedBaseObject;
import fentaro.LocalizedText;

import java.util.ArrayList;
import java.util.HashSet;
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

/**
 * Mapped to table OBJECT_TYPE with an index on the deleted column, the column behind isDeleted.
 */
@Entity
@Table(name="OBJECT_TYPE", indexes = { @Index(columnList = "deleted") } )
public class ObjectType extends LocalizedBaseObject {

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(unique = true, nullable = false)
	private Long id;
	
	// Null is read as not deleted by isDeleted, so rows that never set the flag count as live.
	@Basic
	private Boolean deleted;
	
	/**
	 * description : Dieser 'Object Type' kann nur Basis Type sein und keine eigenen Objekte darstellen. 
	 */
	@Basic 
	private Boolean abbstract;
	
	@Basic
	private Boolean copyName;
	
	/**
	 * description : Bei aktivieren können die Properties der 'Object's dieses Types nicht verändert werden. 
	 */
	@Basic
	private Boolean readOnly;
	
	@ManyToOne
	private ModelType modelType;

	// Raw list that still holds soft-deleted entries; getLocalized filters them out, while add and
	// remove work on this list directly.
	@OneToMany(mappedBy = "localizable")
	private List<LocalizedObjectType> localized = new ArrayList<>();

	/**
	 * description : Beziehungen dieses Objekttypes als Sub Object Type.
	 */
	@OneToMany(mappedBy = "subObjectType")
	private List<ObjectTypeInheritance> superInheritances = new ArrayList<>();
	
	/**
	 * description : Beziehungen dieses Objekttypes als Super Object Type.
	 */
	@OneToMany(mappedBy = "superObjectType")
	private List<ObjectTypeInheritance> subInheritances = new ArrayList<>();

	@OneToMany(mappedBy = "objectType")
	private List<PropertyType> propertyTypes = new ArrayList<>();

	@OneToMany(mappedBy = "objectType")
	private List<PresentationObjectType> presentationObjectTypes = new ArrayList<>();

	@OneToMany(mappedBy = "objectTypeRange")
	private List<E3Range> referencingRanges = new ArrayList<>();

	// Object here is this package's entity type, which shadows java.lang.Object; its isDeleted,
	// getName and deleteCascade are called below.
	@OneToMany(mappedBy = "objectType")
	private List<Object> objects = new ArrayList<>();

	
	public ObjectType() {
	}
	
	// Copies references only, so the relation lists are shared with e rather than duplicated, and
	// a change made through either instance shows in both.
	public ObjectType(ObjectType e) {
		id = e.id;
		deleted = e.deleted;
		abbstract = e.abbstract;
		copyName = e.copyName;
		readOnly = e.readOnly;
		modelType = e.modelType;
		localized = e.localized;
		superInheritances = e.superInheritances;
		subInheritances = e.subInheritances;
		propertyTypes = e.propertyTypes;
		presentationObjectTypes = e.presentationObjectTypes;
		referencingRanges = e.referencingRanges;
		objects = e.objects;
	}
	
	// setModelType also registers the new type in the model type's list before update(); the name
	// is set after update().
	public static ObjectType create(String name, ModelType modelType) {
		ObjectType objectType = new ObjectType();
		objectType.setModelType(modelType);
		objectType.update();
		objectType.setName(name);
		return objectType;
	}

	public static ObjectType create(ModelType modelType) {
		ObjectType objectType = new ObjectType();
		objectType.setModelType(modelType);
		objectType.update();
		return objectType;
	}
	
	// Copies the flags and the model type but not id, names or relations; a template that is not
	// an ObjectType throws ClassCastException. Going through setModelType also adds this instance
	// to the template's model type.
	@Override
	public void copyFrom(ManagedObject templateObject) {
		deleted = ((ObjectType) templateObject).deleted;
		abbstract = ((ObjectType) templateObject).abbstract;
		copyName = ((ObjectType) templateObject).copyName;
		readOnly = ((ObjectType) templateObject).readOnly;
		setModelType(((ObjectType) templateObject).modelType);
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

	public void setId(Long id) {
		this.id = id;
	}

	
	public Boolean getAbbstract() {
		return abbstract;
	}
	
	public void setAbbstract(Boolean abbstract) {
		this.abbstract = abbstract;
	}
	
	public Boolean getCopyName() {
		return copyName;
	}
	
	public void setCopyName(Boolean copyName) {
		this.copyName = copyName;
	}
	
	public Boolean getReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public ModelType getModelType() {
		return modelType;
	}

	// Detaches from the old model type before attaching to the new one; null only detaches, and
	// passing the current model type removes and then re-adds this type.
	public void setModelType(ModelType modelType) {
		if (this.modelType != null) {
			this.modelType.remove(this);
		}
		this.modelType = modelType;
		if (this.modelType != null) {
			this.modelType.add(this);
		}
	}
	
	// Returns a new filtered list, so adding to it does not change the entity; use
	// add(LocalizedObjectType) for that.
	@Override
	public List<LocalizedObjectType> getLocalized() {
		return localized.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	public List<ObjectTypeInheritance> getSuperInheritances() {
		return superInheritances.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	public List<ObjectTypeInheritance> getSubInheritances() {
		return subInheritances.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}

	public List<PropertyType> getPropertyTypes() {
		return propertyTypes.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	public List<PresentationObjectType> getPresentationObjectTypes() {
		return presentationObjectTypes.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	public List<E3Range> getReferencingRanges() {
		return referencingRanges.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	public List<Object> getObjects() {
		return objects.stream().filter(e -> !e.isDeleted()).collect(Collectors.toList());
	}
	
	/**
	 * return : True wenn dieser 'Object Type' kein Super 'Object Type' hat, sonst False.
	 */
	public boolean isRootObjectType() {
		// Counts only non-deleted inheritance links, so a type whose super links are all
		// soft-deleted counts as a root.
		if (getSuperObjectTypes().size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * return : True wenn dieser 'Object Type' ein oder mehrere Sub 'Object Type's hat, sonst False.
	 */
	public boolean hasSubObjectTypes() {
		if (getSubObjectTypes().size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * return : True wenn objectType in der Rekursion über allen Super 'Object Type's gefunden wird, sonst False.
	 */
	public boolean isSuperObjectType(ObjectType objectType) {
		// Depth-first search up the hierarchy. Example: with A above B above C,
		// C.isSuperObjectType(A) sees B, which is not A, then recurses into B and finds A, so it
		// returns true.
		for (ObjectType superObjectType : getSuperObjectTypes()) {
			if (superObjectType.equals(objectType)) {
				return true;
			}
			if (superObjectType.isSuperObjectType(objectType)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * return : Über die ObjectTypeInheritance aufgelöste Liste der Super 'Object Type's, mit Duplikatfilter wegen möglicher Mehrfachvererbung. 
	 */
	public Set<ObjectType> getSuperObjectTypes() {
		// The set collapses several links that resolve to the same super type; its iteration order
		// is not fixed.
		Set<ObjectType> list = new HashSet<>();
		for (ObjectTypeInheritance objectTypeInheritance : getSuperInheritances()) {
			list.add(objectTypeInheritance.getSuperObjectType());
		}	
		return list;
	}
	
	/**
	 * return : Über die ObjectTypeInheritance aufgelöste Liste der Sub 'Object Type's, mit Duplikatfilter wegen möglicher Mehrfachvererbung.
	 */
	public Set<ObjectType> getSubObjectTypes() {
		Set<ObjectType> list = new HashSet<>();
		for (ObjectTypeInheritance objectTypeInheritance : getSubInheritances()) {
			list.add(objectTypeInheritance.getSubObjectType());
		}
		return list;
	}

	/**
	 * <br>(1) Über alle direkten Property Types dieses Object Type.
	 * <br>(2) Über alle direkten Properties Types der Super Object Type's dieses Object Type.
	 * <br>(3) Property Types mit demselben Name werden nur gefunden wenn sie direkt in den Object Type sind, in den Super 'Object Type's sind
	 * 	diese ggf. aber in den Sub 'Object Type's unterdrückt.
	 */
	public List<PropertyType> getAllPropertyTypes() {
		// Own property types are all added, even when two share a key name. Super results,
		// themselves already merged recursively, are added only when their key name is unseen, and
		// a null key name counts as "". Example: own "color", super has "color" and "size", result
		// is own color plus super size. With two supers that share a name, which one wins follows
		// the set order.
		Set<String> propertyKeyNames = new HashSet<>();
		List<PropertyType> list = new ArrayList<>();

		// Selbst.
		for (PropertyType propertyType : getPropertyTypes()) {
			String propertyKeyName = propertyType.getName("key");
			if (propertyKeyName == null) {
				propertyKeyName = "";
			}
			list.add(propertyType);
			propertyKeyNames.add(propertyKeyName);
		}
		// Super.
		for (ObjectType superObjectType : getSuperObjectTypes()) {						
			for (PropertyType superPropertyType : superObjectType.getAllPropertyTypes()) {
				String superPropertyKeyName = superPropertyType.getName("key");
				if (superPropertyKeyName == null) {
					superPropertyKeyName = "";
				}
				if (!propertyKeyNames.contains(superPropertyKeyName)) {
					list.add(superPropertyType);
					propertyKeyNames.add(superPropertyKeyName);
				}
			}
		}
		return list;
	}
	
	// Matches by identity through contains rather than by name, so a super property hidden by name
	// in getAllPropertyTypes still counts here.
	public boolean hasPropertyType(PropertyType propertyType) {
		// Selbst.
		if (getPropertyTypes().contains(propertyType)) {
			return true;
		}
		// Super.
		for (ObjectType superObjectType : getSuperObjectTypes()) {
			if (superObjectType.hasPropertyType(propertyType)) {
				return true;
			}
		}
		return false;
	}
	
	// A null languageKey falls back to the session language. The first property type whose name in
	// that language equals keyName is returned, or null if none matches; a null keyName throws.
	public PropertyType getPropertyType(String keyName, String languageKey) {
		// Language.
		if (languageKey == null) {
			languageKey = DatabaseSession.getInstance().getLanguage();
		}
		for (PropertyType propertyType : getAllPropertyTypes()) {
			if (keyName.equals(propertyType.getName(languageKey))) {
				return propertyType;
			}
		}
		return null;
	}
	
	/**
	 * <br>(1) Nur 'Property Type's die einen Succeeding 'Object Type' referenzieren.
	 * <br>(2) Wenn 'withoutPresentationPropertyTypes' gesetzt ist, werden 'Property Type's mit Presentation Property Types nicht zurückgegeben. 
	 */
	public List<PropertyType> getSucceedingPropertyTypes(boolean withoutPresentationPropertyTypes) {
		// Works on the merged list from getAllPropertyTypes, so inherited property types with a
		// succeeding type are included.
		List<PropertyType> list = new ArrayList<>();
		for (PropertyType propertyType : getAllPropertyTypes()) {
			if (propertyType.getSucceeding() != null) {
				if (withoutPresentationPropertyTypes) {
					if (propertyType.getPresentationPropertyTypes().size() > 0) {
						continue;
					}
				}
				list.add(propertyType);
			}
		}
		return list;
	}
	
	
	@Override
	public LocalizedText createLocalized(String languageKey) {
		// The new text is linked to this type and updated; the languageKey argument is not passed
		// on here.
		LocalizedObjectType localizedObjectType = new LocalizedObjectType();
		localizedObjectType.setLocalizable(this);
		localizedObjectType.update();
		return localizedObjectType;
	}
	
	// Searches only objects directly of this type, not those of sub types; a null languageKey uses
	// the session language.
	public Object getObject(String keyName, String languageKey) {
		// Language.
		if (languageKey == null) {
			languageKey = DatabaseSession.getInstance().getLanguage();
		}
		for (Object object : getObjects()) {
			if (keyName.equals(object.getName(languageKey))) {
				return object;
			}
		}
		return null;
	}

	
	// These add and remove methods change only this side's raw list, with no duplicate check; the
	// owning entities call them to keep both sides in step.
	public void remove(PresentationObjectType presentationObjectType) {
		presentationObjectTypes.remove(presentationObjectType);
	}
	public void add(PresentationObjectType presentationObjectType) {
		presentationObjectTypes.add(presentationObjectType);
	}
	
	public void remove(Object object) {
		objects.remove(object);
	}
	public void add(Object object) {
		objects.add(object);
	}

	public void remove(PropertyType propertyType) {
		propertyTypes.remove(propertyType);
	}
	public void add(PropertyType propertyType) {
		propertyTypes.add(propertyType);
	}

	public void remove(LocalizedObjectType localizedObjectType) {
		localized.remove(localizedObjectType);
	}
	public void add(LocalizedObjectType localizedObjectType) {
		localized.add(localizedObjectType);
	}
	
	public void addReferencingRange(E3Range range) {
		referencingRanges.add(range);
	}
	public void removeReferencingRange(E3Range range) {
		referencingRanges.remove(range);
	}
	
	// Called from ObjectTypeInheritance setters and delete so this side mirrors the link's fields.
	public void removeSubInheritance(ObjectTypeInheritance inheritance) {
		subInheritances.remove(inheritance);
	}
	public void addSubInheritance(ObjectTypeInheritance inheritance) {
		subInheritances.add(inheritance);
	}
	
	public void removeSuperInheritance(ObjectTypeInheritance inheritance) {
		superInheritances.remove(inheritance);
	}
	public void addSuperInheritance(ObjectTypeInheritance inheritance) {
		superInheritances.add(inheritance);
	}
	

	@Override
	public void delete() {
		// Unregisters from the model type's list but leaves the modelType field set before the
		// base delete runs.
		if (getModelType() != null) {
			getModelType().remove(this);
		}
		super.delete();
	}
		
	// Each dependent cascades on a copied list, so its cascade can change this type's lists
	// without disturbing the loop; only non-deleted dependents are visited, and this type is
	// flagged last.
	public void deleteCascade() {
		new ArrayList<>(getObjects()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getPresentationObjectTypes()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getPropertyTypes()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getSubInheritances()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getSuperInheritances()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getLocalized()).forEach(e -> e.deleteCascade());
		new ArrayList<>(getReferencingRanges()).forEach(e -> e.deleteCascade());
		setDeleted(true);
	}
	
	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}
	
	
	@Override
	public boolean isDeleted() {
		if (deleted == null) {
			return false;
		}
		return deleted;
	}

	@Override
	public void setDeleted(boolean value) {
		// update() runs only when the stored value changes; a null flag counts as a change, so
		// setDeleted(false) on null stores false and updates.
		if (deleted == null || deleted != value) {
			deleted = value;
		} else {
			return;
		}
		update();
	}



	// Looks up the type with the same key name in the target model type. If there is none, this
	// type itself moves there. Otherwise its objects and presentations are repointed, its property
	// types merge through PropertyType.merge, and this type stays in its old model type. The loops
	// use copies because the moves can change these lists.
	public void merge(ModelType modelType) {
		// Handelt es sich um einen neuen Object Type?
		ObjectType newObjectType = modelType.getObjectType(getName("key"), "key");
		if (newObjectType == null) {
			System.out.println("target object type " + getName("key") + " not found, interface name: " + getName());
			setModelType(modelType);
			update();
			return;
		}
		// Objects.
		for (Object object : new ArrayList<>(getObjects())) {
			object.setObjectType(newObjectType);
			object.update();
		}
		// Properties.
		for (PropertyType propertyType : new ArrayList<>(getPropertyTypes())) {
			propertyType.merge(newObjectType);
		}
		// Presentations.
		for (PresentationObjectType presentationObjectType : new ArrayList<>(getPresentationObjectTypes())) {
			presentationObjectType.setObjectType(newObjectType);
			presentationObjectType.update();
		}
	}
}
