package fentaro;

import javafx.scene.layout.BorderPane;

public class MainScene extends NavigationScreen {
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
}
