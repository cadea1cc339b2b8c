/*
 * Shows a modal error alert whose expandable section holds the full stack trace of a throwable in
 * a read-only, wrapping text area.
 */
package fentaro;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class ErrorDialog {
  /**
   * Blocks until the user closes the alert because showAndWait is used; throwable must not be
   * null, since its trace is printed unconditionally.
   */
  private static void showErrorDialog(final String title, final String headerText, final String contentText, final Throwable throwable) {
    final Alert alert = new Alert(Alert.AlertType.ERROR);
    alert.setTitle(title);
    alert.setHeaderText(headerText);
    alert.setContentText(contentText);

    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    final String exceptionText = sw.toString();

    final Label label = new Label("");

    final TextArea textArea = new TextArea(exceptionText);
    textArea.setEditable(false);
    textArea.setWrapText(true);

    // Lifting the max size and setting ALWAYS grow lets the trace fill the expanded pane instead
    // of staying at the text area's preferred size.
    textArea.setMaxWidth(Double.MAX_VALUE);
    textArea.setMaxHeight(Double.MAX_VALUE);
    GridPane.setVgrow(textArea, Priority.ALWAYS);
    GridPane.setHgrow(textArea, Priority.ALWAYS);


    final GridPane expContent = new GridPane();
    expContent.setMaxWidth(Double.MAX_VALUE);
    expContent.add(label, 0, 0);
    expContent.add(textArea, 0, 1);

    alert.getDialogPane().setExpandableContent(expContent);
    alert.showAndWait();
  }
}
