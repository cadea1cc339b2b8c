/*
 * Builds the cells of the license list: the key row, the activation row, the purchase row and
 * NamedItemList header rows. A cell already held in cells for an index is reused, and only its
 * state-dependent parts are rewritten on each call. Those parts are the click handlers, the arrow,
 * the subtitle, the detail text and the colours. They come from the last validation result in the
 * shared license data, so a later call after validation or activation shows the new state.
 */
package fentaro;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.scene.paint.Color;

public final class InformationAdapter extends SectionedListModel {
    @Override
    public final CellView getOrCreateCell(int index, ItemListPane listPane) {
        // The key and the last result come from the same shared license data. The result is null
        // until a validation has run, and every branch below treats null as having no license.
        LicenseData licenseManager = LicenseManager.getLicenseData();
        LicenseResult licenseValidationResult = licenseManager.getLastResult();

        CellView view = null;
        Object item = getRow(index);
        view = cells.get(index);
        // Rows are compared with the LicensePage constants by reference. Only the same String
        // instances that were passed to addItem match. NamedItemList rows get only a title.
        if ((item instanceof NamedItemList)) {
            if (view == null) {
                view = createCell(index, false, false, 4);
                view.setTitle((((NamedItemList)item).name));
            }
        } else if (item == LicensePage.ACTIVATION) {
            // Activation is offered only when the last result asks for it. A null result counts as
            // not required.
            boolean activationRequired = (licenseValidationResult != null) && (licenseValidationResult.getActivationState() == ActivationState.ACTIVATION_REQUIRED);

            if (view == null) {
                view = createCell(index, false, false, 0);
                view.setTitle(Localizer.getString("activation"));
                view.setRightEditVisible(false);
            }
            // Handlers are bound or cleared on every call because a reused cell may still carry
            // handlers from an earlier state.
            if (activationRequired) {
                bindItemClick(view, index);
                bindDisclosureClick(view, index);
                view.setRightArrowVisible(true);
            } else {
                view.rightImage.setOnMouseClicked(null);
                view.setOnMouseClicked(null);
                view.setRightArrowVisible(false);
            }
            // Activation status is shown only for a valid license. For any other status, or with
            // no result, the subtitle is blanked. An activation state not named below gets the
            // generic error text.
            if ((licenseValidationResult != null) && (licenseValidationResult.status == LicenseStatus.LICENSE_VALID)) {
                if (activationRequired) {
                    view.setSubtitle("ACTIVATION REQUIRED");
                    view.setSubtitleColor(Color.RED);
                } else if (licenseValidationResult.getActivationState() == ActivationState.ACTIVATED_ELSEWHERE) {
                    view.setSubtitle("ALREADY ACTIVATED ON ANOTHER PC");
                    view.setSubtitleColor(Color.RED);
                } else if (licenseValidationResult.getActivationState() == ActivationState.MAX_ACTIVATIONS_REACHED) {
                    view.setSubtitle("MAXIMUM ALLOWED ACTIVATION COUNT REACHED");
                    view.setSubtitleColor(Color.RED);
                } else if (licenseValidationResult.getActivationState() == ActivationState.SERVER_ERROR) {
                    view.setSubtitle("ACTIVATION SERVER CONNECTION ERROR");
                    view.setSubtitleColor(Color.RED);
                } else if (licenseValidationResult.getActivationState() == ActivationState.ACTIVATED) {
                    view.setSubtitle(Localizer.getString("activation_completed"));
                    view.setSubtitleColor(Color.GREEN);
                } else {
                    view.setSubtitle(Localizer.getString("error"));
                    view.setSubtitleColor(Color.RED);
                }
            } else {
                view.setSubtitle("");
            }
        } else if (item == LicensePage.BUY) {
            if (view == null) {
                view = createCell(index, true, false, 5);
                view.setRightEditVisible(false);
                view.setRightArrowVisible(false);
                view.setTitle(Localizer.getString("buy_license"));
            }
        } else if (item == LicensePage.KEY) {
            if (view == null) {
                view = createCell(index, true, true, 6);
                view.setRightEditVisible(false);
                view.setRightArrowVisible(true);
                view.setTitle(Localizer.getString("license_key"));
            }
            // The subtitle shows the stored key only once a validation result exists, even if a
            // key is already stored.
            if (licenseValidationResult != null) {
                view.setSubtitle(licenseManager.licenseKey);
            } else {
                view.setSubtitle("");
            }
            StringBuilder licInfo = new StringBuilder();
            // This reads the same license data as licenseManager above. The trial prefix is added
            // when either stored key equals its trial counterpart, whatever the validation status.
            LicenseData trialData = LicenseManager.getLicenseData();
            // keys matching the stored trial keys are marked as trial
            if ((trialData.licenseKey != null && trialData.licenseKey.equals(trialData.trialLicenseKey))
                    || (trialData.secondKey != null && trialData.secondKey.equals(trialData.trialSecondKey))) {
                licInfo.append(Localizer.getString("trial")).append(" ");
            }
            if (licenseValidationResult != null) {
                if (licenseValidationResult.status == LicenseStatus.LICENSE_VALID) {
                    LicenseInfo licInfoData = licenseValidationResult.info;
                    Date softwareMaintenanceValidUntil = null;
                    // The maintenance end is the purchase date, read as epoch milliseconds, plus
                    // maintenanceDays. For example, a purchase on 10 March with 365 days gives 10
                    // March of the next year, or 9 March if a 29 February falls in between, since
                    // Calendar carries DAY_OF_YEAR over into the next year. Zero or negative days
                    // leave the date null, and the text then reads registered.
                    if (licInfoData != null && licInfoData.maintenanceDays > 0) {
                        long plusDays = licInfoData.maintenanceDays;
                        Date purchasedate = new Date(licInfoData.purchaseDate);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(purchasedate);
                        cal.add(Calendar.DAY_OF_YEAR, (int)plusDays);
                        softwareMaintenanceValidUntil = cal.getTime();
                    }
                    if (softwareMaintenanceValidUntil != null) {
                        licInfo.append(Localizer.getString("valid_until")).append(" ");
                        licInfo.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(softwareMaintenanceValidUntil));
                    } else {
                        licInfo.append(Localizer.getString("registered"));
                    }
                    view.setDetailColor(Color.GREEN);
                } else if (licenseValidationResult.status == LicenseStatus.LICENSE_EXPIRED) {
                    licInfo.append(Localizer.getString("expired"));
                    view.setDetailColor(Color.RED);
                } else if (licenseValidationResult.status == LicenseStatus.INCORRECT_SYSTEM_TIME) {
                    licInfo.append(Localizer.getString("none"));
                    licInfo.append(" ");
                    licInfo.append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
                    view.setDetailColor(Color.RED);
                } else {
                    licInfo.append(Localizer.getString("none"));
                    view.setDetailColor(Color.RED);
                }
            } else {
                licInfo.append(Localizer.getString("none"));
                view.setDetailColor(Color.RED);
            }
            String licInfoText = licInfo.toString();
            // The detail text is written only when this cell has a detail label.
            if (view.detailLabel != null) {
                view.detailLabel.setText(licInfoText);
            }
        }
        // Only rows that match none of the branches above arrive here without a cell. They get a
        // plain cell titled with the item's toString, or with no title when the item is null.
        if (view == null) {
            System.out.println("InformationAdapter.getView creating empty cell");
            view = createCell(index, true, false, 0);
            if (item != null) {
                view.setTitle(item.toString());
            }
        }
        return view;
    }
}
