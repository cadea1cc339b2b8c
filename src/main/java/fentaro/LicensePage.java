/*
 * Shows the license page as three rows (key, activation and purchase), drawn by
 * InformationAdapter, and acts on clicks on them. attachDialog has to run before the page is used.
 * It installs the model and stores the scene that is later used to push the key entry pane.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

public final class LicensePage extends ItemListPane implements PaneContent {

    /**
     * Row identifiers. The adapter and handleRowAction compare rows with these constants by
     * reference.
     */
    public final static String VALIDATION = "validation";
    public final static String ACTIVATION = "activation";
    public final static String BUY = "buy";
    public final static String KEY = "key";
    private LicenseScene dialog;

    @Override
    public String hideSeparators() {
        return Localizer.getString("license");
    }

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
        return new ArrayList<Node>();
    }

    public void attachDialog(LicenseScene dialog) {
        this.dialog = dialog;
        InformationAdapter model = new InformationAdapter();
        // Rows are added in display order: key, activation, purchase.
        model.addItem(KEY, "");
        model.addItem(ACTIVATION, "");
        model.addItem(BUY, " ");

        // Disclosure clicks and row clicks share one handler, so both act the same. The adapter
        // binds them on the activation row only while activation is required.
        model.disclosureListener = this::handleRowAction;
        model.itemClickListener = this::handleRowAction;

        super.model = model;
        rebuildContent();
    }

    private void handleRowAction(int indexPath) {
        Object item = getModel2().getRow(indexPath);

        // Re-runs activation and saves even when activate returns null, keeping the old activation
        // data in that case. rebuild then refreshes the row subtitles.
        if (item == ACTIVATION) {
            LicenseData licenseData = LicenseManager.getLicenseData();
            LicenseResult result = licenseData.activate();
            if(result != null) {
                licenseData.activationData = result.getActivationData();
            }
            licenseData.save();
            rebuild();
        } else if (item == KEY) {
            LicenseKeyPane licenseKeyPane = new LicenseKeyPane();
            licenseKeyPane.dialog = dialog;
            String licenseKey = LicenseManager.getLicenseData().licenseKey;
            if (licenseKey != null) {
                // Prefills up to five fields from the stored key split on dashes and ignores extra
                // segments. For example, 'AAAA-BBBB-CCCC' fills the first three fields and leaves
                // two empty.
                String[] segments = licenseKey.split("-");
                if (segments.length > 0) {
                    licenseKeyPane.firstPart.setText(segments[0]);
                }
                if (segments.length > 1) {
                    licenseKeyPane.secondPart.setText(segments[1]);
                }
                if (segments.length > 2) {
                    licenseKeyPane.thirdPart.setText(segments[2]);
                }
                if (segments.length > 3) {
                    licenseKeyPane.fourthPart.setText(segments[3]);
                }
                if (segments.length > 4) {
                    licenseKeyPane.fifthPart.setText(segments[4]);
                }
            }
            dialog.pushPane(licenseKeyPane, true);
        } else if (item == BUY) {
            // Opens the purchase page in the default browser.
            LicenseScene.getToolBar();
        }
    }

    @Override
    public boolean setupScrollPane() {
        return true;
    }
}
