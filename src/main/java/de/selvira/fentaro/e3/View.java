/*
 * Stores a view that sits in a tree: a top-level view hangs off a model, a nested one off a parent
 * view, and each view has a view type, localized texts, presentations and the E3Property rows
 * whose viewValue points at it. Setters keep the inverse lists on model, parent view and view type
 * in step. The list getters hand out fresh lists without rows flagged deleted. Recursive helpers
 * walk up the parent chain to find the root view and its model, or down through subviews to count
 * presentations. deleteCascade flags referencing properties, subviews, texts and presentations
 * before flagging the view itself.
 */
package de.selvira.fentaro.e3;

import fentaro.LocalizedObject2;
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
@Table( name = "E3VIEW", indexes = @Index( columnList="deleted" ) )
public class View extends LocalizedObject2 {
	@Id
	@Basic(optional=false)
	@Column(unique = true, nullable = false)
	@GeneratedValue( strategy = GenerationType.IDENTITY)
	private Long id;
	@Basic
	private Boolean deleted;
	/**
	 * Either the model or the parent view lists a view. setModel and setView each remove it from
	 * both lists before adding it to one.
	 */
	@ManyToOne
	private Model model;
	@ManyToOne
	private View view;
	@ManyToOne
	private ViewType viewType;
	@OneToMany( mappedBy="view" )
	private List<View> views = new ArrayList<>();
	@OneToMany( mappedBy = "localizable" )
	private List<LocalizedView> localized = new ArrayList<>();
	@OneToMany( mappedBy = "view" )
	private List<Presentation> presentations = new ArrayList<>();
	@OneToMany( mappedBy = "viewValue" )
	private List<E3Property> referencingProperties = new ArrayList<>();
	
	public View() { }
	
	/**
	 * Copies every field including id. The four lists are shared with the source, not duplicated.
	 */
	public View(View view) {
		this.id = view.id;
		this.deleted = view.deleted;
		this.model = view.model;
		this.view = view.view;
		this.viewType = view.viewType;
		this.views = view.views;
		this.localized = view.localized;
		this.presentations = view.presentations;
		this.referencingProperties = view.referencingProperties;
	}

	/**
	 * Nested variant: the new view goes into the parent view's views list and gets no model.
	 */
	public static View create(View view, ViewType viewType) {
		View newView = new View();
		
		newView.setViewType( viewType);
		newView.setView( view);
		newView.update();
		
		return newView;
	}

	public static View create(Model model, ViewType viewType) {
		View view = new View();
		
		view.setViewType( viewType);
		view.setModel( model);
		view.update();
		
		return view;
	}

	@Override
	public void copyFrom(ManagedObject managedObject) {
		// setView, called after setModel, removes this view from the model's list again, so the
		// explicit model.add puts it back. For example, copying a view with model M and parent P
		// leaves the copy listed by both M and P.
		View view = (View) managedObject;

		this.deleted = view.deleted;
		
		setModel( view.model);
		setView( view.view);
		if( this.model != null)
			this.model.add( this);
		setViewType( view.viewType);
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

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		// The parent field is kept, but the parent's list drops this view, so getView() can still
		// return a parent that no longer lists it.
		if( this.model != null )
			this.model.remove( this);
		
		if( this.view != null)
			this.view.remove( this);

		this.model = model;

		if( this.model != null)
			this.model.add( this);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		// Mirror of setModel: the model field stays set while the model's list loses this view.
		if( this.model != null)
			this.model.remove( this);
		
		if( this.view != null)
			this.view.remove( this);			
		
		this.view = view;
		
		if( this.view != null)
			this.view.add( this);
	}

	public ViewType getViewType() {
		return viewType;
	}

	public void setViewType(ViewType viewType) {
		if( this.viewType != null )
			this.viewType.remove( this);

		this.viewType = viewType;

		if( this.viewType != null )
			this.viewType.add( this);
	}

	public List<View> getViews() {
		// Builds a new list on each call, so edits to the result do not reach the mapped
		// collection. Rows flagged deleted stay in the backing list and are only hidden here.
		return views.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}

	@Override
	public List<LocalizedView> getLocalized() {
		return localized.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}

	public List<Presentation> getPresentations() {
		return presentations.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}
	
	public List<E3Property> getReferencingProperties() {
		return referencingProperties.stream().filter(m -> !m.isDeleted()).collect( Collectors.toList());
	}	

	@Override
	public LocalizedText createLocalized(String language) {
		LocalizedView view = new LocalizedView();
		view.setLocalizable( this);
		view.update();

		return view;
	}

	/**
	 * Recurses up the parent chain to a view without a parent. The chain must not loop, or the
	 * recursion never ends.
	 */
	public View getRootView() {
		if( getView() != null)
			return getView().getRootView();
		
		return this;
	}

	public Model getRootModel() {
		// Null when the root view has no model.
		return getRootView().getModel();
	}
	
	/**
	 * Adds up the non-deleted presentations of this view and of every non-deleted descendant. With
	 * 2 here, a subview holding 3 and its own subview holding 1, the result is 6.
	 */
	public int countPresentations() {
		int result = getPresentations().size();
		
		for( View view: getViews())
			result += view.countPresentations();
		
		return result;
	}
	
	/**
	 * True when v is any ancestor, compared by identity, and a root returns false for every v.
	 * With the chain C -> B -> A, C.isSuperView(A) sees B, which is not A, and recurses into B,
	 * which finds A.
	 */
	public boolean isSuperView(View v) {
		if( getView() == null)
			return false;
		
		if( getView() == v)
			return true;
		
		return getView().isSuperView( v);
	}

	/**
	 * Changes only this inverse list, not the property's viewValue field.
	 */
	public void removeReferencing(E3Property e3Property) {
		referencingProperties.remove( e3Property);
	}

	public void addReferencing(E3Property e3Property) {
		referencingProperties.add( e3Property);
	}

	public void remove(Presentation presentation) {
		presentations.remove( presentation);
	}

	public void add(Presentation presentation) {
		presentations.add( presentation);
	}

	public void remove(View view) {
		views.remove( view);
	}

	public void add(View view) {
		views.add( view);
	}

	public void remove(LocalizedView localizedView) {
		localized.remove( localizedView);
	}

	public void add(LocalizedView localizedView) {
		localized.add( localizedView);
	}
	
	@Override
	public void delete() {
		// Takes this view out of the view type's, parent's and model's lists before the superclass
		// delete.
		if( this.getViewType() != null)
			this.getViewType().remove( this);
		
		if( this.getView() != null)
			this.getView().remove( this);
		
		if( this.getModel() != null)
			this.getModel().remove( this);
		
		super.delete();
	}

	public void deleteCascade() {
		// Each list is copied before cascading, since the child calls may change the live lists.
		// There is no early return for a view that is already flagged, so a repeat call cascades
		// again.
		new ArrayList<>( getReferencingProperties()).forEach( E3Property::deleteCascade);
		new ArrayList<>( getViews()).forEach( View::deleteCascade);
		new ArrayList<>( getLocalized()).forEach( LocalizedView::deleteCascade);
		new ArrayList<>( getPresentations()).forEach( Presentation::deleteCascade);
		
		setDeleted( true);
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
}
