/*
 * Persists a presentation with a soft-delete flag, layout settings and links to one View and one
 * PresentationType. Its relation setters keep both sides in step by calling remove on the old
 * owner and add on the new one. Getters for its child lists (localized texts, presentation
 * objects, properties that reference it) return fresh lists that skip soft-deleted entries. Its
 * operations look up objects, match layout values, sort presentation objects and renumber their
 * indexes, and soft-delete the presentation along with its children.
 */
package de.selvira.fentaro.e3;

import fentaro.HorizontalIndexComparator;
import fentaro.LocalizedObject2;
import fentaro.LocalizedText;
import fentaro.ObjectNameComparator;
import fentaro.VerticalIndexComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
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
 * Container for the presentation objects of a view, bound to a presentation type.
 */
@Entity
@Table(name = "PRESENTATION", indexes = {
		@Index(columnList = "deleted"),
	})
public class Presentation extends LocalizedObject2  {

	// The database assigns this through an identity column, so it stays null until the entity is
	// persisted.
	@Id
	@Basic(optional = false)
	@GeneratedValue(strategy = javax.persistence.GenerationType.IDENTITY)
	@Column(unique = true, nullable = false)
	private Long id;

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Basic
	private Boolean deleted;

    // 0 matches every orientation, see isLayoutOrientation
	@Basic
	private Integer layoutOrientation;
	
	// isLayoutMode matches only when this value is non-null and equal to the argument.
	@Basic
    private Integer layoutMode;
    
    
	public Integer getLayoutOrientation() {
		return layoutOrientation;
	}

	public void setLayoutOrientation(Integer layoutOrientation) {
		this.layoutOrientation = layoutOrientation;
	}

	public Integer getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(Integer layoutMode) {
		this.layoutMode = layoutMode;
	}
	
	@ManyToOne
	private View view;
	
	public View getView() {
		return view;
	}

	// Unregisters from the previous view before switching and registers with the new one, so the
	// view's list stays consistent; null just detaches. Reassigning the same view removes and then
	// re-adds. Nothing is persisted here.
	public void setView(View view) {
		if (this.view != null)
			this.view.remove(this);
		this.view = view;
		if (this.view != null)
			this.view.add(this);
	}
	
	@ManyToOne
	private PresentationType presentationType;
	
	public PresentationType getPresentationType() {
		return presentationType;
	}

	public void setPresentationType(PresentationType presentationType) {
		if (this.presentationType != null)
			this.presentationType.remove(this);
		this.presentationType = presentationType;
		if (this.presentationType != null)
			this.presentationType.add(this);
	}

	@OneToMany(mappedBy = "localizable")
	private List<LocalizedPresentation> localized = new ArrayList<>();

	// Builds a new list of the non-deleted entries. Changes made to the returned list do not reach
	// the backing list, so callers must use add and remove instead.
	@Override
	public List<LocalizedPresentation> getLocalized() {
		return localized.stream().filter(e -> {
			if (!e.isDeleted()) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
	}

	@OneToMany(mappedBy = "presentation")
	private List<PresentationObject> presentationObjects = new ArrayList<>();

	public List<PresentationObject> getPresentationObjects() {
		return presentationObjects.stream().filter(e -> {
			if (!e.isDeleted()) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
	}

	// Holds properties whose presentationValue points at this presentation; addReferencing and
	// removeReferencing maintain it.
	@OneToMany(mappedBy = "presentationValue")
	private List<E3Property> referencingProperties = new ArrayList<>();

	public Presentation() { }

	// Assigns the collection references rather than copying them, so the copy and the source share
	// the same lists.
	public Presentation(Presentation presentation) {
		id = presentation.id;
		deleted = presentation.deleted;
		layoutOrientation = presentation.layoutOrientation;
		view = presentation.view;
		presentationType = presentation.presentationType;
		localized = presentation.localized;
		presentationObjects = presentation.presentationObjects;
		referencingProperties = presentation.referencingProperties;
		layoutMode = presentation.layoutMode;
	}
	
	

	public List<E3Property> getReferencingProperties() {
		return referencingProperties.stream().filter(e -> {
			if (!e.isDeleted()) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
	}

	@Override
	public LocalizedText createLocalized(String language) {
		LocalizedPresentation e = new LocalizedPresentation();

		e.setLocalizable(this);
		e.update();

		return e;
	}

	// The setters register the new presentation with the view and the type before update persists
	// it.
	public static Presentation create(View view, PresentationType presentationType) {
		Presentation presentation = new Presentation();
		presentation.setView(view);
		presentation.setPresentationType(presentationType);
		presentation.update();
		return presentation;
	}

	// Matches by reference identity (==), not equals, and only among non-deleted presentation
	// objects.
	public List<PresentationObject> getPresentationObjects(Object object) {
		List<PresentationObject> result = new ArrayList<>();
		for (PresentationObject presentationObject : getPresentationObjects()) {
			if (presentationObject.getObject() == object) {
				result.add(presentationObject);
			}
		}
		return result;
	}

	public PresentationObject getAnyPresentationObjects(Object object) {
		for (PresentationObject presentationObject : getPresentationObjects()) {
			if (presentationObject.getObject() == object) {
				return presentationObject;
			}
		}
		return null;
	}

	// A null or 0 stored orientation matches any argument. For example, a stored 1 matches 1 but
	// not 2.
	public boolean isLayoutOrientation(Integer orientation) {
		if (this.getLayoutOrientation() == null || this.getLayoutOrientation().equals(orientation)
				|| this.getLayoutOrientation().equals(0)) {
			return true;
		}
		return false;
	}

	// A null stored mode matches nothing, not even a null argument.
	public boolean isLayoutMode(Integer mode) {
		if (this.getLayoutMode() != null && this.getLayoutMode().equals(mode)) {
			return true;
		}
		return false;
	}
	
	// Sorts a copy, so the backing list keeps its order.
	public List<PresentationObject> getSortedPresentationObjects() {
		List<PresentationObject> sorted = new ArrayList<>(getPresentationObjects());
		
		Collections.sort(sorted, new ObjectNameComparator(this));
		
		return sorted;
	}

	// A null, 0 or 2 mode sorts with VerticalIndexComparator and any other mode with
	// HorizontalIndexComparator. The null check runs first, so the unboxing comparisons cannot
	// fail. With updateIndices, each object's index is overwritten with its sorted position and
	// persisted; for three objects that gives 0, 1 and 2. The source list is never reordered.
	public static List<PresentationObject> sort(List<PresentationObject> source, Integer layoutMode, boolean updateIndices) {
		if (layoutMode == null || 2 == layoutMode || 0 == layoutMode) {
			List<PresentationObject> sorted = new ArrayList<>(source);
			Collections.sort(sorted, new VerticalIndexComparator());

			if (updateIndices) {
				for (int i = 0; i < sorted.size(); i++) {
					sorted.get(i).setVerticalIndex(i);
					sorted.get(i).update();
				}
			}
			
			return sorted;
		}
		List<PresentationObject> sorted = new ArrayList<>(source);
		Collections.sort(sorted, new HorizontalIndexComparator());

		if (updateIndices) {
			for (int i = 0; i < sorted.size(); i++) {
				sorted.get(i).setHorizontalIndex(i);
				sorted.get(i).update();
			}
		}
		
		return sorted;
	}

	// True only when the owning view lists this presentation. Any Throwable raised during the
	// check also yields false.
	public boolean isAttached() {
		try {
			View ownerView = this.getView();
			if (ownerView != null && ownerView.getPresentations().contains(this)) {
				return true;
			}
		} catch (Throwable t) {
			return false;
		}
		return false;
	}

	// A null type name returns an empty list. Names are compared in the given language, so a
	// presentation object without a type would throw.
	public List<PresentationObject> getPresentationObjects(String typeName, String language) {
		List<PresentationObject> result = new ArrayList<>();
		if (typeName == null) {
			return result;
		}
		for (PresentationObject presentationObject : getPresentationObjects()) {
			if (typeName.equals(presentationObject.getPresentationObjectType().getName(language))) {
				result.add(presentationObject);
			}
		}
		return result;
	}

	// These add and remove methods change only the raw lists, without checking deleted flags or
	// persisting. The other side's setters call them.
	public void removeReferencing(E3Property property) {
		referencingProperties.remove(property);
	}
	
	public void addReferencing(E3Property property) {
		referencingProperties.add(property);
	}

	public void remove(PresentationObject presentationObject) {
		presentationObjects.remove(presentationObject);
	}
	
	public void add(PresentationObject presentationObject) {
		presentationObjects.add(presentationObject);
	}
	
	public void remove(LocalizedPresentation presentation) {
		localized.remove(presentation);
	}
	
	public void add(LocalizedPresentation presentation) {
		localized.add(presentation);
	}

	// Detaches from the type and the view before the superclass deletion.
	@Override
	public void delete() {
		if (this.getPresentationType() != null)
			this.getPresentationType().remove(this);
		
		if (this.getView() != null)
			this.getView().remove(this);

		super.delete();
	}
	
	// Requires a non-null view. If this presentation is the project's presentation, that link is
	// cleared first. Each child list is copied before iterating so that changes during the cascade
	// cannot disturb the loop. There is no early return for an already deleted presentation.
	public void deleteCascade() {
		if (this.getView().getModel() != null) {
			Project project = this.getView().getModel().getModelType().getProject();
			if (project.getPresentation() == this)
				project.setPresentation(null);;
		}
		
		new ArrayList<>(getReferencingProperties())
			.forEach(E3Property::deleteCascade);

		new ArrayList<>(getPresentationObjects())
			.forEach(PresentationObject::deleteCascade);
		
		new ArrayList<>(getLocalized())
			.forEach(LocalizedPresentation::deleteCascade);
		
		setDeleted(true);
	}
	
	/**
	 * 
	 * Callbacks
	 * 
	 */

	@Override
	@PostPersist
	protected void onPostPersist() {
		super.onPostPersist();
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	@Override
	@PostRemove
	protected void onPostRemove() {
		super.onPostRemove();
	}

	@Override
	@PostLoad
	protected void onPostLoad() {
		super.onPostLoad();
	}

	// A null flag counts as not deleted.
	@Override
	public boolean isDeleted() {
		if (deleted == null) {
			return false;
		}
		return deleted;
	}

	// Skips update when the value is unchanged; a null flag is always written.
	@Override
	public void setDeleted(boolean deleted) {
		if (this.deleted != null && this.deleted == deleted) {
			return;
		}
		this.deleted = deleted;
		update();
	}

	@Override
	public void copyFrom(ManagedObject managedObject) {
		this.deleted = ((Presentation)managedObject).deleted;
		this.layoutOrientation = ((Presentation)managedObject).layoutOrientation;
		this.layoutMode = ((Presentation)managedObject).layoutMode;
		setView(((Presentation)managedObject).view);
		setPresentationType(((Presentation)managedObject).presentationType);
	}
}
