/*
 * Builds one row of a list as a BorderPane whose layout depends on an integer type code fixed at
 * construction: labels, images, a check box, a color or date picker, or a text editor. The
 * constructor creates only the child controls its type uses, so the setters that touch a child
 * control check it for null and do nothing for other types, apart from setColorValue and
 * setDateValue, which expect a color or date cell. Two boolean state properties, selected and
 * armed, drive both the row background and the CSS pseudo-classes; a mouse press arms a row and a
 * release or exit disarms it. Editor, color and date actions are forwarded to the public
 * actionHandler field when one is set.
 */
package fentaro;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class CellView extends BorderPane {

    /**
     * Background while selected and not armed; 236 is lighter than the 216 of ARMED_BACKGROUND, so
     * a pressed row shows darker than a selected one.
     */
    public static final Color SELECTED_BACKGROUND = Color.rgb(236,236,255);
    public static final Color ARMED_BACKGROUND = Color.rgb(216,216,255);

    /**
     * Accepts any int; the TYPE_* values 0 to 9 each get their own layout, and any other value
     * yields a row with only the empty left box plus the padding, mouse and background handling.
     */
    public CellView(int type) {

        // Left slot that holds the title in its center and, for some types, an image to its left;
        // its 10-pixel right margin separates it from the right-hand content.
        BorderPane leftBox= new BorderPane();
        setLeft(leftBox);
        BorderPane.setMargin(leftBox, new Insets(0.0, 10, 0, 0));
        setPadding(new Insets(1, 10, 1, 10));
        // Only non-header rows react to the mouse and get a state-driven background; headers stay
        // transparent and 30 pixels tall.
        if (type != TYPE_HEADER) {
            setPrefHeight(40.0);
            // Armed wins over selected: a pressed row shows ARMED_BACKGROUND, otherwise a selected
            // one shows SELECTED_BACKGROUND, otherwise white. armedState and selectedState are
            // already set here because field initializers run before the constructor body, even
            // though they are declared further down. Since the property is bound, calling
            // setBackground on a non-header cell afterwards throws.
            backgroundProperty().bind(
                Bindings.when(armedState.getReadOnlyProperty())
                    .then(new Background(new BackgroundFill(ARMED_BACKGROUND, CornerRadii.EMPTY, Insets.EMPTY)))
                    .otherwise(Bindings.when(selectedState.getReadOnlyProperty())
                        .then(new Background(new BackgroundFill(SELECTED_BACKGROUND, CornerRadii.EMPTY, Insets.EMPTY)))
                        .otherwise(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY))))
            );
            // Exit also disarms, so moving off a pressed row clears its armed background even
            // before the button is released.
            setOnMousePressed(e -> setArmed(true));
            setOnMouseReleased(e -> setArmed(false));
            setOnMouseExited(e -> setArmed(false));
        }
        else {
            setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, CornerRadii.EMPTY, Insets.EMPTY)));
            setPrefHeight(30.0);
        }
        this.type = type;
        // Title with an optional icon on the left; a dimmed subtitle and the right image (arrow or
        // edit icon) on the right.
        if (type == TYPE_TITLE_DETAIL_IMAGE) {
            titleLabel = new Label();
            titleLabel.setTextAlignment(TextAlignment.LEFT);
            leftBox.setCenter(titleLabel);

            leftImage = new ImageView();
            BorderPane.setAlignment(leftImage, Pos.CENTER_LEFT);
            leftBox.setLeft(leftImage);

            subtitleLabel = new Label();
            // setDisable gives the subtitle the dimmed disabled look; a Label takes no input to
            // block.
            subtitleLabel.setDisable(true);
            BorderPane rightPane = new BorderPane();
            rightPane.setCenter(subtitleLabel);
            rightImage = new ImageView();
            // Picking on bounds makes clicks on transparent pixels of the icon still hit the image
            // view.
            rightImage.setPickOnBounds(true);
            rightPane.setRight(rightImage);
            BorderPane.setAlignment(rightImage, Pos.CENTER_RIGHT);
            setRight(rightPane);
        }
        else if (type == TYPE_TWO_LINE) {
            titleLabel = new Label();
            titleLabel.setTextAlignment(TextAlignment.LEFT);
            leftBox.setCenter(titleLabel);

            leftImage = new ImageView();
            BorderPane.setAlignment(leftImage, Pos.CENTER_LEFT);
            leftBox.setLeft(leftImage);

            subtitleLabel = new Label();
            subtitleLabel.setTextAlignment(TextAlignment.RIGHT);
            subtitleLabel.setDisable(true);
            subtitleLabel.setPrefHeight(10.0);
            VBox.setVgrow(subtitleLabel, Priority.ALWAYS);
            detailLabel = new Label();
            detailLabel.setDisable(true);
            detailLabel.setTextAlignment(TextAlignment.RIGHT);
            detailLabel.setPrefHeight(10.0);
            VBox.setVgrow(detailLabel, Priority.ALWAYS);
            VBox right = new VBox();
            right.setAlignment(Pos.CENTER_RIGHT);
            right.getChildren().addAll(subtitleLabel, detailLabel);

            BorderPane rightBox = new BorderPane();
            rightBox.setCenter(right);
            rightImage = new ImageView();
            rightImage.setPickOnBounds(true);
            rightBox.setRight(rightImage);
            BorderPane.setAlignment(rightImage, Pos.CENTER_RIGHT);
            setRight(rightBox);
        }
        else if (type == TYPE_LABEL_CHECKBOX) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);
            titleLabel.setTextAlignment(TextAlignment.LEFT);

            checkBox = new CheckBox();
            setRight(checkBox);
            BorderPane.setAlignment(checkBox, Pos.CENTER_RIGHT);

            titleLabel.setLabelFor(checkBox);
        }
        else if (type == TYPE_LABEL_ICON) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);

            rightImage = new ImageView();
            rightImage.setPickOnBounds(true);

            setRight(rightImage);
            BorderPane.setAlignment(rightImage, Pos.CENTER_RIGHT);
        }
        else if (type == TYPE_COLOR) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);

            colorPicker = new CustomColorPicker();
            colorPicker.setBackground(Background.EMPTY);
            colorPicker.setBorder(Border.EMPTY);
            colorPicker.setOnAction(new CellColorActionHandler(this));
            setRight(colorPicker);
            BorderPane.setAlignment(colorPicker, Pos.CENTER_RIGHT);
        }
        else if (type == TYPE_DATE) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);

            datePicker = new DatePicker();
            datePicker.setBackground(Background.EMPTY);
            datePicker.setBorder(Border.EMPTY);
            datePicker.setOnAction(new CellDateActionHandler(this));
            setRight(datePicker);
            BorderPane.setAlignment(datePicker, Pos.CENTER_RIGHT);
        }
        else if (type == TYPE_HEADER) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);
        }
        else if (type == TYPE_LABEL_ICON_ACTION) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);

            leftImage = new ImageView();
            leftBox.setLeft(leftImage);
            BorderPane.setAlignment(leftImage, Pos.CENTER_LEFT);

            rightImage = new ImageView();
            rightImage.setPickOnBounds(true);
            setRight(rightImage);
            BorderPane.setAlignment(rightImage, Pos.CENTER_RIGHT);
        }
        else if (type == TYPE_IMAGE) {
            leftImage= new ImageView();
            leftBox.setCenter(leftImage);
            BorderPane.setAlignment(leftImage, Pos.CENTER_LEFT);
        }
        else if (type == TYPE_EDITOR) {
            titleLabel = new Label();
            leftBox.setCenter(titleLabel);

            editor = new ValidatedTextField();
            editor.setAlignment(Pos.CENTER_RIGHT);
            subtitleLabel = new Label();
            subtitleLabel.setTextAlignment(TextAlignment.RIGHT);
            subtitleLabel.setDisable(true);
            BorderPane.setAlignment(subtitleLabel, Pos.CENTER_RIGHT);
            BorderPane rightPane = new BorderPane();
            rightPane.setRight(subtitleLabel);
            rightPane.setCenter(editor);
            setCenter(rightPane);
            // actionHandler is read when the action fires, so a handler assigned after
            // construction still receives it.
            editor.setOnAction(event -> {
                if (actionHandler != null) {
                    actionHandler.handle(event);
                }
            });
            rightImage = new ImageView();
            rightImage.setPickOnBounds(true);
            setRight(rightImage);
            BorderPane.setAlignment(rightImage, Pos.CENTER_RIGHT);
        }
    }

    /**
     * Ignored when the type created no title label, as for TYPE_IMAGE; null clears the text.
     */
    public final void setTitle(String text) {
        if (titleLabel != null) {
            titleLabel.setText(text);
        }
    }
    /**
     * True when the title or subtitle holds at least one character; null and empty text both count
     * as no text.
     */
    private boolean hasText() {
        if (titleLabel != null && titleLabel.getText() != null && titleLabel.getText().length() > 0) {
            return true;
        }
        if (subtitleLabel != null && subtitleLabel.getText() != null && subtitleLabel.getText().length() > 0) {
            return true;
        }
        return false;
    }
    private boolean hasLeftImage() {
        if (leftImage != null && (leftImage).getImage() != null) {
            return true;
        }
        return false;
    }
    /**
     * Non-empty text also gets a 10-pixel left padding; null or empty text leaves the padding as
     * it was.
     */
    public final void setSubtitle(String text) {
        if (subtitleLabel != null) {
            subtitleLabel.setText(text);
            if (text != null && text.length() > 0) {
                subtitleLabel.setPadding(new Insets(0, 0, 0, 10));
            }
        }
    }
    private void setDetail(String text) {
        if (detailLabel != null) {
            detailLabel.setText(text);
        }
    }
    /**
     * Skipped while the field has focus, so a refresh does not overwrite what the user is typing;
     * the text passed in is dropped, not kept for later.
     */
    public final void setEditorText(String text) {
        if (editor != null && !editor.isFocused()) {
            editor.setText(text);
        }
    }
    private ValidatedTextField getEditor() {
        return editor;
    }
    /**
     * Uses the small 38-pixel layout.
     */
    private void setLeftImage(Image image) {
        setLeftImage(image, true);
    }
    /**
     * A null image hides the view; margin and fit are only changed for a non-null image. Small
     * size fits the image into 38 by 38 keeping its aspect ratio, so a 76 by 38 image shows at 38
     * by 19; large size leaves the fit as it was and sets 20-pixel margins on both sides.
     */
    public final void setLeftImage(Image image, boolean smallSize) {
        if (leftImage != null) {
            leftImage.setImage(image);
            leftImage.setVisible(image != null);
            if (image != null) {
                if (smallSize) {
                    BorderPane.setMargin(leftImage, new Insets(0.0, 5.0, 0.0, 0.0));
                    leftImage.setFitHeight(38.0);
                    leftImage.setFitWidth(38.0);
                    leftImage.setSmooth(true);
                    leftImage.setPreserveRatio(true);
                } else {
                    BorderPane.setMargin(leftImage, new Insets(0.0, 20.0, 0.0, 20.0));
                }
            }
        }
    }
    /**
     * Loads the arrow icon from the classpath on every call; rightImage is shared with
     * setRightEditVisible, so the later of the two calls decides what shows.
     */
    public final void setRightArrowVisible(boolean visible) {
        if (rightImage != null) {
            if (visible) {
                ClassLoader classLoader = CellView.class.getClassLoader();
                Image image = new Image(classLoader.getResourceAsStream("images/buttons/UIBarButtonRight.png"));
                rightImage.setImage(image);
                rightImage.setVisible(true);
            } else {
                rightImage.setImage(null);
                rightImage.setVisible(false);
            }
        }
    }
    /**
     * Same image view as the arrow; hiding clears both the image and the visibility whichever icon
     * was shown.
     */
    public final void setRightEditVisible(boolean visible) {
        if (rightImage != null) {
            if (visible) {
                ClassLoader classLoader = CellView.class.getClassLoader();
                Image image = new Image(classLoader.getResourceAsStream("images/buttons/UIBarButtonEdit.png"));
                rightImage.setImage(image);
                rightImage.setVisible(true);
            } else {
                rightImage.setImage(null);
                rightImage.setVisible(false);
            }
        }
    }
    private CheckBox getCheckBox() {
        return checkBox;
    }
    /**
     * Receives editor, color and date actions; while it is null those actions are ignored, after
     * the pickers have printed them.
     */
    public EventHandler<ActionEvent> actionHandler;
    private void setActionHandler(EventHandler<ActionEvent> handler) {
        actionHandler = handler;
    }
    /**
     * Layout codes passed to the constructor, each selecting one branch there.
     */
    public static final int TYPE_TITLE_DETAIL_IMAGE = 0;
    public static final int TYPE_EDITOR = 1;
    public static final int TYPE_LABEL_ICON_ACTION = 2;
    public static final int TYPE_LABEL_CHECKBOX = 3;
    public static final int TYPE_HEADER = 4;
    public static final int TYPE_LABEL_ICON = 5;
    public static final int TYPE_TWO_LINE = 6;
    public static final int TYPE_IMAGE = 7;
    public static final int TYPE_COLOR = 8;
    public static final int TYPE_DATE = 9;
    private ImageView getLeftImage() {
        return leftImage;
    }
    private ImageView getRightImage() {
        return rightImage;
    }
    private int getType() {
        return type;
    }
    /**
     * Pseudo-class that SelectedStateProperty switches so stylesheets can match :selected rows.
     */
    final static PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
    /**
     * Its read-only view also drives the background binding set up in the constructor.
     */
    ReadOnlyBooleanWrapper selectedState = new SelectedStateProperty(this);
    private ReadOnlyBooleanProperty selectedProperty() {
        return selectedState.getReadOnlyProperty();
    }
    /**
     * Changes the background and the :selected pseudo-class together, as both follow this
     * property.
     */
    public final void setSelected(boolean selected) {
        selectedState.set(selected);
    }
    private boolean isSelected() {
        return selectedState.getReadOnlyProperty().get();
    }

    /**
     * Pseudo-class that ArmedStateProperty switches so stylesheets can match :armed rows.
     */
    final static PseudoClass ARMED_PSEUDO_CLASS = PseudoClass.getPseudoClass("armed");
    private ReadOnlyBooleanWrapper armedState = new ArmedStateProperty(this);
    private ReadOnlyBooleanProperty armedProperty() {
        return armedState.getReadOnlyProperty();
    }
    /**
     * Called only by the mouse handlers installed for non-header rows.
     */
    private void setArmed(boolean armed) {
        armedState.set(armed);
    }
    private boolean isArmed() {
        return armedState.getReadOnlyProperty().get();
    }
    /**
     * Child controls: each stays null unless the constructor branch for the cell's type creates
     * it.
     */
    Label titleLabel;
    Label subtitleLabel;
    public Label detailLabel;
    public ValidatedTextField editor;
    public CheckBox checkBox;
    ImageView leftImage;
    public ImageView rightImage;
    int type;
    private CustomColorPicker colorPicker;
    public DatePicker datePicker;
    /**
     * A null holder hides the left image; otherwise the holder's image goes through the small
     * layout, and a null image inside the holder hides it as well.
     */
    public final void setLeftImageHolder(Bitmap holder) {
        if (holder == null) {
            setLeftImage(null, true);
            return;
        }
        Image image = holder.image;
        setLeftImage(image, true);
    }
    /**
     * Does nothing for types without a subtitle label.
     */
    public final void setSubtitleColor(Color color) {
        if (subtitleLabel == null) {
            return;
        }
        subtitleLabel.setTextFill(color);
    }
    public final void setDetailColor(Color color) {
        if (detailLabel == null) {
            return;
        }
        detailLabel.setTextFill(color);
    }
    /**
     * Expects a TYPE_COLOR cell, the only type that creates colorPicker. Null shows transparent;
     * otherwise the int is turned into a Color by ColorConverter.toColor.
     */
    public final void setColorValue(final Integer rgbColor) {
        if (rgbColor == null) {
            colorPicker.setValue(Color.TRANSPARENT);
            return;
        }
        Color color = ColorConverter.toColor(rgbColor);
        colorPicker.setValue(color);
    }
    /**
     * Expects a TYPE_DATE cell. The instant is read in the system default time zone, so the day
     * can shift: 23:30 UTC becomes the next day's date in a zone two hours ahead.
     */
    private void setDateValue(Date value) {
        if (value != null) {
            LocalDate surveyLocalDate = value.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            datePicker.setValue(surveyLocalDate);
        }
        else {
            datePicker.setValue(null);
        }
    }
}
