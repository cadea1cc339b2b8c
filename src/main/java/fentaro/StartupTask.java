package fentaro;

import de.selvira.fentaro.Main;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.Project;

import javafx.concurrent.Task;

/**
 * Background task run at startup.
 * 
 */
public final class StartupTask extends Task<Throwable> {

	/**
	 * The application.
	 */
	final Main app;

	/**
	 * Constructor.
	 * 
	 * @param app The application.
	 */
	public StartupTask(Main app) {
		this.app = app;
	}

	@Override
	public Throwable call() {
		// Any failure is returned rather than thrown, so the task completes normally and the
		// caller must inspect the value to tell success from failure.
		return preloadClasses();
	}

	/**
	 * Queries each entity class once and then restores the license.
	 * 
	 * @return null if no throwable occurred, otherwise the throwable.
	 */
	private static Throwable preloadClasses() {
		// Entity queries run before the license is restored. Catching Throwable also captures
		// Errors, and the first failure stops the remaining steps.
		try {
			DatabaseSession.getInstance().findAll(Project.class);
			DatabaseSession.getInstance().findAll(
					de.selvira.fentaro.e3.Object.class);
			DatabaseSession.getInstance().findAll(E3Property.class);
			DatabaseSession.getInstance()
					.findAll(PresentationObject.class);
			DatabaseSession.getInstance().findAll(
					PresentationProperty.class);
			LicenseManager.restoreLicense();
		} catch (Throwable t) {
			return t;
		}

		return null;
	}
}
