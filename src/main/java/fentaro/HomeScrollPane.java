/*
 * Provides the scrollable home view that shows project tiles and supplies the toolbar buttons
 * placed around it. The left side offers a license dialog, an external page and a help menu. That
 * menu's version item is updated by an UpdateMenuHandler once version data is available. The right
 * side creates projects from bundled resource files or from a user-chosen file. Both import paths
 * read a Project inside a database transaction and hand it to the shared ProjectFlowPane, which
 * adds a tile or refreshes an existing one. Other code keeps tiles current through rebuild,
 * refreshProject and removeProject.
 */
package fentaro;

import de.selvira.fentaro.e3.Project;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit.RestAdapter;

public class HomeScrollPane extends ScrollPane implements PaneContent {

  /**
   * This is the single node this scroll pane displays, and every tile operation in this class goes
   * through it; it is public so other code can add tiles to it directly.
   */
  public ProjectFlowPane projectPane = new ProjectFlowPane();


  public HomeScrollPane() {
    this.setContent(this.projectPane);
    // Sizes the flow pane to the viewport width, so tiles wrap at the visible width instead of
    // extending sideways.
    this.setFitToWidth(true);
  }

  /**
   * Returns null here, whereas TipPage returns a localized string from the same method.
   */
  @Override
  public final String hideSeparators() {
    return null;
  }

  /**
   * A fresh list is built on every call, so each call also creates a new help menu and either
   * starts a new version lookup or applies the cached version to the new menu item.
   */
  @Override
  public final List<? extends Node> getLeftButtons() {
    List<Node> buttons;
    (buttons = new ArrayList<Node>())
      .add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonKey.png",
                                          "license",
                                          (EventHandler<ActionEvent>) e -> new LicenseStage().showDialog()));
    // The external-page button is added only where java.awt.Desktop is supported; openUrl also
    // checks for browse support before opening anything.
    if (Desktop.isDesktopSupported()) {
      buttons.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonFacebook.png",
                                                 "facebook",
                                                 (EventHandler<ActionEvent>) e -> openUrl("https://www.facebook.com/ExampleVendor")));
    }

    // The help button joins the list now, but its menu items are added only at the end of this
    // method, after the version item has been prepared.
    final MenuButton menuButton = AppToolBar.createMenuButton("images/buttons/UIBarButtonHelp.png",
                                                                 "HELP_HELP");
    buttons.add(menuButton);

    // The help address ends in the language code of Localizer's default locale, so the page that
    // opens follows the app's locale.
    MenuItem menuItemHelp;
    (menuItemHelp = new MenuItem(Localizer.getString("HELP_HELP"),
                                 new ImageView(AppToolBar.loadImage("images/buttons/UIBarButtonHelp.png"))))
      .setOnAction(e -> openUrl("http://app.vendor.example/downloads/help/java/" +
                                Localizer.getDefaultLocale().getLanguage() +
                                "/"));

    // Opens a prefilled support mail through sendSupportMail.
    MenuItem menuItemMail;
    (menuItemMail = new MenuItem(Localizer.getString("support"),
                                 new ImageView(AppToolBar.loadImage("images/buttons/UIBarButtonMail.png"))))
      .setOnAction(event -> HomeScrollPane.sendSupportMail(event));

    // This always shows the project tip, ignoring the show-again preference that showTipIfEnabled
    // checks.
    MenuItem menuItemTip;
    (menuItemTip = new MenuItem(Localizer.getString("tip"),
                                new ImageView(AppToolBar.loadImage("images/buttons/ExportMenuTip.png"))))
      .setOnAction(event -> new TipDialog().showTip(TipDialog.projectTipKey));

    // Starts out disabled with the built-in version label; UpdateMenuHandler.onVersionLoaded may
    // later relabel it, change its action and enable it.
    MenuItem menuItemVersion;
    (menuItemVersion = new MenuItem("Fentaro 5.1.4.0", new ImageView(AppToolBar.loadImage("images/buttons/ExportMenuE3.png"))))
      .setDisable(true);
    VersionChecker checker = new UpdateMenuHandler(this, menuItemVersion);
    // VersionChecker.currentVersion works as a cache. When it is null, a REST client is built and
    // the checker is passed as the callback; otherwise the cached version is applied to the new
    // item at once.
    if (VersionChecker.currentVersion == null) {
      // The endpoint can be overridden with the fentaro.version.endpoint system property, and
      // responses are decoded by XmlBodyConverter.
      RestAdapter build = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC)
                                                   .setEndpoint(System.getProperty("fentaro.version.endpoint", "http://www.vendor.example"))
                                                   .setConverter(new XmlBodyConverter())
                                                   .build();
      // The menu item changes only through the checker's onVersionLoaded, never directly from this
      // method.
      build.create(VersionApi.class).fetchVersion(checker);
    } else if (VersionChecker.currentVersion != null) {
      checker.onVersionLoaded(VersionChecker.currentVersion);
    }
    // A separator sets the version item apart from the three actions, and the version item is
    // always last.
    menuButton.getItems().addAll(menuItemHelp,
                                 menuItemMail,
                                 menuItemTip,
                                 new SeparatorMenuItem(),
                                 menuItemVersion);

    return buttons;
  }

  /**
   * Opens the same license dialog as the key button.
   */
  private static void showWelcome() {
    new LicenseStage().showDialog();
  }

  /**
   * Opens the URL in the system browser when browse is supported and does nothing otherwise. A
   * malformed URI or a failure while browsing is passed to Log.reportError instead of being
   * thrown.
   */
  public static void openUrl(
    String url) {
    Desktop desktop;
    if ((desktop = Desktop.getDesktop()).isSupported(Desktop.Action.BROWSE)) {
      try {
        desktop.browse(new URI(url));
      } catch (Throwable e) {
        Log.reportError("error opening URL",
                        e);
      }
    }
  }

  /**
   * Builds a support mail whose body holds blank lines for the user's text, then the version label
   * and the Java and operating system properties read from System.
   */
  public static void sendSupportMail(ActionEvent event) {
    String finalMail = "Dear Support Team,\n\n\n\n\n\n\n" +
                           "My system configuration:\n\n" +
                           "  Fentaro Version: 5.1.4.0\n" +
                           "  Java Version: " + System.getProperty("java.version") + "\n" +
                           "  Operating System: " + System.getProperty("os.name") + "\n" +
                           "  Operating System Version: " + System.getProperty("os.version") + "\n" +
                           "  Operating System Architecture: " + System.getProperty("os.arch") + "\n\n\n" +
                           "Kind regards\n";
    String finalSubject = "Fentaro for Windows Support Request";
    Desktop desktop;
    // Does nothing when the platform offers no mail action.
    if ((desktop = Desktop.getDesktop()).isSupported(Desktop.Action.MAIL)) {
      try {
        // The three-argument URI constructor quotes characters that are illegal in a URI, such as
        // spaces and newlines, so the subject and body can be passed as plain text.
        URI uri = new URI("mailto",
                          "support@vendor.example?subject=" + finalSubject + "&body=" + finalMail,
                          null);
        desktop.mail(uri);
      } catch (Throwable e) {
        Log.reportError("error starting mail app",
                        e);
      }
    }
  }

  /**
   * Builds a New menu with one starting file per diagram type and a sample submenu with the
   * matching _sample files. It also builds a button that imports a file chosen from disk. Every
   * menu entry is created by createSampleItem and reads a classpath resource.
   */
  @Override
  public final List<? extends Node> getRightButtons() {
    List<Node> buttons = new ArrayList<Node>();

    MenuButton newMenuButton = AppToolBar.createMenuButton("images/buttons/UIBarButtonSmallAdd.png", "neww");
    buttons.add(newMenuButton);
    newMenuButton.getItems().addAll(createSampleItem("images/e3/collaboration.png",
                                                     Localizer.getString("BPMN"),
                                                     "bpmn.cubettoxml"),
                                    createSampleItem("images/e3/class.png",
                                                     Localizer.getString("UML"),
                                                     "uml.cubettoxml"),
                                    createSampleItem("images/e3/epc.png",
                                                     Localizer.getString("EPC"),
                                                     "epk.cubettoxml"),
                                    createSampleItem("images/e3/business map.png",
                                                     Localizer.getString("SwimLanes"),
                                                     "swimlanes.cubettoxml"),
                                    createSampleItem("images/e3/vsm.png",
                                                     Localizer.getString("VSM"),
                                                     "vsm.cubettoxml"),
                                    createSampleItem("images/e3/flowchart.png",
                                                     Localizer.getString("FlowChart"),
                                                     "flow.cubettoxml"),
                                    createSampleItem("images/e3/diagram.png",
                                                     Localizer.getString("NodesAndEdges"),
                                                     "generic.cubettoxml"),
                                    createSampleItem("images/e3/mindmap.png",
                                                     Localizer.getString("MindMap"),
                                                     "mindmap2.cubettoxml"));
    // The separator divides the starting files from the sample submenu.
    newMenuButton.getItems().add(new SeparatorMenuItem());

    // The sample entries reuse the same icons and labels and differ only in their resource names.
    Menu sampleMenu = new Menu(Localizer.getString("sample"));
    newMenuButton.getItems().add(sampleMenu);
    sampleMenu.getItems().addAll(createSampleItem("images/e3/collaboration.png",
                                                  Localizer.getString("BPMN"),
                                                  "bpmn_sample.cubettoxml"),
                                 createSampleItem("images/e3/class.png",
                                                  Localizer.getString("UML"),
                                                  "uml_sample.cubettoxml"),
                                 createSampleItem("images/e3/epc.png",
                                                  Localizer.getString("EPC"),
                                                  "epk_sample.cubettoxml"),
                                 createSampleItem("images/e3/business map.png",
                                                  Localizer.getString("SwimLanes"),
                                                  "swimlanes_sample.cubettoxml"),
                                 createSampleItem("images/e3/vsm.png",
                                                  Localizer.getString("VSM"),
                                                  "vsm_sample.cubettoxml"),
                                 createSampleItem("images/e3/flowchart.png",
                                                  Localizer.getString("FlowChart"),
                                                  "flow_sample.cubettoxml"),
                                 createSampleItem("images/e3/diagram.png",
                                                  Localizer.getString("NodesAndEdges"),
                                                  "generic_sample.cubettoxml"),
                                 createSampleItem("images/e3/mindmap.png",
                                                  Localizer.getString("MindMap"),
                                                  "mindmap2_sample.cubettoxml"));

    buttons.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonXML.png",
                                               "fentaro_xml",
                                               (EventHandler<ActionEvent>) (e -> {
                                                 FileChooser fileChooser = new FileChooser();

                                                 // Only these two extensions are offered, and
                                                 // loadFile reads the file the same way whichever
                                                 // filter matched.
                                                 fileChooser.getExtensionFilters().addAll(
                                                   new FileChooser.ExtensionFilter("Fentaro ZXML",
                                                                                   "*.FentaroZXML"),
                                                   new FileChooser.ExtensionFilter("Fentaro XML",
                                                                                   "*.FentaroXML"));
                                                 File selectedFile;
                                                 // The owner window is taken from the clicked node's
                                                 // scene, so the dialog is modal to that window; a
                                                 // null result means the user cancelled, and nothing
                                                 // is loaded.
                                                 if ((selectedFile = fileChooser.showOpenDialog(((Node) e.getTarget()).getScene()
                                                                                                                      .getWindow())) != null) {
                                                   HomeScrollPane.this.loadFile(selectedFile);
                                                 }
                                               })));
    return buttons;
  }

  /**
   * Loads the icon through this class's class loader and binds the item to loadSample, so the
   * resource is read and imported again on every click.
   */
  private MenuItem createSampleItem(String imagePath,
                             String text,
                             String fileName) {
    Image image =
      new Image(HomeScrollPane.class.getClassLoader()
                                    .getResourceAsStream(imagePath));
    MenuItem menuItem;
    (menuItem = new MenuItem(text, new ImageView(image))).setOnAction((EventHandler<ActionEvent>) e -> HomeScrollPane.this.loadSample(fileName));
    return menuItem;
  }

  /**
   * Imports a bundled resource inside a database transaction. Any exception is logged, and a
   * failure before addProject leaves the pane unchanged.
   */
  private void loadSample(String name) {
    DatabaseSession.getInstance().runInTransaction(() -> {
      try {
        ProjectXmlImporter importer = ProjectXmlImporter.getInstance();
        // The project resource is read through the thread's context class loader, whereas icons
        // come from HomeScrollPane's own class loader.
        InputStream stream = ProjectXmlImporter.unwrapGzipStream(Thread.currentThread()
                                                                       .getContextClassLoader()
                                                                       .getResourceAsStream(name));
        // Binds IntegerTransform to Integer, so the Simple XML persister converts Integer values
        // with that class instead of its default transform.
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Integer.class,
                     IntegerTransform.class);
        Project project = importer.readProject(new Persister(matcher),
                                               stream);

        // If a tile already holds this exact Project instance, addProject refreshes that tile
        // instead of adding a second one.
        this.projectPane.addProject(project);
      } catch (Exception e) {
        Log.reportError("error creating sample",
                        e);
      }
    });
  }

  /**
   * Follows the same import steps as loadSample, but the stream comes from the chosen file and is
   * buffered before unwrapping.
   */
  private void loadFile(File zipFile) {
    DatabaseSession.getInstance().runInTransaction(() -> {
      try {
        ProjectXmlImporter importer = ProjectXmlImporter.getInstance();
        InputStream stream = ProjectXmlImporter.unwrapGzipStream(new BufferedInputStream(new FileInputStream(zipFile)));
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Integer.class,
                     IntegerTransform.class);
        Project project = importer.readProject(new Persister(matcher),
                                               stream);

        this.projectPane.addProject(project);
      } catch (Exception e) {
        Log.reportError("error loading file",
                        e);
      }
    });
  }

  @Override
  public final void rebuild() {
    // Iterating over a copy of the children keeps the loop valid even if a refresh changes the
    // child list.
    for (Node n : new ArrayList<Node>(this.projectPane.getChildren())) {
      if (n instanceof ProjectTile) {
        ((ProjectTile) n).refresh();
      }
    }
  }

  /**
   * Overridden to do nothing, so focus requests on this pane have no effect.
   */
  @Override
  public void requestFocus() {}

  /**
   * Answers true to the PaneContent setup query, as TipPage also does.
   */
  @Override
  public final boolean setupScrollPane() {
    return true;
  }

  /**
   * Replaces all tiles with one per project returned by Project.getAll.
   */
  private void loadProjects(ProjectController controller) {
    List<Project> projects = Project.getAll();
    // Must be set before the loop, because addProject copies context into each new tile.
    this.projectPane.context = controller;
    this.projectPane.getChildren().clear();
    for (Project project : projects) {
      this.projectPane.addProject(project);
    }
  }

  /**
   * Matches by reference, so only the tile for this exact Project instance is refreshed; the loop
   * stops at the first match, and nothing happens when no tile matches.
   */
  public void refreshProject(Project project) {
    for (Node n : new ArrayList<Node>(this.projectPane.getChildren())) {
      if (n instanceof ProjectTile && ((ProjectTile) n).project == project) {
        ((ProjectTile) n).refresh();
        return;
      }
    }
  }

  /**
   * Removes only the first tile holding this exact instance; iterating over a copy allows the
   * removal inside the loop.
   */
  public void removeProject(Project project) {
    for (Node n : new ArrayList<Node>(this.projectPane.getChildren())) {
      if (n instanceof ProjectTile && ((ProjectTile) n).project == project) {
        this.projectPane.getChildren().remove(n);
        return;
      }
    }
  }

  /**
   * Delegates to the flow pane, which refreshes the existing tile instead of duplicating it.
   */
  private void addProject(Project project) {
    this.projectPane.addProject(project);
  }
}
