/*
 * Runs two modal steps in order at startup: an agreement shown until it is accepted once, then a
 * warning loop that repeats while LicenseManager reports no licence. Closing a dialog or choosing
 * quit ends the program in both steps. The method returns normally only once the licence check
 * passes.
 */
package fentaro;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * First-start setup: the licence agreement, then the licence gate. While the program is not
 * licensed and activated the user may open the licence window (key entry, buy), check again or
 * quit; the home screen is reached only with a valid licence.
 */
public final class SetupDialog {

	public final void open() {
		if (!UserSettings.isEulaAccepted()) {
			ButtonType agree = new ButtonType(Localizer.getString("Agree"), ButtonBar.ButtonData.OK_DONE);
			ButtonType quit = new ButtonType(Localizer.getString("quit"), ButtonBar.ButtonData.CANCEL_CLOSE);
			Alert eula = new Alert(Alert.AlertType.CONFIRMATION, Localizer.getString("eula_text"), agree, quit);
			eula.setTitle(Localizer.getString("End_User_License_Agreement"));
			eula.setHeaderText(Localizer.getString("End_User_License_Agreement"));
			Optional<ButtonType> answer = eula.showAndWait();
			// No answer means the dialog was closed without a button, which counts as declining.
			if (!answer.isPresent() || answer.get() != agree) {
				quit();
				return;
			}
			// Stored so that the agreement is skipped on later starts.
			UserSettings.setEulaAccepted(true);
		}
		// After the first round, the body text switches to the retry message.
		boolean retry = false;
		while (!LicenseManager.isLicensed()) {
			ButtonType buy = new ButtonType(Localizer.getString("buy_button"), ButtonBar.ButtonData.OK_DONE);
			ButtonType again = new ButtonType(Localizer.getString("retry_button"), ButtonBar.ButtonData.OTHER);
			ButtonType quit = new ButtonType(Localizer.getString("quit_button"), ButtonBar.ButtonData.CANCEL_CLOSE);
			Alert alert = new Alert(Alert.AlertType.WARNING,
					Localizer.getString(retry ? "unlicensed_dialog_retry_body" : "unlicensed_dialog_body"), buy, again,
					quit);
			alert.setTitle(Localizer.getString("unlicensed_dialog_title"));
			alert.setHeaderText(Localizer.getString("unlicensed_dialog_title"));
			Optional<ButtonType> answer = alert.showAndWait();
			// Button types are compared by identity, which works because these same instances were
			// given to the alert.
			if (!answer.isPresent() || answer.get() == quit) {
				quit();
				return;
			}
			if (answer.get() == buy) {
				new LicenseStage().showDialog();
			}
			// Buy and retry both lead back to the licence check at the loop head.
			retry = true;
		}
	}

	private static void quit() {
		// Platform.exit ends the JavaFX application; System.exit then ends the process.
		Platform.exit();
		System.exit(0);
	}
}
