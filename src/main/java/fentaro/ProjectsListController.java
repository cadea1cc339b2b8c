/*
 * Shows all projects sorted by name under a localized section, followed by a NEW row, and handles
 * clicks for an ElementEditor whose element is a Presentation. Clicking the project that owns the
 * presentation selects a copy of that presentation. Clicking another project migrates that
 * project's model types, copies the presentation into a temporary project, merges it into the
 * chosen project and deletes the temporary one. Clicking NEW copies the presentation into a new
 * project. setProject must run before any click, since the handler reads presenter.
 */
package fentaro;

import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;

public final class ProjectsListController extends ItemListPane implements PaneContent
{
	public static final String NEW_PROJECT_ID = "NEW";
	private Project project;
	ElementEditor presenter;

	@Override
	public final String hideSeparators()
	{
		// Returns the current project's name, or an empty string before a project is set.
		return project != null ? project.getName() : "";
	}

	@Override
	public final List<Button> getRightButtons() {
		return new ArrayList<Button>();
	}

	@Override
	public final List<Button> getLeftButtons() {
		return new ArrayList<Button>();
	}

	/**
	 * Stores both values and rebuilds the list at once.
	 */
	public final void setProject(Project project, ElementEditor presenter) {
		this.presenter = presenter;
		this.project = project;
		rebuild();
	}

	@Override
	public final void rebuild() {
		ProjectsListAdapter model;
		(model = new ProjectsListAdapter()).itemClickListener = this::onProjectClicked;

		List<Project> projects;
		(projects = new ArrayList<>(Project.getAll()))
				.sort((p1, p2) -> p1.getName().compareTo(p2.getName()));

		String sectionTitle = Localizer.getString("project");
		for (Project pro1 : projects) {
			model.addItem(pro1, sectionTitle);
		}

		// The NEW row goes last, under an empty section title.
		model.addItem(NEW_PROJECT_ID, "");
		super.model = model;
		super.rebuild();
	}

	@Override
	public final boolean setupScrollPane() {
		return true;
	}

	private void onProjectClicked(int row) {
		Object item;

		// Project rows and String rows are handled; a row of any other type does nothing.
		if ((item = getModel2().getRow(row)) instanceof Project) {
			ElementEditor presenter = this.presenter;
			Project selectedProject = (Project) item;
			ElementEditor presenter_New = presenter;
			ModelSelectionScene scene = presenter.owner;
			Presentation presentation;
			// Identity comparison with the project that owns the presentation's model type.
			if (selectedProject == (presentation = (Presentation) presenter_New.element).getView().getModel().getModelType().getProject()) {
				// Same project: a copy of the presentation is selected before the window is
				// hidden.
				Presentation copyPresentation = new ProjectCopier().copyPresentation(presentation);
				scene.selector.select(copyPresentation);
				((ResizableWindow) scene).getWindow().hide();
				return;
			} else {

				// Bring the chosen project's model types up to date before merging into it
				for (ModelType modelType : selectedProject.getModelTypes()) {
					BpmnModelMigrator.migrateBpmnModel(modelType);
					ModelUpgrader.migrateModelVersion(modelType);
					NodeEdgeLayoutMigration.migrate(modelType);
					ModelVersionUpgrader.upgradeVersion(modelType);
					Uml20Migration.migrate(modelType);
					VsmMigration.migrate(modelType);
					VersionMigrator.migrate(modelType);
				}

				Project newProject;
				// The presentation is taken from the temporary copy before deleteCascade removes
				// that project.
				Presentation node = (newProject = new ProjectCopier().visitPresentation(presentation)).getAnyPresentation();

				Project oldProject;
				// Only the first model type of the copy is merged into the chosen project; the
				// temporary project is then deleted with its contents.
				newProject.getModelTypes().get(0).merge(oldProject = selectedProject);
				newProject.deleteCascade();

				// The chosen project's presentation changes only when the copy held one.
				if (node != null) {
					oldProject.setPresentation(node);
				}

				((ResizableWindow) scene).getWindow().hide();
				scene.selector.select(oldProject);
			}
			return;
		}

		// Any String row is treated as the NEW row.
		if (item instanceof String) {
			ElementEditor presenter_New;
			ModelSelectionScene owner;
			Presentation presentation;

			owner = (presenter_New = this.presenter).owner;
			presentation = (Presentation) presenter_New.element;
			ModelSelectionScene modelSelectionScene = owner;
			Project customProject = new ProjectCopier().visitPresentation(presentation);
			((ResizableWindow) modelSelectionScene).getWindow().hide();
			modelSelectionScene.selector.select(customProject);
		}
	}

	private Object getSelectedItem() {
		return this.presenter.getProject();
	}
}
