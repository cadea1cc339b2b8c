/*
 * Models a persisted kind of presentation that belongs to a ViewType and can inherit from other
 * presentation types through PresentationTypeInheritance link rows. Deletion is soft: a Boolean
 * flag is set, and every collection getter returns a fresh list with flagged entries filtered out.
 * The inheritance links are read through those getters and walked recursively to test ancestry and
 * to gather inherited presentation object types, with names under the "key" language deciding
 * which inherited type is hidden. deleteCascade flags dependents before the type itself, and merge
 * folds this type into a same-named type of another view type.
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

@Entity
@Table(name = "PRESENTATION_TYPE", indexes = {
		@Index(columnList = "deleted")
})
public class PresentationType extends LocalizedBaseObject {

	// Orientation values are bit flags (1, 2, 4), so supportedLayoutOrientations can hold several
	// at once and isLayoutSupported tests them with a bitwise AND. NONE is 0 and therefore never
	// reports as supported.
	public static final int LAYOUT_ORIENTATION_NONE = 0;
	public static final int LAYOUT_ORIENTATION_TOP_DOWN = 1;
	public static final int LAYOUT_ORIENTATION_LEFT_RIGHT = 2;
	public static final int LAYOUT_ORIENTATION_ORGANIC = 4;
	
	// Layout modes are plain sequential codes, not flags, so they are compared as whole values
	// rather than combined.
	public static final int LAYOUT_MODE_AUTOMATIC = 0;
	public static final int LAYOUT_MODE_ASSISTED = 1;
	public static final int LAYOUT_MODE_MANUALLY = 2;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(unique = true, nullable = false)
    @Basic(optional = false)
	private Long id;

	// Null is read as not deleted by isDeleted, so rows stored before the flag was set count as
	// live.
	@Basic
	private Boolean deleted;

	@Basic
	private Boolean abbstract;

	@Basic
	private Boolean standardPresentation;
	
	// Bit mask of the LAYOUT_ORIENTATION_* flags; for example 5 means top-down plus organic.
	@Basic
	private Integer supportedLayoutOrientations;

	@ManyToOne
	private ViewType viewType;

	@OneToMany(mappedBy = "localizable")
	private List<LocalizedPresentationType> localized;

	@OneToMany(mappedBy = "subPresentationType")
	private List<PresentationTypeInheritance> superInheritances;

	@OneToMany(mappedBy = "superPresentationType")
	private List<PresentationTypeInheritance> subInheritances;

	@OneToMany(mappedBy = "presentationType")
	private List<PresentationObjectType> presentationObjectTypes;

	@OneToMany(mappedBy = "presentationTypeRange")
	private List<E3Range> referencingRanges;

	@OneToMany(mappedBy = "presentationType")
	private List<Presentation> presentations;

	// Starts every relation list empty so the add and remove helpers and the filtering getters can
	// run on a new, unpersisted instance.
	public PresentationType() {
		super();
		this.localized = new ArrayList<LocalizedPresentationType>();
		this.superInheritances = new ArrayList<PresentationTypeInheritance>();
		this.subInheritances = new ArrayList<PresentationTypeInheritance>();
		this.presentationObjectTypes = new ArrayList<PresentationObjectType>();
		this.referencingRanges = new ArrayList<E3Range>();
		this.presentations = new ArrayList<Presentation>();
	}

	// Copies field values, and the collection fields refer to the very same list objects as the
	// source, so a change to a list through either instance is seen by both.
	public PresentationType(PresentationType presentationType) {
		super();

		this.id = presentationType.id;
		this.deleted = presentationType.deleted;
		this.abbstract = presentationType.abbstract;
		this.standardPresentation = presentationType.standardPresentation;
		this.supportedLayoutOrientations = presentationType.supportedLayoutOrientations;
		this.viewType = presentationType.viewType;
		this.localized = presentationType.localized;
		this.superInheritances = presentationType.superInheritances;
		this.subInheritances = presentationType.subInheritances;
		this.presentationObjectTypes = presentationType.presentationObjectTypes;
		this.referencingRanges = presentationType.referencingRanges;
		this.presentations = presentationType.presentations;
	}

	// Copies scalar state from another PresentationType; the argument must be one, or the cast
	// throws ClassCastException. The view type goes through setViewType so that both view types'
	// collections stay in step, while the relation lists are left as they are.
	@Override
	public void copyFrom(ManagedObject object) {
		this.deleted = ((PresentationType)object).deleted;
		this.abbstract = ((PresentationType)object).abbstract;
		this.standardPresentation = ((PresentationType)object).standardPresentation;
		this.supportedLayoutOrientations = ((PresentationType)object).supportedLayoutOrientations;
		setViewType(((PresentationType)object).viewType);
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

	public Boolean getAbbstract() {
		return abbstract;
	}

	public void setAbbstract(Boolean abbstract) {
		this.abbstract = abbstract;
	}

	public Boolean getIsStandardPresentation() {
		return standardPresentation;
	}

	public void setIsStandardPresentation(Boolean standardPresentation) {
		this.standardPresentation = standardPresentation;
	}

	public Integer getSupportedLayoutOrientations() {
		return supportedLayoutOrientations;
	}

	public void setSupportedLayoutOrientations(Integer supportedLayoutOrientations) {
		this.supportedLayoutOrientations = supportedLayoutOrientations;
	}

	public ViewType getViewType() {
		return viewType;
	}

	// Keeps both sides of the link in step: detaches from the old view type, then attaches to the
	// new one. Passing null only detaches, and passing the current view type removes and re-adds
	// it.
	public void setViewType(ViewType viewType) {
		if (this.viewType != null)
			this.viewType.remove(this);
		this.viewType = viewType;
		if (this.viewType != null)
			this.viewType.add(this);
	}

	// Returns a new list, so adding to or removing from the result does not change the stored
	// relation; the other filtered getters below work the same way.
	@Override
	public List<LocalizedPresentationType> getLocalized() {
		return localized.stream().filter((localized) -> {
			if (!localized.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	public List<PresentationTypeInheritance> getSuperInheritances() {
		return superInheritances.stream().filter((inheritance) -> {
			if (!inheritance.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	public List<PresentationTypeInheritance> getSubInheritances() {
		return subInheritances.stream().filter((inheritance) -> {
			if (!inheritance.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	public List<PresentationObjectType> getPresentationObjectTypes() {
		return presentationObjectTypes.stream().filter((presentationObjectType) -> {
			if (!presentationObjectType.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	public List<E3Range> getReferencingRanges() {
		return referencingRanges.stream().filter((range) -> {
			if (!range.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	public List<Presentation> getPresentations() {
		return presentations.stream().filter((presentation) -> {
			if (!presentation.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	@Override
	public LocalizedText createLocalized(String language) {
		LocalizedPresentationType localized = new LocalizedPresentationType();
		localized.setLocalizable(this);
		localized.update();
		return localized;
	}

	// Only live links with a non-null super end contribute; the super types themselves are
	// returned without a check of their own deleted flag.
	public List<PresentationType> getSuperPresentationTypes() {
		List<PresentationType> superPresentationTypes = new ArrayList<PresentationType>();
		for (PresentationTypeInheritance inheritance : getSuperInheritances()) {
			if (inheritance.getSuperPresentationType() != null)
				superPresentationTypes.add(inheritance.getSuperPresentationType());
		}
		return superPresentationTypes;
	}

	public List<PresentationType> getSubPresentationTypes() {
		List<PresentationType> subPresentationTypes = new ArrayList<PresentationType>();
		for (PresentationTypeInheritance inheritance : getSubInheritances()) {
			if (inheritance.getSubPresentationType() != null)
				subPresentationTypes.add(inheritance.getSubPresentationType());
		}
		return subPresentationTypes;
	}

	// A type with no live super links is treated as a root of the inheritance graph.
	public boolean isRootPresentationType() {
		if (getSuperPresentationTypes().size() == 0) 
			return true;
		else 
			return false;
	}

	public boolean hasSubPresentationTypes() {
		if (getSubPresentationTypes().size() > 0)
			return true;
		else 
			return false;
	}

	// Depth-first walk up the ancestry: true when the argument is a direct super type or a super
	// of any super. The recursion ends only if the inheritance links contain no cycle.
	public boolean isSuperPresentationType(PresentationType presentationType) {
		for (PresentationType superPresentationType : getSuperPresentationTypes()) {
			if (superPresentationType.equals(presentationType) || superPresentationType.isSuperPresentationType(presentationType))
				return true;
		}
		return false;
	}

	// Own object types come first, then those of each super type in order, each gathered
	// recursively. An inherited type is skipped when one with the same "key" name is already in
	// the result, so a nearer definition hides a farther one. For example, own A named "a" plus a
	// super holding A' "a" and B "b" yields [A, B]. Inherited types without a key name are always
	// added, and own types are never deduplicated against each other.
	public List<PresentationObjectType> getAllPresentationObjectTypes() {
		Set<String> names = new HashSet<String>();
		List<PresentationObjectType> result = new ArrayList<PresentationObjectType>();
		for (PresentationObjectType presentationObjectType : getPresentationObjectTypes()) {
			result.add(presentationObjectType);
			String name = presentationObjectType.getName("key");
			if (name != null)
				names.add(name);
		}
		for (PresentationType superPresentationType : getSuperPresentationTypes()) {
			for (PresentationObjectType inheritedType : superPresentationType.getAllPresentationObjectTypes()) {
				String name = inheritedType.getName("key");
				if (name != null) {
					// The "key" name is read again here; it is the same value as name, so the
					// check tests the name found just above.
					if (!names.contains(inheritedType.getName("key"))) {
						result.add(inheritedType);
						names.add(name);
					}
				} else 
					result.add(inheritedType);
			}
		}
		return result;
	}

	// A null language falls back to the session language. The search runs over the merged list
	// from getAllPresentationObjectTypes, so the first match wins and an own type beats an
	// inherited one. The name must not be null, and null is returned when nothing matches.
	public PresentationObjectType getPresentationObjectType(String name, String language) {
		if (language == null)
			language = DatabaseSession.getInstance().getLanguage();
		for (PresentationObjectType objectType : getAllPresentationObjectTypes()) {
			if (name.equals(objectType.getName(language)))
				return objectType;
		}
		return null;
	}

	public boolean isLayoutSupported(int layoutOrientation) {
		// For example, a mask of 5 asked for LEFT_RIGHT (2) gives 5 & 2 = 0, so false, while
		// ORGANIC (4) gives 4, so true. The mask is unboxed, so it must be set before this is
		// called.
		if ((getSupportedLayoutOrientations() &	layoutOrientation) > 0)
			return true;
		else 
			return false;
	}

	// Filters the inherited-and-own list by object type, so each candidate must have a non-null
	// object type for the equals call.
	public List<PresentationObjectType> getPresentationObjectTypes(ObjectType objectType) {
		List<PresentationObjectType> result = new ArrayList<PresentationObjectType>();
		for (PresentationObjectType presentationObjectType : getAllPresentationObjectTypes()) {
			if (presentationObjectType.getObjectType().equals(objectType))
				result.add(presentationObjectType);
		}
		return result;
	}

	// These add and remove helpers change only this side of each relation; the setter on the other
	// entity calls them to keep both sides in step, as PresentationTypeInheritance does for the
	// inheritance lists.
	public void addReferencingRange(E3Range range) {
		this.referencingRanges.add(range);
	}

	public void removeReferencingRange(E3Range range) {
		this.referencingRanges.remove(range);
	}

	public void remove(PresentationObjectType presentationObjectType) {
		this.presentationObjectTypes.remove(presentationObjectType);
	}

	public void add(PresentationObjectType presentationObjectType) {
		this.presentationObjectTypes.add(presentationObjectType);
	}

	public void remove(Presentation presentation) {
		this.presentations.remove(presentation);
	}

	public void add(Presentation presentation) {
		this.presentations.add(presentation);
	}

	public void remove(LocalizedPresentationType localized) {
		this.localized.remove(localized);
	}

	public void add(LocalizedPresentationType localized) {
		this.localized.add(localized);
	}

	public void removeSubInheritance(PresentationTypeInheritance inheritance) {
		this.subInheritances.remove(inheritance);
	}

	public void addSubInheritance(PresentationTypeInheritance inheritance) {
		this.subInheritances.add(inheritance);
	}

	public void removeSuperInheritance(PresentationTypeInheritance inheritance) {
		this.superInheritances.remove(inheritance);
	}

	public void addSuperInheritance(PresentationTypeInheritance inheritance) {
		this.superInheritances.add(inheritance);
	}

	/*
		A PresentationType belongs to a ViewType
		When deleting a PresentationType, it must be removed from the ViewType
	*/
	@Override
	public void delete() {
		if (getViewType() != null)
			getViewType().remove(this);
		super.delete();
	}

	// Each collection is copied before looping so the loop is not disturbed if a child's cascade
	// changes it. The dependents are flagged in this order: presentations, object types, links
	// where this is the super, links where this is the sub, localized texts, referencing ranges.
	// Only after all of them is this type itself flagged through setDeleted, which leaves its view
	// type link in place.
	public void deleteCascade() {
		List<Presentation> presentations = new ArrayList<Presentation>(getPresentations());
		for (Presentation presentation : presentations) {
			presentation.deleteCascade();
		}
		List<PresentationObjectType> presentationObjectTypes = new ArrayList<PresentationObjectType>(getPresentationObjectTypes());
		for (PresentationObjectType presentationObjectType : presentationObjectTypes) {
			presentationObjectType.deleteCascade();
		}
		List<PresentationTypeInheritance> presentationTypeInheritance = new ArrayList<PresentationTypeInheritance>(getSubInheritances());
		for (PresentationTypeInheritance inheritance : presentationTypeInheritance) {
			inheritance.deleteCascade();
		}
		presentationTypeInheritance = new ArrayList<PresentationTypeInheritance>(getSuperInheritances());
		for (PresentationTypeInheritance inheritance : presentationTypeInheritance) {
			inheritance.deleteCascade();
		}
		List<LocalizedPresentationType> localizedPresentationTypes = new ArrayList<LocalizedPresentationType>(getLocalized());
		for (LocalizedPresentationType localizedPresentationType : localizedPresentationTypes) {
			localizedPresentationType.deleteCascade();
		}
		List<E3Range> e3Ranges = new ArrayList<E3Range>(getReferencingRanges());
		for (E3Range e3Range : e3Ranges) {
			e3Range.deleteCascade();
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
		if (deleted == null)
			return false;
		else
			return deleted;
	}

	@Override
	public void setDeleted(boolean value) {
		// A repeated value returns early and skips update. A null flag is always written, so
		// setDeleted(false) on a fresh row still stores false and calls update.
		if (deleted != null && deleted.booleanValue() == value)
			return;
		deleted = value;
		update();
	}

	// Looks up a type with the same "key" name in the target view type. If none exists, this type
	// is moved there and saved. Otherwise its live presentations are re-pointed to that type and
	// each object type is merged into it, while this type stays under its current view type.
	public void merge(ViewType targetViewType) {
		PresentationType targetPresentationType = targetViewType.getPresentationType(getName("key"), "key");
		if (targetPresentationType == null) {
			System.out.println("target presentation type not found");
			setViewType(targetViewType);
			update();
			return;
		}
		List<Presentation> presentations = new ArrayList<Presentation>(getPresentations());
		for (Presentation presentation : presentations) {
			presentation.setPresentationType(targetPresentationType);
			presentation.update();
		}
		List<PresentationObjectType> presentationObjectTypes = new ArrayList<PresentationObjectType>(getPresentationObjectTypes());
		for (PresentationObjectType presentationObjectType : presentationObjectTypes) {
			presentationObjectType.merge(targetPresentationType);
		}
	}
}
