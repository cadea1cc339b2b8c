/*
 * Lays out project tiles in a horizontal wrapping flow and keeps at most one tile per Project
 * instance. Every lookup compares ProjectTile.project by reference and walks a copy of the
 * children, so the child list can change during the walk. New tiles receive the controller held in
 * context.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

public final class ProjectFlowPane extends FlowPane {

  /**
   * Copied into each tile created after it is set; tiles created earlier keep the controller they
   * already had.
   */
  public ProjectController context;

  public ProjectFlowPane() {
    super(Orientation.HORIZONTAL);
    this.setHgap(20);
    this.setVgap(20);
    // The padding reuses the horizontal gap, so the outer margin is 20 on every side, matching the
    // spacing between tiles.
    this.setPadding(new Insets(this.getHgap()));
  }

  private void loadProjects(
    List<Project> loadedProjects,
    ProjectController inViewController) {
    this.context = inViewController;
    this.getChildren().clear();
    for (Project project : loadedProjects) {
      this.addProject(project);
    }
  }

  /**
   * If a tile already shows this instance, it is refreshed and the method returns. Otherwise a new
   * tile gets its project and controller before its first refresh and is appended at the end.
   */
  public final void addProject(
    Project project) {
    for (Node n : new ArrayList<Node>(this.getChildren())) {
      Node uiElement;
      if ((uiElement = n) instanceof ProjectTile && ((ProjectTile) uiElement).project == project) {
        ((ProjectTile) uiElement).refresh();
        return;
      }
    }
    final ProjectTile projectTile = new ProjectTile();
    projectTile.project = project;
    projectTile.controller = this.context;
    projectTile.refresh();
    this.getChildren().add(projectTile);
  }

  private void removeProject(
    Project project) {
    for (Node n : new ArrayList<Node>(this.getChildren())) {
      Node uiElement;
      if ((uiElement = n) instanceof ProjectTile && ((ProjectTile) uiElement).project == project) {
        this.getChildren().remove(uiElement);
        return;
      }
    }
  }

  private void refreshProject(
    Project project) {
    for (Node n : new ArrayList<Node>(this.getChildren())) {
      Node uiElement;
      if ((uiElement = n) instanceof ProjectTile && ((ProjectTile) uiElement).project == project) {
        ((ProjectTile) uiElement).refresh();
        return;
      }
    }
  }

  private void refreshAll() {
    for (Node n : new ArrayList<Node>(this.getChildren())) {
      Node uiElement;
      if ((uiElement = n) instanceof ProjectTile) {
        ((ProjectTile) uiElement).refresh();
      }
    }
  }
}
