/*
 * Holds the main scene and the home list and routes every project action through them. Data
 * changes go to the Project or DatabaseSession first, and the matching tile call then keeps the
 * home screen in line. Both public fields must be set before any method runs: every method uses
 * projectList, and openPresentation also uses rootPane. editProject blocks in showAndWait until
 * its window closes.
 */
package fentaro;

import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Project;

/**
 * Joins the home screen and the editor: opens a project's presentation in the main window and
 * keeps the project tiles in step when projects are copied, merged or deleted.
 */
public final class ProjectController {

	public MainScene rootPane;

	public HomeScrollPane projectList;

	/**
	 * Brings the project's model types up to date, then shows its presentation in an editor
	 * pushed over the home screen. Its tile is added or refreshed.
	 */
	public final void openPresentation(Project project) {
		DatabaseSession.getInstance().runInTransaction(() -> {
			// Every model type of the project runs through all seven migration steps in this fixed
			// order, inside one transaction, and each type finishes before the next begins.
			for (ModelType type : project.getModelTypes()) {
				BpmnModelMigrator.migrateBpmnModel(type);
				ModelUpgrader.migrateModelVersion(type);
				NodeEdgeLayoutMigration.migrate(type);
				ModelVersionUpgrader.upgradeVersion(type);
				Uml20Migration.migrate(type);
				VsmMigration.migrate(type);
				VersionMigrator.migrate(type);
			}
		});
		this.projectList.projectPane.addProject(project);
		// The presentation is loaded before the editor is shown, so its toolbar reads it.
		PresentationEditor editor = new PresentationEditor();
		DatabaseSession.getInstance().runInTransaction(() -> editor.loadProject(project, this));
		// The editor's undo history starts empty, so Undo takes back neither the opening layout nor
		// the home screen's work.
		DatabaseSession.getInstance().clearStacks();
		this.rootPane.pushView(editor, true);
	}

	public final void removeTile(Project project) {
		this.projectList.removeProject(project);
	}

	/**
	 * The merged project is deleted; its tile goes and the others show the merged content.
	 */
	public final void onProjectMerged(Project project) {
		this.projectList.removeProject(project);
		this.projectList.rebuild();
	}

	/**
	 * Soft-deletes the project (purged on quit) and removes its tile.
	 */
	public final void deleteProject(Project project) {
		project.deleteCascade();
		this.projectList.removeProject(project);
	}

	/**
	 * Copies the whole project under the name "copy of ..." and adds its tile.
	 */
	public final Project copyProject(Project project) {
		Project copy = new ProjectCopier().refreshProject(project);
		// String.replace swaps every literal {0} in the localized template for the old name, so a
		// template of "Copy of {0}" and a project "Plan" give "Copy of Plan".
		copy.setName(Localizer.getString("copy_of").replace("{0}", project.getName()));
		copy.update();
		this.projectList.projectPane.addProject(copy);
		return copy;
	}

	/**
	 * Opens the edit window (name, description, copy, delete, merge) for the project and keeps
	 * every change in one transaction, committed when the window closes.
	 */
	public final void editProject(Project project) {
		final PersistentStage stage = new PersistentStage() {
			@Override
			protected ResizableWindow createContent() {
				return new ProjectEditWindow();
			}
		};
		// The cast relies on getScene returning what createContent built, so window is the same
		// ProjectEditWindow that the stage shows.
		final ProjectEditWindow window = (ProjectEditWindow) stage.getScene();
		window.setup(project, this);
		DatabaseSession.getInstance().runInTransaction(() -> {
			// showAndWait blocks until the window closes, so every action taken in the window, and
			// the final save, happen inside this one transaction.
			stage.showAndWait();
			window.save();
		});
		// Runs only after runInTransaction returns, so the tile reads the name and screenshot as
		// they stand once the edit ends.
		this.projectList.refreshProject(project);
	}
}
