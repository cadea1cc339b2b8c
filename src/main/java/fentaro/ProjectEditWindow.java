/*
 * Edits one project inside a ResizableWindow that stacks panes. setup must run first, because it
 * stores project and controller and pushes the info pane that every action starts from. The name
 * field and description area belong to the window, so save reads them whichever pane is on top.
 * Copy and merge save the current text before acting, and copy and delete close the window, after
 * which the caller's save runs once more.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Window for one project: its name and description, and the actions copy, delete and merge
 * (MergeDialog). It runs inside the transaction that ProjectController.editProject opens.
 */
public final class ProjectEditWindow extends ResizableWindow {

	public Project project;

	public ProjectController controller;

	private final TextField nameField = new TextField();

	private final TextArea descriptionArea = new TextArea();

	public final void setup(Project project, ProjectController controller) {
		this.project = project;
		this.controller = controller;
		nameField.setText(project.getName());
		descriptionArea.setText(project.getInformation());
		pushView(new InfoPane(), false);
	}

	/**
	 * Stores an edited name or description, unless the project was deleted or merged away.
	 */
	public final void save() {
		if (project.isDeleted()) {
			return;
		}
		String name = nameField.getText();
		String information = descriptionArea.getText();
		boolean changed = false;
		// A blank or whitespace-only name is ignored, so the project is never renamed to nothing;
		// a non-blank name is stored as typed, untrimmed.
		if (name != null && name.trim().length() > 0 && !name.equals(project.getName())) {
			project.setName(name);
			changed = true;
		}
		// A null information counts as empty, so closing a project that has no description, with
		// the area still empty, writes nothing.
		if (information != null && !information.equals(project.getInformation() == null ? "" : project.getInformation())) {
			project.setInformation(information);
			changed = true;
		}
		// One update covers both fields, and none runs when nothing changed.
		if (changed) {
			project.update();
		}
	}

	private void copyProject() {
		// Saving first means the project being copied already holds the edited name and
		// description; the save after the window hides then finds nothing changed.
		save();
		controller.copyProject(project);
		getWindow().hide();
	}

	private void mergeProject() {
		// Edits are stored before the merge dialog is pushed, so the dialog works on the current
		// name and description.
		save();
		MergeDialog dialog = new MergeDialog();
		dialog.setup(project, this);
		pushView(dialog, true);
	}

	/**
	 * First page: name and description, copy and delete on the left, merge on the right.
	 */
	private final class InfoPane extends VBox implements PaneContent {

		InfoPane() {
			setSpacing(5);
			setPadding(new Insets(10));
			descriptionArea.setWrapText(true);
			descriptionArea.setPrefRowCount(6);
			getChildren().addAll(new Label(Localizer.getString("name")), nameField,
					new Label(Localizer.getString("description")), descriptionArea);
		}

		@Override
		public String hideSeparators() {
			return project.getName();
		}

		@Override
		public List<? extends Node> getLeftButtons() {
			List<Node> buttons = new ArrayList<Node>();
			// The trash button only pushes the confirmation pane; nothing is deleted until that
			// pane's own button is pressed.
			buttons.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonTrash.png", "delete",
					(EventHandler<ActionEvent>) e -> pushView(new DeletePane(), true)));
			buttons.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonCopy.png", "copy",
					(EventHandler<ActionEvent>) e -> copyProject()));
			return buttons;
		}

		@Override
		public List<? extends Node> getRightButtons() {
			List<Node> buttons = new ArrayList<Node>();
			buttons.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonMerge.png", "merge_tooltip",
					(EventHandler<ActionEvent>) e -> mergeProject()));
			return buttons;
		}

		@Override
		public void rebuild() {
		}

		@Override
		public boolean setupScrollPane() {
			return true;
		}
	}

	/**
	 * Asks before deleting; back keeps the project.
	 */
	private final class DeletePane extends VBox implements PaneContent {

		DeletePane() {
			setSpacing(10);
			setPadding(new Insets(10));
			Label question = new Label(Localizer.getString("Are_you_sure_to_delete_this_project"));
			question.setWrapText(true);
			Button delete = new Button(Localizer.getString("delete"));
			// deleteProject runs before the window hides; when showAndWait then returns, the
			// caller's save returns at once if the project now reports itself deleted.
			delete.setOnAction(e -> {
				controller.deleteProject(project);
				getWindow().hide();
			});
			getChildren().addAll(question, delete);
		}

		@Override
		public String hideSeparators() {
			return project.getName();
		}

		@Override
		public List<? extends Node> getLeftButtons() {
			// No toolbar buttons here, so the delete button in the body is the pane's only action.
			return new ArrayList<Node>();
		}

		@Override
		public List<? extends Node> getRightButtons() {
			return new ArrayList<Node>();
		}

		@Override
		public void rebuild() {
		}

		@Override
		public boolean setupScrollPane() {
			return true;
		}
	}
}
