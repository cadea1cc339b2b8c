/*
 * Stores a view type in a tree of types: a top-level type belongs to a model type and a nested one
 * to a parent view type. Each type collects child types, localized names, presentation types,
 * views of this type and the E3Range rows that point at it. Setters keep those inverse lists in
 * step, getters return fresh lists without rows flagged deleted, and lookups find a child type or
 * presentation type by its localized name. merge and its two private helpers move the views, child
 * types and presentation types of one tree into a matching type under another model type, pairing
 * child types by their name in the "key" language. deleteCascade flags this type first and then
 * its dependants.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedBaseObject;
import fentaro.LocalizedText;

import java.util.ArrayList;
import java.util.List;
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
@Table( name = "VIEW_TYPE", indexes = @Index( columnList="deleted" ) )
public class ViewType extends LocalizedBaseObject {
	@Id
	@Basic(optional=false)
	@Column(unique = true, nullable = false)
	@GeneratedValue( strategy = GenerationType.IDENTITY)
	private Long id;	
	@Basic
	private Boolean deleted;
	@ManyToOne
	private ModelType modelType;
	/**
	 * Either the model type or this parent lists a type. setModelType and setViewType each remove
	 * it from both lists first.
	 */
	@ManyToOne
	private ViewType viewType;
	@OneToMany( mappedBy = "viewType" )
	private List<ViewType> viewTypes = new ArrayList<>();
	@OneToMany( mappedBy = "localizable" )
	private List<LocalizedViewType> localized = new ArrayList<>();
	@OneToMany( mappedBy = "viewType" )
	private List<PresentationType> presentationTypes = new ArrayList<>();
	@OneToMany( mappedBy = "viewTypeRange" )
	private List<E3Range> referencingRanges = new ArrayList<>();
	@OneToMany( mappedBy = "viewType" )
	private List<View> views = new ArrayList<>();
	
	public ViewType() { }
	
	/**
	 * Copies every field including id. The five lists are shared with the source.
	 */
	public ViewType(ViewType viewType) {
		this.id = viewType.id;
		this.deleted = viewType.deleted;
		this.modelType = viewType.modelType;
		this.viewType = viewType.viewType;
		this.viewTypes = viewType.viewTypes;
		this.localized = viewType.localized;
		this.presentationTypes = viewType.presentationTypes;
		this.referencingRanges = viewType.referencingRanges;
		this.views = viewType.views;
	}

	@Override
	public void copyFrom(ManagedObject managedObject) {
		// After setViewType has removed this type from the model type's list, it is added back
		// only when there is no parent. A copied nested type stays listed by its parent alone, and
		// a top-level type ends up in its model type's list.
		ViewType viewType = (ViewType) managedObject;

		this.deleted = viewType.deleted;
		
		setModelType( viewType.modelType);
		setViewType( viewType.viewType);

		if( this.modelType != null && this.viewType == null)
			this.modelType.add( this);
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
	public ModelType getModelType() {
		return modelType;
	}
	public void setModelType(ModelType modelType) {
		// The parent field is kept while the parent's list drops this type.
		if( this.modelType != null )
			this.modelType.remove( this);
		
		if( this.viewType != null)
			this.viewType.remove( this);
		
		this.modelType = modelType;

		if( this.modelType != null)
			this.modelType.add( this);
	}
	public ViewType getViewType() {
		return viewType;
	}
	public void setViewType(ViewType viewType) {
		if( this.modelType != null)
			this.modelType.remove( this);
		
		if( this.viewType != null)
			this.viewType.remove( this);			
		
		this.viewType = viewType;
		
		if( this.viewType != null)
			this.viewType.add( this);
	}
	public List<ViewType> getViewTypes() {
		return viewTypes.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}
	@Override
	public List<LocalizedViewType> getLocalized() {
		return localized.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}

	public List<PresentationType> getPresentationTypes() {
		return presentationTypes.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}

	public List<E3Range> getReferencingRanges() {
		return referencingRanges.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}	
	
	public List<View> getViews() {
		return views.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}

	@Override
	public LocalizedText createLocalized(String language) {
		LocalizedViewType localized = new LocalizedViewType();
		localized.setLocalizable( this);
		localized.update();

		return localized;
	}

	/**
	 * Returns this type's own model type when set, otherwise recurses into the parent. The result
	 * is null when no type up the chain has one.
	 */
	public ModelType getRootModelType() {
		if( this.getModelType() != null)
			return this.getModelType();
		
		if( this.getViewType() != null)
			return this.getViewType().getRootModelType();

		return null;
	}
	
	public void remove(ViewType viewType) {
		viewTypes.remove( viewType);
	}

	public void add(ViewType viewType) {
		viewTypes.add( viewType);
	}

	public void remove(View view) {
		views.remove( view);
	}

	public void add(View view) {
		views.add( view);
	}

	public void remove(LocalizedViewType localized) {
		this.localized.remove( localized);
	}

	public void add(LocalizedViewType localized) {
		this.localized.add( localized);
	}

	public void add(PresentationType presentationType) {
		presentationTypes.add( presentationType);
	}

	public void remove(PresentationType presentationType) {
		presentationTypes.remove( presentationType);
	}

	public void addReferencingRange(E3Range e3Range) {
		referencingRanges.add( e3Range);
	}

	public void removeReferencingRange(E3Range e3Range) {
		referencingRanges.remove( e3Range);
	}
	
	@Override
	public void delete() {
		if( this.getViewType() != null)
			this.getViewType().remove( this);
		
		if( this.getModelType() != null)
			this.getModelType().remove( this);
		
		super.delete();
	}
	
	public void deleteCascade() {
		// Flagging before cascading makes a second visit return at once, so a cascade that reaches
		// this type again through its dependants stops here.
		if( isDeleted())
			return;
		
		setDeleted( true);
		
		// The lists are copied because cascading can change the live lists. The filtered getters
		// already skip dependants that were flagged earlier.
		new ArrayList<>( getViews()).forEach( View::deleteCascade);
		new ArrayList<>( getViewTypes()).forEach( ViewType::deleteCascade);
		new ArrayList<>( getPresentationTypes()).forEach( PresentationType::deleteCascade);
		new ArrayList<>( getLocalized()).forEach( LocalizedViewType::deleteCascade);
		new ArrayList<>( getReferencingRanges()).forEach( E3Range::deleteCascade);
	}

	@Override
	@PostUpdate
	protected void onPostUpdate() {
		super.onPostUpdate();
	}

	/**
	 * @return the deleted
	 */
	@Override
	public boolean isDeleted() {
		if( this.deleted == null)
			return false;
		
		return this.deleted;
	}
	
	/**
	 * A null language falls back to the session language. name must not be null, since name.equals
	 * is called on it. Returns the first non-deleted child whose name in that language matches, or
	 * null.
	 */
	public ViewType getViewType(String name, String language) {
		if( language == null)
			language = DatabaseSession.getInstance().getLanguage();
		
		for( ViewType c: getViewTypes())
			if( name.equals(c.getName( language)))
				return c;

		return null;
	}

	/**
	 * @param value the deleted flag to set
	 */
	@Override
	public void setDeleted(boolean value) {
		// A null flag counts as a change, and an equal value returns without calling update().
		if( this.deleted != null && this.deleted == value)
			return;

		this.deleted = value;
		update();
	}
	
	/**
	 * Moves everything into the first view type listed by modelType, and an empty list fails at
	 * get(0). This type itself is not relinked.
	 */
	public void merge(ModelType modelType) {
		mergeTo( modelType.getViewTypes().get(0));
	}
	
	private void mergeWith( ViewType viewType) {
		// Looks for a child of the target with the same name in the "key" language. If none is
		// found, this type is moved under the target and becomes the merge target itself, so its
		// views keep this type and its children are matched by name among its own children.
		ViewType vt = viewType.getViewType( getName( "key"), "key");
		
		if( vt == null) {
			System.out.println("view type not found");
			setViewType( viewType);
			update();
			vt = this;
		}

		mergeTo( vt);
	}
	
	private void mergeTo( ViewType viewType) {
		// The copy is needed because setViewType removes each view from this type's list during
		// the loop.
		for( View view: new ArrayList<>(getViews())) {
			view.setViewType( viewType);
			view.update();
		}
		
		// Child types are merged by name into the target's children, which recurses through the
		// whole subtree. Presentation types are then handed to their own merge with the target.
		for( ViewType vt: new ArrayList<>( getViewTypes()))
			vt.mergeWith( viewType);
		
		for( PresentationType pt: new ArrayList<>( getPresentationTypes()))
			pt.merge( viewType);
	}

	/**
	 * Same lookup as getViewType(String, String), run over the non-deleted presentation types.
	 */
	public PresentationType getPresentationType(String name, String language) {
		if( language == null)
			language = DatabaseSession.getInstance().getLanguage();
		
		for( PresentationType c: getPresentationTypes())
			if( name.equals(c.getName( language)))
				return c;

		return null;
	}
}
