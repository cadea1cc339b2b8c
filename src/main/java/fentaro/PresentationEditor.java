/*
 * Shows one presentation of a project in an editable, zoomable canvas, with a toolbar on top, and
 * supplies the host window's toolbar buttons for undo, redo, view, layout, export and help.
 * loadProject stores the project and its controller, then picks the presentation to show. The
 * presentation is always read back through the canvas, never kept in a field here. Edits run
 * inside DatabaseSession transactions and end in refreshView, which rebuilds the canvas and marks
 * this editor pending with the scene so the window can refresh. Steps that Undo should not take
 * back switch the session's recording flag off and on around them. setupScrollPane stores the
 * shown presentation and a thumbnail on the project and clears the undo history.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import javafx.stage.Window;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PresentationEditor extends BorderPane implements PaneContent {
	/**
	 * The scroll pane in the centre; its inner canvas holds a presentation wrapper whose
	 * presentation field is the model object that getPresentation returns, so every read of the
	 * current presentation walks this chain.
	 */
	private PresentationScrollPane canvas;
	/**
	 * Set only by loadProject and null before it, so the project exports and openRootView's
	 * fallback need loadProject to have run first.
	 */
	private Project project;
	/**
	 * Set together with project in loadProject; reloadProjectDelayed and the reload after undo,
	 * redo or a deleted presentation rely on it.
	 */
	private ProjectController listener;
	/**
	 * Toolbar at the top; refresh is called after each change that can alter what it shows.
	 */
	private PresentationBar toolBar;

	/**
	 * The canvas is created before the toolbar, so canvas is already set when populate receives
	 * this editor.
	 */
	public PresentationEditor() {
		super();
		canvas=new PresentationScrollPane(this);
		setCenter(canvas);
		toolBar=new PresentationBar();
		toolBar.populate(this);
		setTop(toolBar);
	}

	/**
	 * Repeats the constructor's steps; calling it replaces canvas and toolbar with new instances,
	 * and getPresentation then reads from the new canvas.
	 */
	private void initLayout() {
		canvas=new PresentationScrollPane(this);
		setCenter(canvas);
		toolBar=new PresentationBar();
		toolBar.populate(this);
		setTop(toolBar);
	}

	/**
	 * The order is rebuild, hand the presentation to the inner canvas, take focus, mark pending,
	 * refresh the toolbar. It opens no transaction itself: showPresentation wraps it with
	 * recording off, while loadProject calls it directly.
	 */
	public final void setPresentation(Presentation presentation) {
		canvas.rebuild();
		canvas.canvas.setPresentation(presentation);
		requestFocus();
		if (getScene() instanceof PresentationSelectable) {
			((PresentationSelectable) getScene()).setPending(this);
		}
		toolBar.refresh();
	}

	/**
	 * Shared redraw for the edit actions, which call it inside their own transaction so the redraw
	 * sees the change before it commits. The undo and redo handlers repeat these steps inline
	 * instead, because they must pause recording around close.
	 */
	private void refreshView() {
		canvas.rebuild();
		if (getScene() instanceof PresentationSelectable) {
			((PresentationSelectable) getScene()).setPending(this);
		}
		this.canvas.canvas.close();
	}

	/**
	 * Switches to another presentation of the project (a click on its tab). Its layout is not
	 * recorded, so switching is no step that Undo takes back.
	 */
	public final void showPresentation(Presentation presentation) {
		// Recording is off only for the call, and it is switched back on inside the same
		// transaction.
		DatabaseSession.getInstance().runInTransaction(() -> {
			DatabaseSession.getInstance().recording=false;
			setPresentation(presentation);
			DatabaseSession.getInstance().recording=true;
		});
	}

	/**
	 * Edits the name and description of the current presentation (a click on its own tab); OK
	 * stores them in one transaction. An empty name keeps the old one.
	 */
	public final void editPresentation() {
		final Presentation presentation = getPresentation();
		// With no presentation shown there is nothing to edit, so no dialog opens.
		if (presentation == null) return;
		canvas.rebuild();
		final TextField name = new TextField(presentation.getName());
		final TextArea information = new TextArea(presentation.getInformation());
		information.setWrapText(true);
		information.setPrefRowCount(4);
		final Dialog<ButtonType> dialog = new Dialog<ButtonType>();
		dialog.setTitle(Localizer.getString("presentation"));
		dialog.getDialogPane().setContent(new VBox(5, new Label(Localizer.getString("name")), name,
				new Label(Localizer.getString("description")), information));
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		// Closing the dialog without pressing a button yields an empty result, which orElse turns
		// into Cancel, so nothing is stored.
		if (dialog.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK) {
			DatabaseSession.getInstance().runInTransaction(() -> {
				// A name that trims to nothing, such as three spaces, keeps the old name. Any
				// other text is stored untrimmed, so " Plan " is saved with its spaces.
				if (name.getText() != null && name.getText().trim().length() > 0) {
					presentation.setName(name.getText());
				}
				// The description is stored as typed, even when it is empty.
				presentation.setInformation(information.getText());
				presentation.update();
			});
		}
		// This runs after both OK and Cancel. Focus is requested through runLater, so it happens
		// after the dialog's closing event has been handled.
		toolBar.refresh();
		Platform.runLater(this::requestFocus);
	}

	public final void scrollToBounds(Bounds bounds) {
		// Forwards to the scroll pane.
		canvas.scrollToBounds(bounds);
	}

	/**
	 * Same steps as the zoom-out toolbar button: rebuild, zoom, then refocus on a later pulse.
	 */
	private void zoomOut() {
		canvas.rebuild();
		canvas.zoomOut();
		Platform.runLater(this::requestFocus);
	}

	/**
	 * Same steps as the zoom-in toolbar button.
	 */
	private void zoomIn() {
		canvas.rebuild();
		canvas.zoomIn();
		Platform.runLater(this::requestFocus);
	}

	/**
	 * ProjectCopier visits the object and the view is redrawn within the same transaction, so both
	 * belong to one undo step.
	 */
	public final void editObject(PresentationObject presentationObject) {
		DatabaseSession.getInstance().runInTransaction(()->{
			new ProjectCopier().visitPresentationObject(presentationObject);
			refreshView();
		});
		Platform.runLater(this::requestFocus);
	}

	/**
	 * The modal object editor opens inside the transaction, and showAndWait blocks until it
	 * closes. Its changes and the redraw are therefore committed together. The view is redrawn
	 * only when the session's modified flag reports a change.
	 */
	public final void editObjectProperties(PresentationObject presentationObject) {
		DatabaseSession.getInstance().runInTransaction(() -> {
			ObjectEditorDialog dialog=new ObjectEditorDialog();
			ObjectEditorScene scene=(ObjectEditorScene)dialog.getScene();
			// The scene gets the object, its presentation, the placement and this editor, so it
			// can call back here.
			scene.setup(presentationObject.getObject(), presentationObject.getPresentation(), presentationObject,this);
			scene.selectPresentation(scene.editor,false);
			dialog.showAndWait();
			if (DatabaseSession.getInstance().modified){
			   refreshView();
			}
		});
		Platform.runLater(this::requestFocus);
	}

	/**
	 * The renderer removes its own object, and the view is redrawn inside the same transaction.
	 */
	public final void removeRenderedObject(PresentationObjectRenderer objectRenderer) {
		DatabaseSession.getInstance().runInTransaction(() -> {
			objectRenderer.remove();
			refreshView();
		});
		Platform.runLater(this::requestFocus);
	}

	/**
	 * Opens the insert dialog for a parent, attribute and value renderer on the inner canvas. As
	 * in editObjectProperties, the dialog blocks inside the transaction and the view is redrawn
	 * only when modified is set.
	 */
	public final void showRendererDialog(final PresentationObjectRenderer parent,
	                               final PresentationObjectRenderer attribute, final PresentationObjectRenderer value) {
		DatabaseSession.getInstance().runInTransaction(()-> {
			ObjectInsertDialogHost host=new ObjectInsertDialogHost();
			((ObjectInsertDialog)host.getScene()).showDialog(parent,
					attribute, value, this.canvas.canvas, false);
			host.showAndWait();
			if(DatabaseSession.getInstance().modified){
				refreshView();
			}
		});
		Platform.runLater(this::requestFocus);

	}

	/**
	 * Returns an empty string for the PaneContent query.
	 */
	@Override
	public final String hideSeparators() {
		return "";
	}

	/**
	 * Builds a new list on each call. The description icon, the layout button and the orientation
	 * button depend on the state at build time, so the list must be built again to show a change.
	 * The order is undo, redo, spacer, description, spacer, zoom in, zoom out, spacer, optional
	 * layout, optional orientation, flexible spacer, copy, export menu, help menu.
	 */
	@Override
	public final List<? extends Node> getLeftButtons() {
		List<Node> tools = new ArrayList<>();
		tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonUndo.png", "undo_tooltip",
				event->{
			// When the session has nothing to undo, the click does nothing.
			if (DatabaseSession.getInstance().canUndo()){
				DatabaseSession.getInstance().undo();
				canvas.rebuild();
				if (getScene() instanceof PresentationSelectable) {
					((PresentationSelectable) getScene()).setPending(this);
				}
				// Recording is paused only around close, so whatever close writes is not recorded
				// on top of the undo just performed. It is switched back on straight after. If the
				// undo deleted the shown presentation, close leaves none and the project is loaded
				// again, as openRootView does; loadProject then picks another presentation.
				DatabaseSession.getInstance().recording=false;
				this.canvas.canvas.close();
				if (getPresentation()==null) { this.loadProject(this.project,this.listener); }
				DatabaseSession.getInstance().recording=true;
				toolBar.refresh();
				Platform.runLater(this::requestFocus);
			}
		}));
		tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonRedo.png", "redo_tooltip",
				event->{
			// Mirrors the undo handler step for step, including the reload when redo leaves no
			// presentation.
			if (DatabaseSession.getInstance().canRedo()){
				DatabaseSession.getInstance().redo();
				canvas.rebuild();
				if (getScene() instanceof PresentationSelectable) {
					((PresentationSelectable) getScene()).setPending(this);
				}
				DatabaseSession.getInstance().recording=false;
				this.canvas.canvas.close();
				if (getPresentation()==null) { this.loadProject(this.project,this.listener); }
				DatabaseSession.getInstance().recording=true;
				toolBar.refresh();
				Platform.runLater(this::requestFocus);
			}
		}));
		tools.add(AppToolBar.createFixedSpacer());
		// The icon shows the current preview mode: the "On" image when isDescriptionVisible is
		// true, the "Off" image otherwise.
		if (isDescriptionVisible()) {
			tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonOverlayDescriptionOn.png", "description", event -> toggleDescription(event)));
		}else{
			tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonOverlayDescriptionOff.png", "description", event -> toggleDescription(event)));
		}
		tools.add(AppToolBar.createFixedSpacer());
		tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonZoomIn.png", "scale_up_tooltip",
				event->{
			canvas.rebuild();
			canvas.zoomIn();
			Platform.runLater(this::requestFocus);}
		));
		tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonZoomOut.png", "scale_down_tooltip",
				event->{
			canvas.rebuild();
			canvas.zoomOut();
			Platform.runLater(this::requestFocus);}
		));
		tools.add(AppToolBar.createFixedSpacer());



		// Same test as hasLayoutMode: the automatic-layout button appears only when the
		// presentation's layout mode equals 1 or 2, and never when the mode is null.
		if (getPresentation()!=null&&getPresentation().getLayoutMode()!=null&&
				(getPresentation().getLayoutMode().equals(1)||getPresentation().getLayoutMode().equals(2))) {
			tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonLayout.png", "automatic_layout_tooltip",
					event -> resetLayout()));
		}

		Presentation presentation=getPresentation();
		// The orientation button appears only while the canvas's presentation wrapper has its
		// dirty flag set. Its icon is the left-right image for that orientation and the top-down
		// image for every other value.
		if (presentation!=null&&canvas.canvas.presentation != null&&canvas.canvas.presentation.dirty){
			if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
				tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonRankDirLR.png", "orientation", event -> toggleOrientation(event)));
			} else {
				tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonRankDirTB.png", "orientation", event -> toggleOrientation(event)));
			}
		}

		tools.add(AppToolBar.createSpacer());
		// The copy button opens the view selection dialog through openRootView.
		tools.add(AppToolBar.createIconButtonWithTooltip("images/buttons/UIBarButtonCopy.png", "copy", event -> openRootView()));
		MenuButton exportButton=AppToolBar.createMenuButton("images/buttons/UIBarButtonExportSmall.png", "description");
		tools.add(exportButton);
		// Seven items are added here in this order: project ZXML, project PDF, presentation PDF,
		// PNG, JPEG, CSV and print. The BPMN item may be appended below.
		exportButton.getItems().addAll(
				createMenuItem("images/buttons/ExportMenuXML.png", "fentaro_xml", event -> {
					FileChooser chooser=new FileChooser();
					chooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("Fentaro ZXML", "*.FentaroZXML")
					);
					System.out.println("writing Fentaro ZXML");
					// The initial file name comes from the project, not from the shown
					// presentation.
					String fileName=project.getName();
					// A null or empty project name falls back to "Fentaro".
					if (fileName==null||fileName.length()==0)
					{fileName="Fentaro";}
					// Characters outside the ranges A to Я and а to я, digits, dot and hyphen
					// become underscores, so "My Plan" is offered as "My_Plan.FentaroZXML".
					chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".FentaroZXML");
					// The chooser returns null on Cancel, and then nothing is written.
					File file=chooser.showSaveDialog(getScene().getWindow());
					if (file != null) {
						try {
							// A failure is reported through Log and not rethrown, so the menu
							// action always returns normally.
							ProjectExporter.getInstance().write(project,file);
						} catch (Exception e) {
							Log.reportError("error writing FentaroZXML",e);
						}
					}
				}),
				createMenuItem("images/buttons/ExportMenuPDF.png", "projekt_pdf", event -> {
					FileChooser chooser=new FileChooser();
					chooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("PDF", "*.PDF")
					);
					System.out.println("writing project to PDF");
					String fileName=project.getName();
					if (fileName==null||fileName.length()==0)
					{fileName="Fentaro";}
					chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".PDF");
					File file=chooser.showSaveDialog(getScene().getWindow());
					// The PDF lays the presentations out in a transaction with recording off, and
					// recording is switched back on before the commit whether or not a file was
					// chosen. Throwable is caught, so that line is always reached.
					DatabaseSession.getInstance().runInTransaction(() -> {
					DatabaseSession.getInstance().recording=false;
					if (file != null) {
						try {
							BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
							PresentationExporter.exportProject(new AttributeHolder(),project,out,isDescriptionVisible()).finish();
						} catch (Throwable e) {
							Log.reportError("error writing pdf",e);
						}
					}
					DatabaseSession.getInstance().recording=true;
					});
				}),
				createMenuItem("images/buttons/ExportMenuPDF.png", "presentation_pdf", event -> {
					Presentation current;
					if ((current=getPresentation())==null){
						return;
					}
					FileChooser chooser=new FileChooser();
					chooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("PDF", "*.pdf")
					);
					System.out.println("writing presentation to PDF");
					String fileName=current.getName();
					if (fileName==null||fileName.length()==0)
					{fileName="Fentaro";}
					chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".pdf");
					File file=chooser.showSaveDialog(getScene().getWindow());
					// Uses the same pause of recording inside a transaction as the project PDF
					// above. The file is chosen before the transaction opens.
					DatabaseSession.getInstance().runInTransaction(() -> {
					DatabaseSession.getInstance().recording=false;
					if (file != null) {
						try {
							BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
							AttributeHolder factory=new AttributeHolder();
							boolean descriptionVisible=isDescriptionVisible();
							PdfDocument pdf=new PdfDocument(out);
							PresentationExporter.writePresentation(current,pdf,factory,descriptionVisible);
							pdf.finish();
						} catch (Throwable e) {
							Log.reportError("error writing pdf",e);
						}
					}
					DatabaseSession.getInstance().recording=true;
					});
				}),
				createMenuItem("images/buttons/ExportMenuCamera.png", "presentation_png", event -> {
					Presentation current;
					if ((current = getPresentation()) == null) {
						return;
					}
					FileChooser chooser = new FileChooser();
					chooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("PNG", "*.png")
					);
					System.out.println("writing presentation to PNG");
					String fileName = current.getName();
					if (fileName == null || fileName.length() == 0) {
						fileName = "Fentaro";
					}
					chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_") + ".png");
					File file = chooser.showSaveDialog(getScene().getWindow());
					if (file != null) {
						try {
							javafx.scene.image.Image image = canvas.renderImage(null);
							BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
							RenderedImage bufferedImage=SwingFXUtils.fromFXImage(image, null);
							ImageIO.write(bufferedImage,"png",out);
							out.close();
						} catch (Throwable e) {
							Log.reportError("error writing png",e);
						}
					}
				}),
				createMenuItem("images/buttons/ExportMenuCamera.png", "presentation_jpg", event -> {
					Presentation current;
					if ((current = getPresentation()) == null) {
						return;
					}
					FileChooser chooser = new FileChooser();
					chooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("JPEG", "*.jpg")
					);
					System.out.println("writing presentation to JPG");
					String fileName = current.getName();
					if (fileName == null || fileName.length() == 0) {
						fileName = "Fentaro";
					}
					chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_") + ".jpg");
					File file = chooser.showSaveDialog(getScene().getWindow());
					if (file != null) {
						try {
							javafx.scene.image.Image image = canvas.renderImage(null);
							BufferedImage bufferedImage=SwingFXUtils.fromFXImage(image, null);
							BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
							Graphics2D graphics = newBufferedImage.createGraphics();
							graphics.setColor(java.awt.Color.WHITE);
							graphics.fillRect(0, 0, newBufferedImage.getWidth(), newBufferedImage.getHeight());
							graphics.drawImage(bufferedImage, 0, 0, null);
							graphics.dispose();
							BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
							ImageIO.write(newBufferedImage,"jpeg",out);
							out.close();
						} catch (Throwable e) {
							Log.reportError("error writing jpg",e);
						}
					}
				}),
				createMenuItem("images/buttons/ExportMenuCSV.png", "csv", event -> {
					{
						Presentation current;
						if ((current=getPresentation())==null){
							return;
						}
						FileChooser chooser=new FileChooser();
						chooser.getExtensionFilters().addAll(
								new FileChooser.ExtensionFilter("Comma-separated values (CSV)", "*.CSV")
						);
						System.out.println("writing CSV");
						String fileName=current.getName();
						if (fileName==null||fileName.length()==0)
						{fileName="Fentaro";}
						chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".csv");
						File file=chooser.showSaveDialog(getScene().getWindow());
						if (file != null) {
							try {
								CsvExporter.getInstance().exportCsv(current,file);
							} catch (Exception e) {
								Log.reportError("error writing CSV",e);
							}
						}
					}
				}),
				createMenuItem("images/buttons/ExportMenuPrinter.png", "print", event -> {
					PrinterJob job;
					// Returns quietly when no presentation is shown or when createPrinterJob finds
					// no printer and returns null.
					if (getPresentation()==null||(job=PrinterJob.createPrinterJob())==null){
						return;
					}
					// A cancelled print dialog returns false and ends the action before anything
					// is rendered.
					boolean success = job.showPrintDialog(this.getScene().getWindow());
					if (!success) {
						return;
					}
					FloatRect bounds=canvas.canvas.presentation.getBounds();
					// Renders at twice the presentation's bounds for print detail: bounds of 400
					// by 300 give an 800 by 600 image.
					Size2 zoom=new Size2(bounds.getWidth()*2,bounds.getHeight()*2);
					final Image image=canvas.renderImage(zoom);
					ImageView imageV=new ImageView(image);
					// Keeping the ratio while fitting both printable sizes scales the image to the
					// largest size that fits the page without distortion.
					imageV.setPreserveRatio(true);
					imageV.setFitWidth(job.getJobSettings().getPageLayout().getPrintableWidth());
					imageV.setFitHeight(job.getJobSettings().getPageLayout().getPrintableHeight());
					job.getJobSettings().setJobName(getPresentation().getName());
					// endJob is called only when the page printed, and it completes the job.
					success = job.printPage(job.getJobSettings().getPageLayout(),imageV);
					if (success) {
						job.endJob();
					}
				})
		);
		// The BPMN item is added only when the presentation type's "key" name is
		// BPMN_COLLABORATION. The constant is compared first, so a null name simply fails the
		// test. The presentation is checked at build time, and the handler reads the current one
		// again.
		if (presentation!=null && "BPMN_COLLABORATION".equals(presentation.getPresentationType().getName("key"))){
			exportButton.getItems().add(createMenuItem("images/buttons/ExportMenuXML.png", "presentation_xml", event -> {
				Presentation presentation2;
				if ((presentation2=getPresentation())==null){
					return;
				}
				//saveAs: filefilter, bpmnxml, filename from presentation
				FileChooser chooser=new FileChooser();
				chooser.getExtensionFilters().addAll(
						new FileChooser.ExtensionFilter("BPMN", "*.bpmn")
				);
				System.out.println("writing presentation to BPMN XML");
				String fileName=presentation2.getName();
				if (fileName==null||fileName.length()==0)
				{fileName="Fentaro";}
				chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".bpmn");
				File file=chooser.showSaveDialog(getScene().getWindow());
				if (file != null) {
					try {
						// A Simple XML Persister is handed to BpmnExporter as the serializer. The
						// exporter writes the canvas's presentation wrapper, not the model object
						// checked above.
						Serializer ser=new Persister();
						BpmnExporter.getInstance().write(new AttributeHolder(),
								canvas.canvas.presentation,file, ser);
					} catch (Throwable t) {
						Log.reportError("error writing BPMN XML",t);
					}
				}
			}));
		}
		// The help menu holds three items: help, support mail and tip.
		MenuButton help=AppToolBar.createMenuButton("images/buttons/UIBarButtonHelp.png", "HELP_HELP");
		tools.add(help);
		MenuItem helpItem=new MenuItem(Localizer.getString("HELP_HELP"),new ImageView(AppToolBar.loadImage("images/buttons/UIBarButtonHelp.png")));
		helpItem.setOnAction(event -> {
			// The help page path ends in the language code of the default locale, so each language
			// opens its own page.
			HomeScrollPane.openUrl("http://help.vendor.example/downloads/help/java/" + Localizer.getDefaultLocale().getLanguage() + "/");
		});
		MenuItem supportItem=new MenuItem(Localizer.getString("support"),new ImageView(AppToolBar.loadImage("images/buttons/UIBarButtonMail.png")));
		supportItem.setOnAction(HomeScrollPane::sendSupportMail);
		MenuItem tipItem=new MenuItem(Localizer.getString("tip"),new ImageView(AppToolBar.loadImage("images/buttons/ExportMenuTip.png")));
		// Each click creates a new TipDialog and shows the tip stored under presentationTip.
		tipItem.setOnAction(event->new TipDialog().showTip("presentationTip"));
		help.getItems().addAll(
			helpItem,supportItem,tipItem
		);
		return tools;
	}

	/**
	 * Switches the presentation to automatic layout and redraws within one transaction, so Undo
	 * can take the switch back.
	 */
	private void resetLayout() {
		final Presentation presentation;
		if ((presentation = getPresentation()) == null) {
			return;
		}

		DatabaseSession.getInstance().runInTransaction(()->{
					presentation.setLayoutMode(PresentationType.LAYOUT_MODE_AUTOMATIC);
					presentation.update();
					refreshView();
		});
		Platform.runLater(this::requestFocus);

	}

	/**
	 * Performs the same steps as the print menu item: it fits an image at twice the bounds onto
	 * the printable area and ends the job only after a successful print.
	 */
	private void printPresentation() {
		PrinterJob job;
		if (getPresentation()==null||(job=PrinterJob.createPrinterJob())==null){
			return;
		}
		boolean success = job.showPrintDialog(this.getScene().getWindow());
		if (!success) {
			return;
		}
		FloatRect bounds=canvas.canvas.presentation.getBounds();
		Size2 zoom=new Size2(bounds.getWidth()*2,bounds.getHeight()*2);
		final Image image=canvas.renderImage(zoom);
		ImageView imageV=new ImageView(image);
		imageV.setPreserveRatio(true);
		imageV.setFitWidth(job.getJobSettings().getPageLayout().getPrintableWidth());
		imageV.setFitHeight(job.getJobSettings().getPageLayout().getPrintableHeight());
		job.getJobSettings().setJobName(getPresentation().getName());
		success = job.printPage(job.getJobSettings().getPageLayout(),imageV);
		if (success)
		{
			job.endJob();
		}
	}

	/**
	 * Performs the same steps as the BPMN menu item, writing the canvas's presentation wrapper to
	 * the chosen .bpmn file.
	 */
	private void exportBpmn() {
		Presentation presentation2;
		if ((presentation2=getPresentation())==null){
			return;
		}
		//saveAs: filefilter, bpmnxml, filename from presentation
		FileChooser chooser=new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("BPMN", "*.bpmn")
		);
		System.out.println("writing presentation to BPMN XML");
		String fileName=presentation2.getName();
		if (fileName==null||fileName.length()==0)
		{fileName="Fentaro";}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".bpmn");
		File file=chooser.showSaveDialog(getScene().getWindow());
		if (file != null) {
			try {
				Serializer ser=new Persister();
				BpmnExporter.getInstance().write(new AttributeHolder(),
						canvas.canvas.presentation,file, ser);
			} catch (Throwable t) {
				Log.reportError("error writing BPMN XML",t);
			}
		}
	}

	/**
	 * Performs the same steps as the JPEG menu item, flattening the rendered image onto white RGB
	 * before encoding.
	 */
	private void exportJpg() {
		Presentation presentation;
		if ((presentation = getPresentation()) == null) {
			return;
		}
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("JPEG", "*.jpg")
		);
		System.out.println("writing presentation to JPG");
		String fileName = presentation.getName();
		if (fileName == null || fileName.length() == 0) {
			fileName = "Fentaro";
		}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_") + ".jpg");
		File file = chooser.showSaveDialog(getScene().getWindow());
		if (file != null) {
			try {
				javafx.scene.image.Image image = canvas.renderImage(null);
				BufferedImage bufferedImage=SwingFXUtils.fromFXImage(image, null);
				BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = newBufferedImage.createGraphics();
				graphics.setColor(java.awt.Color.WHITE);
				graphics.fillRect(0, 0, newBufferedImage.getWidth(), newBufferedImage.getHeight());
				graphics.drawImage(bufferedImage, 0, 0, null);
				graphics.dispose();
				BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
				ImageIO.write(newBufferedImage,"jpeg",out);
				out.close();
			} catch (Throwable e) {
				Log.reportError("error writing jpg",e);
			}
		}
	}

	/**
	 * Reports the inner canvas's previewMode, and returns false rather than throwing while canvas
	 * or its inner canvas is still null.
	 */
	private boolean isDescriptionVisible() {
		return canvas!=null && canvas.canvas!=null && canvas.canvas.previewMode;
	}

	/**
	 * True only when a presentation is shown and its layout mode equals 1 or 2; a null mode gives
	 * false.
	 */
	private boolean hasLayoutMode() {
		if (getPresentation()!=null&&getPresentation().getLayoutMode()!=null&&
				(getPresentation().getLayoutMode().equals(1)||getPresentation().getLayoutMode().equals(2))) {
			return  true;
		}
		return false;
	}

	/**
	 * Swaps left-right and top-down inside one transaction, so the flip is one undo step. Any
	 * other orientation is left unchanged, but it is still updated and redrawn.
	 */
	private void toggleOrientation(ActionEvent event) {
		final Presentation presentation;
		if ((presentation = getPresentation()) == null) {
			return;
		}

		DatabaseSession.getInstance().runInTransaction(()->{
					if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT)) {
						presentation.setLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_TOP_DOWN);
					} else if (presentation.isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_TOP_DOWN)) {
						presentation.setLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT);
					}
					presentation.update();
					refreshView();
		});
		Platform.runLater(this::requestFocus);

	}

	/**
	 * Flips previewMode, which is what isDescriptionVisible reports, then redraws in a transaction
	 * without recording, so it is no step that Undo takes back. The main window builds the
	 * toolbar, and so the icon, again when refreshView marks this editor pending.
	 */
	private void toggleDescription(ActionEvent event) {
		final boolean selected = !isDescriptionVisible();
		if (canvas!=null&&canvas.canvas!=null) {
			canvas.canvas.previewMode = selected;
		}
		DatabaseSession.getInstance().runInTransaction(() -> {
			DatabaseSession.getInstance().recording=false;
			refreshView();
			DatabaseSession.getInstance().recording=true;
		});
		Platform.runLater(this::requestFocus);
	}

	/**
	 * Sets previewMode directly, without redrawing and without a transaction, unlike
	 * toggleDescription.
	 */
	private void setDescriptionVisible(boolean visible) {
		if (canvas==null)return;
		if (canvas.canvas!=null) {
			canvas.canvas.previewMode = visible;
		}
	}

	/**
	 * Performs the same steps as the project PDF menu item, but toggles recording without opening
	 * a transaction. Throwable is caught, so recording is always switched back on.
	 */
	private void exportProjectPdf() {
		FileChooser chooser=new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("PDF", "*.PDF")
		);
		System.out.println("writing project to PDF");
		String fileName=project.getName();
		if (fileName==null||fileName.length()==0)
		{fileName="Fentaro";}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".PDF");
		File file=chooser.showSaveDialog(getScene().getWindow());
		DatabaseSession.getInstance().recording=false;
		if (file != null) {
			try {
				BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
				PresentationExporter.exportProject(new AttributeHolder(),project,out,isDescriptionVisible()).finish();
			} catch (Throwable e) {
				Log.reportError("error writing pdf",e);
			}
		}
		DatabaseSession.getInstance().recording=true;
	}

	/**
	 * Performs the same steps as the presentation PDF menu item, toggling recording outside a
	 * transaction.
	 */
	private void exportPresentationPdf() {
		Presentation presentation;
		if ((presentation=getPresentation())==null){
			return;
		}
		FileChooser chooser=new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("PDF", "*.pdf")
		);
		System.out.println("writing presentation to PDF");
		String fileName=presentation.getName();
		if (fileName==null||fileName.length()==0)
		{fileName="Fentaro";}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".pdf");
		File file=chooser.showSaveDialog(getScene().getWindow());
		DatabaseSession.getInstance().recording=false;
		if (file != null) {
			try {
				BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
				AttributeHolder factory=new AttributeHolder();
				boolean descriptionVisible=isDescriptionVisible();
				PdfDocument pdf=new PdfDocument(out);
				PresentationExporter.writePresentation(presentation,pdf,factory,descriptionVisible);
				pdf.finish();
			} catch (Throwable e) {
				Log.reportError("error writing pdf",e);
			}
		}
		DatabaseSession.getInstance().recording=true;
	}

	/**
	 * Performs the same steps as the PNG menu item: it renders, converts with SwingFXUtils and
	 * encodes as PNG.
	 */
	private void exportPresentationPng() {
		Presentation presentation;
		if ((presentation = getPresentation()) == null) {
			return;
		}
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("PNG", "*.png")
		);
		System.out.println("writing presentation to PNG");
		String fileName = presentation.getName();
		if (fileName == null || fileName.length() == 0) {
			fileName = "Fentaro";
		}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_") + ".png");
		File file = chooser.showSaveDialog(getScene().getWindow());
		if (file != null) {
			try {
				final javafx.scene.image.Image image = canvas.renderImage(null);
				BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
				ImageIO.write(SwingFXUtils.fromFXImage(image, null),"png",out);
				out.close();
			} catch (Throwable e) {
				Log.reportError("error writing png",e);
			}
		}
	}

	/**
	 * Performs the same steps as the ZXML menu item, naming the file after the project.
	 */
	private void exportFentaroZxml() {
		FileChooser chooser=new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("Fentaro ZXML", "*.FentaroZXML")
		);
		System.out.println("writing Fentaro ZXML");
		String fileName=project.getName();
		if (fileName==null||fileName.length()==0)
		{fileName="Fentaro";}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".FentaroZXML");
		File file=chooser.showSaveDialog(getScene().getWindow());
		if (file != null) {
			try {
				ProjectExporter.getInstance().write(project,file);
			} catch (Exception e) {
				Log.reportError("error writing FentaroZXML",e);
			}
		}
	}

	/**
	 * Performs the same steps as the CSV menu item for the shown presentation.
	 */
	private void exportCsv() {
		Presentation presentation;
		if ((presentation=getPresentation())==null){
			return;
		}
		FileChooser chooser=new FileChooser();
		chooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("Comma-separated values (CSV)", "*.CSV")
		);
		System.out.println("writing CSV");
		String fileName=presentation.getName();
		if (fileName==null||fileName.length()==0)
		{fileName="Fentaro";}
		chooser.setInitialFileName(fileName.replaceAll("[^A-Яа-я0-9\\.\\-]", "_")+".csv");
		File file=chooser.showSaveDialog(getScene().getWindow());
		if (file != null) {
			try {
				CsvExporter.getInstance().exportCsv(presentation,file);
			} catch (Exception e) {
				Log.reportError("error writing CSV",e);
			}
		}
	}

	/**
	 * Loads the icon from the classpath through this class's loader, so paths are relative to the
	 * classpath root. The label is the localized text for the given key.
	 */
	private static MenuItem createMenuItem(String icon, String tooltipText, EventHandler<ActionEvent> value) {
		final ClassLoader classLoader = PresentationEditor.class.getClassLoader();
		javafx.scene.image.Image strategyImage=new javafx.scene.image.Image(classLoader.getResourceAsStream(icon));
		MenuItem item=new MenuItem(Localizer.getString(tooltipText), new ImageView(strategyImage));
		item.setOnAction(value);
		return item;
	}

	@Override
	public final List<? extends Node> getRightButtons() {
		// This editor adds no right-hand buttons, and a new empty list is returned each time.
		return new ArrayList<Node>();
	}

	@Override
	public final void rebuild() {

	}

	@Override
	public final boolean setupScrollPane() {
		// refuse while another persistent stage is still showing
		for (Window stage: Window.getWindows()){
			if (stage instanceof PersistentStage && !((PersistentStage) stage).hiding.get()){
				return false;
			}
		}
		// The thumbnail is rendered at 300 by 300 and kept in memory as PNG bytes.
		final Image iconized=canvas.renderImage(new Size2(300f,300f));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			RenderedImage renderedImage= SwingFXUtils.fromFXImage(iconized, null);
			ImageIO.write(renderedImage,"png", baos);
				// The shown presentation and the thumbnail are stored on the project in one
				// transaction.
				DatabaseSession.getInstance().runInTransaction(()->{
					project.setPresentation(getPresentation());
					project.setScreenshot(baos.toByteArray());
					project.update();
				});
			// After the commit, the undo and redo stacks are emptied, so no step remains to take
			// back.
			DatabaseSession.getInstance().clearStacks();
		} catch (IOException e){
			// On an encoding error nothing is stored and the stacks are kept, yet the method still
			// returns true.
			System.out.println("error writing png");
		}
		return true;
	}

	/**
	 * Performs the same steps as the toolbar undo handler, but without reloading the project when
	 * the shown presentation is gone.
	 */
	private void undo() {
		if (DatabaseSession.getInstance().canUndo()) {
			DatabaseSession.getInstance().undo();
			canvas.rebuild();
			if (getScene() instanceof PresentationSelectable) {
				((PresentationSelectable) getScene()).setPending(this);
			}
			DatabaseSession.getInstance().recording=false;
			this.canvas.canvas.close();
			DatabaseSession.getInstance().recording=true;
			toolBar.refresh();
			Platform.runLater(this::requestFocus);
		}
	}

	/**
	 * Performs the same steps as the toolbar redo handler, without the reload when no presentation
	 * remains.
	 */
	private void redo() {
		if (DatabaseSession.getInstance().canRedo()) {
			DatabaseSession.getInstance().redo();
			canvas.rebuild();
			if (getScene() instanceof PresentationSelectable) {
				((PresentationSelectable) getScene()).setPending(this);
			}
			DatabaseSession.getInstance().recording=false;
			this.canvas.canvas.close();
			DatabaseSession.getInstance().recording=true;
			toolBar.refresh();
			Platform.runLater(this::requestFocus);
		}
	}

	/**
	 * Returns null when any link in the chain from canvas to model presentation is missing, so
	 * callers check for null instead of catching.
	 */
	public final Presentation getPresentation(){
		if (canvas==null)return null;
		if (canvas.canvas==null)return null;
		if (canvas.canvas.presentation==null)return null;
		return canvas.canvas.presentation.presentation;
	}

	/**
	 * The starting view is the shown presentation's view, or else any view of the project. The
	 * method returns when neither exists or the view has no root view. The selection dialog opens
	 * on a model selection page inside one transaction.
	 */
	public final void openRootView() {
		canvas.rebuild();
		final Presentation presentation=this.getPresentation();
		View origin=null;
		if (presentation != null){
			origin = presentation.getView();
		}
		if (origin == null && project != null){
			origin = project.getAnyView();
		}
		if (origin==null){ return; }
		final View view = origin.getRootView();
		if (view == null) { return; }
		final View originView = origin;
		DatabaseSession.getInstance().runInTransaction(()-> {
					final ViewSelectionDialog dialog =new ViewSelectionDialog();
						final ViewSelectionScene scene = (ViewSelectionScene) dialog.getScene();
						scene.select(originView, view, this);
						final ModelSelectionScene models = new ModelSelectionScene();
						models.applyProject(presentation, scene);
						scene.navigateTo(models,false);
			dialog.showAndWait();
		});
		// If the presentation shown before the dialog still exists, the editor is only marked
		// pending and the toolbar refreshed. If it was deleted, or none was shown, the project is
		// loaded again so another presentation is picked.
		if (presentation!=null&&!presentation.isDeleted()) {
			if (getScene() instanceof PresentationSelectable) {
				((PresentationSelectable) getScene()).setPending(this);
			}
			toolBar.refresh();
		}
		else{
			this.loadProject(this.project,this.listener);
			}

	}

	/**
	 * Finds the starting view as openRootView does, but opens the dialog on a cell selector page.
	 * Afterwards it neither refreshes nor reloads anything.
	 */
	public final void openView() {
		View origin=null;
		Presentation presentation;
		if ((presentation=this.getPresentation())!=null){
			origin = presentation.getView();
		}
		if (origin == null && project != null){
			origin = project.getAnyView();
		}
		if (origin==null){ return; }
		final View view = origin.getRootView();
		if (view == null) { return; }
		final View originView = origin;
		DatabaseSession.getInstance().runInTransaction(()->{
			final ViewSelectionDialog dialog =new ViewSelectionDialog();
			final ViewSelectionScene scene = (ViewSelectionScene) dialog.getScene();
			scene.select(originView, view, this);
			final CellSelector selector = new CellSelector();
			selector.applyProject(originView, scene);
			scene.navigateTo(selector,false);
			dialog.showAndWait();
		});
	}

	/**
	 * project must not be null, since it is read at once. The project's stored presentation is
	 * used unless it is null or deleted, in which case getAnyPresentation chooses one.
	 */
	public final void loadProject(Project project,ProjectController listener){
		this.project=project;
		this.listener=listener;
		Presentation presentation;
		if ((presentation = project.getPresentation()) == null || presentation.isDeleted()) {
			presentation = project.getAnyPresentation();
		}
		this.setPresentation(presentation);
	}

	/**
	 * The navigator is rebuilt at once when the scene is a NavigationScreen. One second later, on
	 * the FX thread, the controller removes the tile for copy and opens it, so listener must have
	 * been set by loadProject.
	 */
	public final void reloadProjectDelayed(final Project copy){
		if (getScene() instanceof NavigationScreen){
			((NavigationScreen)getScene()).navigator.rebuild();
		}
		final Transition timer = new PauseTransition(Duration.millis(1000));
		timer.setOnFinished(t->{
			listener.removeTile(copy);
						listener.openPresentation(copy);
						});
		timer.play();
	}

	private Project getProject() {
		// Returns the project stored by loadProject, which is null before the first load.
		return this.project;
	}

	/**
	 * Marks this editor pending when the scene supports it, the same step the edit actions take
	 * inline.
	 */
	private void updateScene() {
		if (getScene() instanceof PresentationSelectable) {
			((PresentationSelectable) getScene()).setPending(this);
		}
	}

}
