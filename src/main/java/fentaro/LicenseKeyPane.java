/*
 * Provides the screen for entering a license key in five dash-separated fields and for committing
 * that key. Any text change in a field rebuilds the upper-cased key. setupScrollPane then compares
 * the key with the stored one. If the key is new, it validates, activates and saves it, or shakes
 * the pane and returns false when the key is rejected. The only toolbar button composes a support
 * mail, and hideSeparators supplies the localized title.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

public final class LicenseKeyPane extends BorderPane implements PaneContent {

    /**
     * Null until a field's text first changes. After that it holds the five field texts,
     * upper-cased and joined with dashes, rebuilt in full on each change.
     */
    private String key;
    /**
     * Package-visible so that LicensePage can set the dialog and prefill the five fields right
     * after construction.
     */
    LicenseScene dialog;
    TextField firstPart;
    TextField secondPart;
    TextField thirdPart;
    TextField fourthPart;
    TextField fifthPart;

    public LicenseKeyPane() {
        setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(20.0d));
        hbox.setSpacing(5.0d);
        firstPart = new TextField();
        hbox.getChildren().add(firstPart);
        hbox.getChildren().add(new Label("-"));
        secondPart = new TextField();
        hbox.getChildren().add(secondPart);
        hbox.getChildren().add(new Label("-"));
        thirdPart = new TextField();
        hbox.getChildren().add(thirdPart);
        hbox.getChildren().add(new Label("-"));
        fourthPart = new TextField();
        hbox.getChildren().add(fourthPart);
        hbox.getChildren().add(new Label("-"));
        fifthPart = new TextField();
        hbox.getChildren().add(fifthPart);

        // One listener serves all five fields and ignores the value that changed; it rebuilds the
        // whole key from the current texts. For example, the texts 'ab', 'cd', '', '', '' give
        // 'AB-CD---'. Empty fields keep their dashes, so the key always contains four dashes.
        ChangeListener<String> listener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            key = firstPart.getText().toUpperCase() + "-" + secondPart.getText().toUpperCase() + "-" + thirdPart.getText().toUpperCase() + "-" + fourthPart.getText().toUpperCase() + "-" + fifthPart.getText().toUpperCase();
        };

        // The listener is attached right after the fields are built. Prefilling them with setText
        // from the opener therefore fires it and sets key to the stored value.
        firstPart.textProperty().addListener(listener);
        secondPart.textProperty().addListener(listener);
        thirdPart.textProperty().addListener(listener);
        fourthPart.textProperty().addListener(listener);
        fifthPart.textProperty().addListener(listener);
        setCenter(hbox);
    }

    private void buildSegments() {
        setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(20.0d));
        hbox.setSpacing(5.0d);
        firstPart = new TextField();
        hbox.getChildren().add(firstPart);
        hbox.getChildren().add(new Label("-"));
        secondPart = new TextField();
        hbox.getChildren().add(secondPart);
        hbox.getChildren().add(new Label("-"));
        thirdPart = new TextField();
        hbox.getChildren().add(thirdPart);
        hbox.getChildren().add(new Label("-"));
        fourthPart = new TextField();
        hbox.getChildren().add(fourthPart);
        hbox.getChildren().add(new Label("-"));
        fifthPart = new TextField();
        hbox.getChildren().add(fifthPart);

        ChangeListener<String> listener = (javafx.beans.value.ObservableValue<? extends String> observable, java.lang.String oldValue, java.lang.String newValue) -> {
            key = (this.firstPart.getText().toUpperCase() + "-" + this.secondPart.getText().toUpperCase() + "-" + this.thirdPart.getText().toUpperCase() + "-" + this.fourthPart.getText().toUpperCase() + "-" + this.fifthPart.getText().toUpperCase());
        };

        firstPart.textProperty().addListener(listener);
        secondPart.textProperty().addListener(listener);
        thirdPart.textProperty().addListener(listener);
        fourthPart.textProperty().addListener(listener);
        fifthPart.textProperty().addListener(listener);
        setCenter(hbox);
    }

    /**
     * Returns the localized title of this pane.
     */
    @Override
    public String hideSeparators() {
        return Localizer.getString("license_key");
    }

    /**
     * The single left button composes a support mail with license and system details through
     * LicenseScene.popView; it does not leave this pane.
     */
    @Override
    public List<? extends Node> getLeftButtons() {
        List<Node> hbox = new ArrayList<>();
        hbox.add(AppToolBar.createIconButton("images/buttons/UIBarButtonMail.png", (javafx.event.ActionEvent e) -> {
            LicenseScene.popView();
        })
        );
        return hbox;
    }

    @Override
    public List<? extends Node> getRightButtons() {
        return new ArrayList<>();
    }

    @Override
    public void rebuild() {
    }

    @Override
    public void requestFocus() {
    }

    /**
     * Commits the entered key and reports whether it was accepted. It returns false with no side
     * effects when no field has been edited. A key equal to the stored one is accepted at once,
     * without revalidation. A new key replaces the stored key and clears the old activation data
     * before validation. A valid key is then activated; activation data is saved only when
     * activate returns a result, but the key is accepted either way. An invalid key leads to
     * createLicenseInstance and a shake.
     */
    @Override
    public boolean setupScrollPane() {
        if (this.key == null) {
            return false;
        }
        boolean keyValid = true;
        String licenseKey = this.key;
        LicenseData serialNumberData = LicenseManager.getLicenseData();
        if ((licenseKey != null) && (licenseKey.equals(serialNumberData.licenseKey))) {
            keyValid = true;
        } else {
            serialNumberData.setLicenseKey(licenseKey);
            serialNumberData.activationData = null;
            LicenseResult licenseValidationResult = serialNumberData.validate();
            if (licenseValidationResult != null && (licenseValidationResult.status == LicenseStatus.LICENSE_VALID)) {
                licenseValidationResult = serialNumberData.activate();
                if (licenseValidationResult != null) {
                    serialNumberData.activationData = licenseValidationResult.getActivationData();
                    serialNumberData.save();
                }
            } else {
                // By this point the rejected key has already been written into the license data
                // above.
                LicenseManager.createLicenseInstance();
                keyValid = false;
            }
        }
        if (!keyValid) {
            // The shake has an empty completion handler, so it is visual feedback only and the
            // false result does not depend on the animation.
            new ShakeTransition(this, (javafx.event.EventHandler<javafx.event.ActionEvent>) (ActionEvent event) -> {
            }).play();
            return false;
        }
        return true;
    }

    private void setDialog(LicenseScene sceneDialog) {
        this.dialog = sceneDialog;
        String licKey = LicenseManager.getLicenseData().licenseKey;
        if (licKey != null) {
            String[] segments = licKey.split("-");
            if (segments.length > 0) {
                this.firstPart.setText(segments[0]);
            }
            if (segments.length > 1) {
                this.secondPart.setText(segments[1]);
            }
            if (segments.length > 2) {
                this.thirdPart.setText(segments[2]);
            }
            if (segments.length > 3) {
                this.fourthPart.setText(segments[3]);
            }
            if (segments.length > 4) {
                this.fifthPart.setText(segments[4]);
            }
        }
    }
}
