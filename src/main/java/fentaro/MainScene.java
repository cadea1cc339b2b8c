package fentaro;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

public class MainScene extends Scene {
  private EditorToolBar getToolBar() {
    return toolBar;
  }

  public EditorToolBar toolBar;

  /**
   * The root is a BorderPane, which buildToolBar's cast relies on.
   */
  public MainScene() {
    super(new BorderPane());
    buildToolBar();
  }

  public void buildToolBar() {


    toolBar = new EditorToolBar(false);

    ((BorderPane)getRoot()).setTop(toolBar);
  }
}
