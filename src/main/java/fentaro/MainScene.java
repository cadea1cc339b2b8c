package fentaro;

import de.selvira.fentaro.e3.Presentation;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class MainScene extends NavigationScreen implements PresentationSelectable {
  private AppToolBar getToolBar() {
    return toolBar;
  }

  /**
   * The root is a BorderPane, which buildToolBar's cast relies on.
   */
  public MainScene() {
    super(new BorderPane());
    buildToolBar();
  }

  public void buildToolBar() {


    toolBar = new AppToolBar(false);

    ((BorderPane)getRoot()).setTop(toolBar);
  }

  /**
   * The editor shown here changed what its toolbar offers (presentation, layout mode,
   * descriptions), so the toolbar is built again.
   */
  @Override
  public void setPending(PresentationEditor editor) {
    if (((BorderPane)getRoot()).getCenter() == editor) {
      refresh();
    }
  }

  @Override
  public void selectPresentation(Presentation presentation) {
    Node top = ((BorderPane)getRoot()).getCenter();
    if (top instanceof PresentationEditor) {
      ((PresentationEditor)top).showPresentation(presentation);
    }
  }
}
