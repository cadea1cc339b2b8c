/*
 * Persisted project that owns model types and keeps descriptive text, a name, a source string, a
 * modification date, screenshot bytes and a reference to one presentation. Navigation helpers walk
 * from model types to models to views, and on into sub views, to count presentations or return the
 * first one found. Deletion is soft and cascades to the model types, and getAll lists every live
 * project from the session.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "PROJECT", indexes = {
		@Index(columnList = "deleted")
})
public class Project extends ManagedObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(unique = true, nullable = false)
    @Basic(optional = false)
	private Long id;

	@Basic
	private Boolean deleted;

	@Basic
	@Column(length=32672)
	private String information;

	@Basic
	private Date modifiedAt;

	@Basic
	@Column(length=32672)
	private String name;

	@Basic
	private String source;

	@Lob
	@Basic
	private byte[] screenshot;

	// Read through getPresentation, which hides a soft-deleted presentation by returning null.
	@ManyToOne
	private Presentation presentation;

	@OneToMany(mappedBy = "project")
	private List<ModelType> modelTypes;

	public Project() {
		super();
		this.modelTypes = new ArrayList<ModelType>();
	}

	// The screenshot array and the modelTypes list are shared with the source, not copied, so
	// changes to them show through both instances.
	public Project(Project project) {
		super();

		this.id = project.id;
		this.deleted = project.deleted;
		this.information = project.information;
		this.modifiedAt = project.modifiedAt;
		this.name = project.name;
		this.source = project.source;
		this.screenshot = project.screenshot;
		this.presentation = project.presentation;
		this.modelTypes = project.modelTypes;
	}

	// Copies only scalar fields and the screenshot; the presentation reference and model types
	// stay unchanged. The argument must be a Project, or the cast throws ClassCastException.
	@Override
	public void copyFrom(ManagedObject object) {
		this.deleted = ((Project)object).deleted;
		this.information = ((Project)object).information;
		this.modifiedAt = ((Project)object).modifiedAt;
		this.name = ((Project)object).name;
		this.source = ((Project)object).source;
		this.screenshot = ((Project)object).screenshot;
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

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public Date getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Date modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public byte[] getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(byte[] screenshot) {
		this.screenshot = screenshot;
	}

	public Presentation getPresentation() {
		if (presentation == null)
			return null;
		if (presentation.isDeleted())
			return null;
		return presentation;
	}

	public void setPresentation(Presentation presentation) {
		this.presentation = presentation;
	}

	public List<ModelType> getModelTypes() {
		return modelTypes.stream().filter((modelType) -> {
			if (!modelType.isDeleted()) 
				return true;
			else 
				return false;
		}).collect(Collectors.toList());
	}

	// Sums the counts of every view returned by each model's getViews across all live model types;
	// a project with no model types gives 0.
	public int countPresentations() {
		int nPresentations = 0;
		for (ModelType modelType : getModelTypes()) {
			for (Model model : modelType.getModels()) {
				for (View view : model.getViews()) {
					nPresentations += view.countPresentations();
				}
			}
		}
		return nPresentations;
	}

	public View getAnyView() {
		for (ModelType modelType : getModelTypes()) {		
			for (Model model : modelType.getModels()) {
				View view = model.getAnyView();
				if (view != null) 
					return view;
			}
		}
		return null;
	}

	// Visits model types, models and views in list order and returns the first presentation found
	// anywhere in a view tree, or null.
	public Presentation getAnyPresentation() {
		for (ModelType modelType : getModelTypes()) {
			for (Model model : modelType.getModels()) {
				for (View view : model.getViews()) {
					Presentation anyPresentation = getAnyPresentation(view);
					if (anyPresentation != null)
						return anyPresentation;
				}
			}
		}
		return null;
	}

	// The first loop returns on its first element, so this yields the view's first presentation.
	// If the view has none, it searches sub views depth-first and returns null when the whole tree
	// is empty.
	public Presentation getAnyPresentation(View view) {
		for (Presentation presentation : view.getPresentations()) {
			return presentation;
		}
		for (View subView : view.getViews()) {
			Presentation presentation = getAnyPresentation(subView);
			if (presentation != null)
				return presentation;
		}
		return null;
	}

	@Override
	public void delete() {
        super.delete();
	}

	public void remove(ModelType modelType) {
		this.modelTypes.remove(modelType);
	}

	public void add(ModelType modelType) {
		this.modelTypes.add(modelType);
	}

	// The model types are copied before looping so the loop is not disturbed if a cascade changes
	// the list. The project is flagged last, after all of its model types.
	public void deleteCascade() {
		List<ModelType> modelTypes = new ArrayList<ModelType>(getModelTypes());
		for (ModelType modelType : modelTypes) {
			modelType.deleteCascade();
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
		// Writes and calls update only when the flag actually changes or was still null.
		if (deleted != null && deleted.booleanValue() == value)
			return;
		deleted = value;
		update();
	}

	// Loads every Project row through the session, including soft-deleted ones, and keeps only the
	// live ones.
	public static List<Project> getAll() {
		List<Project> result = new ArrayList<Project>();
		for (java.lang.Object object : DatabaseSession.getInstance().findAll(Project.class)) {
			Project project = (Project) object;
			if (!project.isDeleted())
				result.add(project);
		}
		return result;
	}

	// Returns the first model of the first model type that has any, skipping model types with no
	// models.
	public Model getAnyModel() {
		for (ModelType modelType : getModelTypes()) {
			for (Model model : modelType.getModels()) {
				return model;
			}
		}
		return null;
	}
}
