/*
 * Builds a fixed-layout tile whose project and controller are public fields set after
 * construction. refresh must be called once project is set, to show the name and thumbnail. The
 * handlers read those fields at click time, so clicks before controller is set do nothing, and a
 * deleted project no longer opens.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

import java.io.ByteArrayInputStream;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Tile of one project on the home screen: its thumbnail (Project.screenshot) and name. A click
 * opens the project, the edit button opens its edit window.
 */
public final class ProjectTile extends VBox {

	public Project project;

	public ProjectController controller;

	private final ImageView imageView = new ImageView();

	private final Label nameLabel = new Label();

	public ProjectTile() {
		setSpacing(5);
		setPadding(new Insets(5));
		setAlignment(Pos.TOP_CENTER);
		setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY,
				BorderWidths.DEFAULT)));
		// Fit size and preserved ratio scale any thumbnail into a 150 by 150 box, so a 300 by 150
		// image shows at 150 by 75.
		imageView.setFitWidth(150);
		imageView.setFitHeight(150);
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		// Long names are cut at 130 pixels instead of widening the tile.
		nameLabel.setMaxWidth(130);
		HBox.setHgrow(nameLabel, Priority.ALWAYS);
		Button editButton = AppToolBar.createIconButton("images/buttons/UIBarButtonEditSmall.png",
				(EventHandler<ActionEvent>) e -> {
					if (controller != null) {
						controller.editProject(project);
					}
				});
		// The click that presses the edit button does not also open the project.
		editButton.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> e.consume());
		HBox bottom = new HBox(5, nameLabel, editButton);
		bottom.setAlignment(Pos.CENTER_LEFT);
		getChildren().addAll(imageView, bottom);
		setPrefWidth(170);
		setOnMouseClicked(e -> {
			// Only the primary mouse button opens the project; other buttons are ignored.
			if (e.getButton() == MouseButton.PRIMARY && controller != null && !project.isDeleted()) {
				controller.openPresentation(project);
			}
		});
	}

	/**
	 * Shows the project's current name and thumbnail.
	 */
	public final void refresh() {
		nameLabel.setText(project.getName());
		byte[] screenshot = project.getScreenshot();
		// The bytes are decoded as an image; null or zero-length bytes clear the view, so a
		// project without a screenshot does not keep an earlier one.
		if (screenshot != null && screenshot.length > 0) {
			imageView.setImage(new Image(new ByteArrayInputStream(screenshot)));
		} else {
			imageView.setImage(null);
		}
	}
}
