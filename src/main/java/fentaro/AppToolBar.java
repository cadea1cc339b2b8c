/*
 * A JavaFX toolbar lays out optional leading nodes, then a label between two growing spacers, then
 * optional trailing nodes. Each call to setLeadingItems or setTrailingItems clears the item list
 * and rebuilds it from both stored lists. Static helpers load images from the classpath and build
 * flat icon buttons and menu buttons. The only visual feedback on these buttons is a drop shadow
 * bound to the pressed and hover states. Menu buttons also zero the padding of their arrow parts
 * from a skin listener, because those nodes are children of the skin.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class AppToolBar extends ToolBar
{
	/**
	 * Used only by the rounded variant; the square variant fills with plain white.
	 */
	public static final Color BACKGROUND_COLOR = new Color(0.97, 0.97, 0.97, 1);
	public Label label;
	private List<? extends Node> leadingItems;
	private List<? extends Node> trailingItems;

	public AppToolBar() {
		this(false);
	}

	public AppToolBar(boolean rounded) {
		// With rounded true, only the top-left and top-right corners get a 5 pixel radius
		// (CornerRadii 5, 5, 0, 0), so the bottom edge stays square.
		if (rounded) {
			setBackground(new Background(new BackgroundFill[] {
					new BackgroundFill(BACKGROUND_COLOR, new CornerRadii(5, 5, 0, 0, false), Insets.EMPTY) }));
		} else {
			setBackground(new Background(new BackgroundFill[] {
					new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY) }));
		}

		// The label exists from construction but reaches the bar only through rebuildItems, so it
		// is not shown until leading or trailing items are first set.
		label = new Label();
	}

	private void applyLabelWidth() {
		label.setPrefWidth(135);
	}

	// Leading items, a growing spacer, the label, another spacer, then the trailing items
	private void rebuildItems() {
		// Every rebuild re-adds the label and the stored nodes, so clearing first keeps them from
		// being listed twice.
		getItems().clear();

		List<Node> items = new ArrayList<>();

		// Null or empty lists are skipped. With no leading items the first spacer starts at the
		// left edge, and the two spacers still keep the label between equal amounts of spare
		// width.
		if (leadingItems != null && leadingItems.size() > 0) {
			items.addAll(leadingItems);
		}
		items.add(createSpacer());
		items.add(label);
		items.add(createSpacer());
		if (trailingItems != null && trailingItems.size() > 0) {
			items.addAll(trailingItems);
		}

		getItems().addAll(items);
	}

	public static Region createSpacer() {
		Region region = new Region();
		// Hgrow ALWAYS lets the region take spare width in the toolbar's horizontal layout; two
		// such regions share it.
		HBox.setHgrow(region, Priority.ALWAYS);
		return region;
	}

	public static Region createFixedSpacer() {
		Region region = new Region();
		// Equal minimum and maximum fix the region at 20 by 20 whatever room is available.
		region.setMaxSize(20, 20);
		region.setMinSize(20, 20);

		return region;
	}

	public final void setTrailingItems(List<? extends Node> trailingItems) {
		// The list is stored as given, not copied, and the bar is rebuilt at once; later edits to
		// that list show only after the next rebuild.
		this.trailingItems = trailingItems;
		rebuildItems();
	}

	private void setTrailingItem(Node trailingItem) {
		// Wraps one node in a new single-element list, which replaces any earlier trailing items.
		ArrayList<Node> trailingItems;
		(trailingItems = new ArrayList<>()).add(trailingItem);
		setTrailingItems(trailingItems);
	}

	public final void setLabelText(String text) {
		label.setText(text);
	}

	public final void setLeadingItems(List<? extends Node> leadingItems)
	{
		this.leadingItems = leadingItems;
		rebuildItems();
	}

	private void setLeadingItem(Node leadingItem)
	{
		ArrayList<Node> leadingItems;
		(leadingItems = new ArrayList<>()).add(leadingItem);
		setLeadingItems(leadingItems);
	}

	public static Image loadImage(String relPath)
	{
		// The path is resolved by the class loader, so it is a classpath path without a leading
		// slash; getResourceAsStream returns null when no resource matches.
		return new Image(
				AppToolBar.class.getClassLoader().getResourceAsStream(relPath));
	}

	public static Button createIconButton(String relPath, EventHandler<ActionEvent> handler) {
		Button button;
		(button = new Button(null, new ImageView(loadImage(relPath)))).setOnAction(handler);
		styleButton(button);
		return button;
	}

	public static Button createIconButtonWithTooltip(String relPath, String key, EventHandler<ActionEvent> handler)
	{
		Button button;
		(button = createIconButton(relPath, handler)).setTooltip(new Tooltip(Localizer.getString(key)));
		return button;
	}

	// Flat look; a shadow shows while the button is pressed or hovered
	private static void styleButton(ButtonBase base) {
		base.setBorder(Border.EMPTY);
		base.setBackground(Background.EMPTY);
		base.setPadding(Insets.EMPTY);
		// The nested binding gives armed priority over hover: a pressed button shows a black
		// shadow, a hovered one light blue, otherwise none, both with radius 8. Because the effect
		// is bound, setEffect on these buttons would throw.
		base.effectProperty().bind(Bindings.when(base.armedProperty())
				.then((Effect) new DropShadow(8, Color.BLACK))
				.otherwise(Bindings.when(base.hoverProperty())
						.then((Effect) new DropShadow(8, Color.LIGHTBLUE))
						.otherwise((Effect) null)));
	}

	public static MenuButton createMenuButton(String path, String tooltip) {
		Image image = new Image(AppToolBar.class.getClassLoader().getResourceAsStream(path));

		MenuButton menuButton;
		(menuButton = new MenuButton(null, new ImageView(image))).skinProperty()
				.addListener((value, oldVal, newVal) -> {
					// A null skin, as when one is removed, or a skin not based on SkinBase is
					// ignored.
					if (!(newVal instanceof SkinBase)) {
						return;
					}

					for (Node node : ((SkinBase<?>) newVal).getChildren()) {
						if (!(node instanceof Pane) || !((Pane) node).getStyleClass().contains("arrow-button")) {
							continue;
						}

						((Pane) node).setPadding(Insets.EMPTY);

						for (Node n : ((Pane) node).getChildren()) {
							if (!(n instanceof Pane) || !((Pane) n).getStyleClass().contains("arrow")) {
								continue;
							}

							((Pane) n).setPadding(Insets.EMPTY);
						}
					}
				});

		styleButton((ButtonBase) menuButton);
		// The tooltip argument is a localization key, as in createIconButtonWithTooltip.
		menuButton.setTooltip(new Tooltip(Localizer.getString(tooltip)));

		return menuButton;
	}

	/**
	 * Same construction as createMenuButton but without a tooltip.
	 */
	private static MenuButton createPlainMenuButton(String path) {
		Image image = new Image(AppToolBar.class.getClassLoader().getResourceAsStream(path));

		MenuButton menuButton;
		(menuButton = new MenuButton(null, new ImageView(image))).skinProperty()
				.addListener((value, oldVal, newVal) -> {
					if (!(newVal instanceof SkinBase)) {
						return;
					}

					for (Node node : ((SkinBase<?>) newVal).getChildren()) {
						if (!(node instanceof Pane) || !((Pane) node).getStyleClass().contains("arrow-button")) {
							continue;
						}

						((Pane) node).setPadding(Insets.EMPTY);

						for (Node n : ((Pane) node).getChildren()) {
							if (!(n instanceof Pane) || !((Pane) n).getStyleClass().contains("arrow")) {
								continue;
							}

							((Pane) n).setPadding(Insets.EMPTY);
						}
					}
				});

		styleButton((ButtonBase) menuButton);
		return menuButton;
	}
}
