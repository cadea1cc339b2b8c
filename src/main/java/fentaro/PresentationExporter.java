/*
 * Writes presentations as pages of a PDF. exportProject walks the project's model types, models
 * and views. exportView goes depth-first, writing a view's child views before its own
 * presentations, so all pages go to one PdfDocument in that order. writePresentation lays out one
 * presentation, sizes a page around it, renders it and adds a footer of project name, presentation
 * name and optional information text.
 */
package fentaro;

import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.View;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public final class PresentationExporter
{
  /**
   * Writes a single presentation into a new document on out.
   */
  private static PdfDocument exportPresentation(AttributeHolder context, Presentation presentation, OutputStream out, boolean addInformation)
    throws IOException
  {
    PdfDocument pdf = new PdfDocument(out);
    writePresentation(presentation, pdf, context, addInformation);
    return pdf;
  }

  public static PdfDocument exportProject(AttributeHolder context, Project project, OutputStream out, boolean addInformation)
    throws IOException
  {
    PdfDocument pdf = new PdfDocument(out);
    Iterator i = project.getModelTypes().iterator();
    while (i.hasNext()) {
      ModelType mt = (ModelType)i.next();
      Iterator j = mt.getModels().iterator();

      while (j.hasNext()) {
        Model model = (Model)j.next();
        Iterator k = model.getViews().iterator();

        while (k.hasNext()) {
          View view = (View)k.next();
          exportView(view, pdf, context, addInformation);
        }
      }
    }

    return pdf;
  }

  private static void exportView(View v, PdfDocument pdf, AttributeHolder context, boolean addInformation) throws IOException {
    Iterator viewIterator = v.getViews().iterator();
    while (viewIterator.hasNext()) {
      View view = (View)viewIterator.next();
      exportView(view, pdf, context, addInformation); }
    Iterator presentationIterator = v.getPresentations().iterator();
    while (presentationIterator.hasNext()) {
      Presentation presentation = (Presentation)presentationIterator.next();
      writePresentation(presentation, pdf, context, addInformation);
    }
  }

  public static void writePresentation(Presentation presentation, PdfDocument pdf, AttributeHolder context, boolean addInformation) throws IOException
  {
    new ChangeLog();
    Layouter2 controller = RendererFactory.applyPresentationType(null, presentation, context, true);
    // Layout runs before the bounds are read, so the page fits the laid-out diagram.
    controller.relayout();

    FloatRect bounds = controller.getBounds();
    // The page adds 60 to the width and 70 to the height, e.g. a 500 x 300 diagram gets a 560 x
    // 370 page; the extra height holds footer lines at height + 40 and + 50.
    PdfContent content = new PdfContent(pdf, 
      new float[] { bounds.getWidth() + 60.0F, 
      bounds.getHeight() + 60.0F + 10.0F });
    PdfRenderer renderer = new PdfRenderer(pdf, content);

    controller.render(renderer);
    if (addInformation) {
      controller.drawInformation(renderer);
    }
    // The footer positions below are given under a new Matrix, not the one rendering left on the
    // renderer.
    renderer.matrix = new Matrix();

    // The TextBox2 at font size 6 only measures text widths for right-alignment; drawString draws
    // with key.
    TextBox2 label = new TextBox2();
    label.setFontSize(6);
    RenderState key = new DefaultKey();
    key.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 0);
    key.opacity = 6.0F;

    String projectName = presentation.getView().getRootModel().getModelType().getProject().getName();
    if ((projectName != null) && (projectName.length() > 0)) {
      label.setText(projectName);

      // The right edge lands at width + 40, e.g. with width 500 a text 80 wide starts at x 460 and
      // ends at 540.
      float width = label.getPreferredSize().width;
      renderer.drawString(projectName, 
        bounds.getWidth() - width + 40.0F, 
        bounds.getHeight() + 50.0F, key);
    }

    String presentationName = presentation.getName();
    if ((presentationName != null) && (presentationName.length() > 0)) {
      label.setText(presentationName);

      float width = label.getPreferredSize().width;
      renderer.drawString(presentationName, 
        bounds.getWidth() - width + 40.0F, 
        bounds.getHeight() + 40.0F, key);
    }

    String information = presentation.getInformation();
    if ((information != null) && (information.length() > 0)) {
      label.setText(information);

      // The information is left-aligned at x 30, on the same line as the project name.
      renderer.drawString(information, 
        30.0F, 
        bounds.getHeight() + 50.0F, key);
    }
  }
}
