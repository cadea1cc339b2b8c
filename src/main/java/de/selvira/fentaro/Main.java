/*
 * Boots the desktop application: start shows a transparent splash window, runs a StartupTask on a
 * separate thread and reacts when that task succeeds. A null task result builds the main window
 * with the project list, then fades the splash out before opening either the setup dialog or a
 * tip. A non-null result is a Throwable, which is shown in an error alert with its stack trace
 * before the process exits. The main window's close handler clears project links to deleted
 * presentations, purges the entity classes in a fixed order, closes the entity manager and ends
 * the process. All UI work happens in the task's success handler, which JavaFX runs on the
 * application thread.
 */
package de.selvira.fentaro;

import fentaro.ProjectFlowPane;
import fentaro.HomeScrollPane;
import fentaro.TipDialog;
import fentaro.Localizer;
import fentaro.Log;
import fentaro.StartupTask;
import fentaro.DatabaseSession;
import fentaro.ProjectPresentationCleaner;
import fentaro.UserSettings;
import fentaro.SetupDialog;
import fentaro.MainScene;
import fentaro.ProjectController;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.LocalizedModel;
import de.selvira.fentaro.e3.LocalizedModelType;
import de.selvira.fentaro.e3.LocalizedObject;
import de.selvira.fentaro.e3.LocalizedObjectType;
import de.selvira.fentaro.e3.LocalizedPresentation;
import de.selvira.fentaro.e3.LocalizedPresentationObjectType;
import de.selvira.fentaro.e3.LocalizedPresentationPropertyType;
import de.selvira.fentaro.e3.LocalizedPresentationType;
import de.selvira.fentaro.e3.LocalizedPropertyType;
import de.selvira.fentaro.e3.LocalizedStringProperty;
import de.selvira.fentaro.e3.LocalizedView;
import de.selvira.fentaro.e3.LocalizedViewType;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationTypeInheritance;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;
import de.selvira.fentaro.e3.StringRange;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Main extends Application {

	@Override
	public void start(Stage primaryStage) {
		// Lets java.net use the operating system's proxy settings. It is set first so that
		// connections opened later in the process use them.
		System.setProperty("java.net.useSystemProxies", "true");

		// Five icon sizes are loaded from the classpath and given to both stages, so the platform
		// can choose the size each place needs.
		Image icon256 = new Image(Main.class.getClassLoader().getResourceAsStream("images/icons/fentaro_256.png"));
		Image icon128 = new Image(Main.class.getClassLoader().getResourceAsStream("images/icons/fentaro_128.png"));
		Image icon64 = new Image(Main.class.getClassLoader().getResourceAsStream("images/icons/fentaro_64.png"));
		Image icon32 = new Image(Main.class.getClassLoader().getResourceAsStream("images/icons/fentaro_32.png"));
		Image icon16 = new Image(Main.class.getClassLoader().getResourceAsStream("images/icons/fentaro_16.png"));

		primaryStage.getIcons().addAll(icon256, icon128, icon64, icon32, icon16);

		Stage splashStage = new Stage(StageStyle.DECORATED);
		splashStage.getIcons().addAll(icon256, icon128, icon64, icon32, icon16);
		splashStage.setAlwaysOnTop(true);
		splashStage.setTitle("Fentaro");
		Image splashImage = new Image("images/icons/feature.png", false);
		ImageView splashImageView = new ImageView(splashImage);
		splashImageView.setSmooth(true);
		// Fitting into 512x250 with the ratio preserved scales the image to fit inside that box,
		// which matches the stage size set below.
		splashImageView.setFitWidth(512);
		splashImageView.setFitHeight(250);
		splashImageView.setPreserveRatio(true);
		final VBox splashBox = new VBox(splashImageView);
		splashBox.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, CornerRadii.EMPTY, Insets.EMPTY)));
		Scene splashScene = new Scene(splashBox);
		splashScene.setFill(Color.TRANSPARENT);
		// This replaces the DECORATED style passed to the constructor, which is allowed because
		// the stage is not shown yet. Together with the transparent background and scene fill,
		// only the image is visible.
		splashStage.initStyle(StageStyle.TRANSPARENT);
		splashStage.setMinWidth(512);
		splashStage.setMinHeight(250);
		splashStage.setWidth(512);
		splashStage.setHeight(250);
		splashStage.setScene(splashScene);
		splashStage.show();

		// The task's value decides the branch below: null means startup succeeded, and anything
		// else is the Throwable that stopped it.
		StartupTask initTask = new StartupTask(this);
		initTask.setOnSucceeded((WorkerStateEvent wse) -> {
			if (initTask.getValue() == null) {
				primaryStage.setTitle("Fentaro");
				primaryStage.setMinWidth(800);
				primaryStage.setMinHeight(150);
				primaryStage.setWidth(1024);
				primaryStage.setHeight(768);
				MainScene pane = new MainScene();
				// The close handler runs its cleanup in two transactions and then ends the process
				// whether or not the cleanup succeeded.
				primaryStage.setOnCloseRequest((WindowEvent evt) -> {
					DatabaseSession session = DatabaseSession.getInstance();
					try {
						session.begin();
						// The cleaner singleton is created here if it does not exist yet. The loop
						// then clears each project's presentation link when that presentation is
						// flagged deleted, and commits those changes before the purge starts.
						if (ProjectPresentationCleaner.instance == null)
							ProjectPresentationCleaner.instance = new ProjectPresentationCleaner();
						for (Project project : (List<Project>) DatabaseSession.getInstance().findAll(Project.class)) {
							if (project.getPresentation() == null) {
								project.setPresentation(null);
								project.update();
							}
							if (project.getPresentation() != null && project.getPresentation().isDeleted()) {
								project.setPresentation(null);
								project.update();
							}
						}
						session.commit();
						// The purge order lists referencing classes ahead of the classes they
						// point to. For example, BooleanProperty and ColorProperty hold
						// many-to-one links to Object and PropertyType, and BooleanRange links to
						// PropertyType, so all three come before those types. Keep that order when
						// adding classes.
						session.begin();
						session.purge(LocalizedModel.class);
						session.purge(LocalizedModelType.class);
						session.purge(LocalizedObject.class);
						session.purge(LocalizedObjectType.class);
						session.purge(LocalizedPresentation.class);
						session.purge(LocalizedPresentationObjectType.class);
						session.purge(LocalizedPresentationPropertyType.class);
						session.purge(LocalizedPresentationType.class);
						session.purge(LocalizedPropertyType.class);
						session.purge(LocalizedStringProperty.class);
						session.purge(LocalizedView.class);
						session.purge(LocalizedViewType.class);
						session.purge(PresentationProperty.class);
						session.purge(BooleanProperty.class);
						session.purge(DateProperty.class);
						session.purge(DoubleProperty.class);
						session.purge(DurationProperty.class);
						session.purge(IntProperty.class);
						session.purge(LinkProperty.class);
						session.purge(StringProperty.class);
						session.purge(E3Property.class);
						session.purge(ColorProperty.class);
						session.purge(PresentationObject.class);
						session.purge(de.selvira.fentaro.e3.Object.class);
						session.purge(Presentation.class);
						session.purge(View.class);
						session.purge(Model.class);
						session.purge(BooleanRange.class);
						session.purge(DateRange.class);
						session.purge(DoubleRange.class);
						session.purge(DurationRange.class);
						session.purge(E3Range.class);
						session.purge(IntRange.class);
						session.purge(StringRange.class);
						session.purge(LinkRange.class);
						session.purge(ColorRange.class);
						session.purge(PresentationTypeInheritance.class);
						session.purge(ObjectTypeInheritance.class);
						session.purge(PresentationPropertyType.class);
						session.purge(PresentationObjectType.class);
						session.purge(PropertyType.class);
						session.purge(ObjectType.class);
						session.purge(PresentationType.class);
						session.purge(ViewType.class);
						session.purge(ModelType.class);
						session.purge(Project.class);
						session.commit();
					} catch (Throwable t) {
						Log.reportError("error cleaning database", t);
					}
					// If a failure left a transaction open, pending changes are flushed before the
					// entity manager is closed.
					if (session.entityManager.getTransaction().isActive())
						session.entityManager.flush();
					session.entityManager.close();
					// System.exit ends the JVM even if other non-daemon threads are still running
					// after the JavaFX toolkit stops.
					Platform.exit();
					System.exit(0);
				});
				// The controller gets the root scene and a new home list before the list is placed
				// in the scene, so both are set when the project pane receives it as its context.
				final ProjectController projectController = new ProjectController();
				projectController.rootPane = pane;
				projectController.projectList = new HomeScrollPane();
				pane.setContent(projectController.projectList, false);

				HomeScrollPane projectListController = projectController.projectList;
				ProjectFlowPane projectPane = projectListController.projectPane;
				List<Project> projects = Project.getAll();
				// The context is set before any project is added. The pane is cleared first so
				// that each project returned by Project.getAll() appears exactly once.
				projectPane.context = projectController;
				projectPane.getChildren().clear();
				for (Project project : projects) {
					projectPane.addProject(project);
				}

				// The main window is shown before the fade starts, so it is already in place
				// beneath the always-on-top splash.
				primaryStage.setScene(pane);
				primaryStage.show();
				// Fades the splash content from fully opaque to invisible over 1.2 seconds.
				FadeTransition ft = new FadeTransition(Duration.seconds(1.2), splashBox);
				ft.setFromValue(1.0);
				ft.setToValue(0.0);
				// The splash stage is hidden only after the fade finishes. runLater queues the
				// dialog so that it opens after this finished handler returns.
				ft.setOnFinished((ActionEvent evt) -> {
					splashStage.hide();
					Platform.runLater(() -> {
						// The setup dialog opens until the user settings report setup as done.
						// After that, the tip keyed "projectTip" is offered instead, and only if
						// it is enabled.
						if (!UserSettings.isSetUp()) {
							SetupDialog setupDialog = new SetupDialog();
							setupDialog.open();
						} else {
							TipDialog infoDialog = new TipDialog();
							infoDialog.showTipIfEnabled("projectTip");
						}
					});
				});
				ft.play();
			} else {
				// Startup failed, so the splash is hidden first and the alert is not covered by
				// the always-on-top window.
				splashStage.hide();
				String errorTitle = Localizer.getString("error");
				String headerText = Localizer.getString("another_instance_running");
				String contentText = Localizer.getString("send_bug_report");
				Throwable ex = initTask.getValue();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle(errorTitle);
				alert.setHeaderText(headerText);
				alert.setContentText(contentText);

				// Create expandable Exception.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				String exceptionText = sw.toString();

				// The empty label takes grid row 0, and the stack trace text sits below it in row
				// 1.
				Label label = new Label("");

				TextArea textArea = new TextArea(exceptionText);
				textArea.setEditable(false);
				textArea.setWrapText(true);

				// Unbounded maximum sizes and ALWAYS grow let the read-only text area fill the
				// expanded dialog.
				textArea.setMaxWidth(Double.MAX_VALUE);
				textArea.setMaxHeight(Double.MAX_VALUE);
				GridPane.setVgrow(textArea, Priority.ALWAYS);
				GridPane.setHgrow(textArea, Priority.ALWAYS);

				GridPane expContent = new GridPane();
				expContent.setMaxWidth(Double.MAX_VALUE);
				expContent.add(label, 0, 0);
				expContent.add(textArea, 0, 1);

				// Set expandable Exception into the dialog pane.
				alert.getDialogPane().setExpandableContent(expContent);

				// showAndWait blocks until the user dismisses the alert, and only then does the
				// process exit.
				alert.showAndWait();
				Platform.exit();
				System.exit(0);
			}
		});
		// Running the task on its own thread lets start return, so the splash can render while
		// startup work proceeds.
		Thread loadThread = new Thread(initTask);
		loadThread.start();
	}

	/**
	 * Launches the JavaFX application.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		launch(args);
	}

}
