/*
 * Turns properties or a name/value pair into the text of one right-aligned text box that serves as
 * a single row of a data box, and draws that box at a point given by the caller. Text comes from
 * addLine or buildLabel. getWidth, getHeight and draw all read the label's bounds, so they reflect
 * the text set last.
 */
package fentaro;

import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.StringProperty;

import java.text.NumberFormat;
import java.util.List;

public final class DataBoxRow
{
  /**
   * Package-visible because ProcessDataBox sets a row's text directly through row.label instead of
   * calling addLine.
   */
  TextBox2 label;

  /**
   * Scratch rectangle reused by every draw call; each call overwrites it.
   */
  private FloatRect bounds = new FloatRect();

  DataBoxRow(int fontSize)
  {
    label = new TextBox2();
    label.setHorizontalAlignment(HorizontalAlignment.RIGHT);
    label.setFontSize(fontSize);
  }

  public final void addLine(String name, String value, float wrap)
  {
    // Joins the parts as "name: value", and either part may be null; for example name null and
    // value "12 pcs" gives "12 pcs". When both are null the string stays empty and the label keeps
    // its previous text.
    String str = "";
    if (name != null)
    {
      str += name + ": ";
    }
    if (value != null)
    {
      str += value;
    }
    if (str.length() > 0)
    {
      this.label.setTextWithinWidth(str, wrap);
    }
  }

  /**
   * Within each kind (object, int, string, double) the last matching property wins. The prefix
   * comes from the first property's type information, or from its name when the information is
   * empty. For the number, an int beats a double, which beats a string, and an object name is
   * appended last; for example int 5 with information "Cycle" plus object "Press" gives "Cycle: 5
   * Press".
   */
  private void buildLabel(List<ObjectProperty> properties)
  {
    de.selvira.fentaro.e3.Object o = null;
    Double d = null;
    Integer i = null;
    String s = null;
    String l = null;
    for (ObjectProperty v : properties)
    {
      if (v instanceof E3Property && ((E3Property) v).getObjectValue() != null)
      {
        o = ((E3Property) v).getObjectValue();
      }
      else if (v instanceof IntProperty)
      {
        i = ((IntProperty) v).getValue();
      }
      else if (v instanceof StringProperty)
      {
        s = ((StringProperty) v).getValue();
      }
      else if (v instanceof DoubleProperty)
      {
        d = ((DoubleProperty) v).getValue();
      }
      if (l == null)
      {
        if (v.getPropertyType().getInformation() != null && v.getPropertyType().getInformation().length() > 0)
        {
          l = v.getPropertyType().getInformation();
        }
        else
        {
          l = v.getPropertyType().getName();
        }
      }
    }
    String str = "";
    if (l != null)
    {
      str += l + ": ";
    }
    NumberFormat format = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
    if (i != null)
    {
      str += format.format(i);
    }
    else if (d != null)
    {
      str += format.format(d);
    }
    else if (s != null)
    {
      str += s;
    }
    if (o != null)
    {
      if (str.length() > 0)
        str += " ";
      str += o.getName();
    }
    if (str.length() > 0)
      this.label.setTextWithinWidth(str, 200.0F);
  }

  public final void draw(PaintAdapter g, MutablePoint location)
  {

    // The label keeps its measured width and height; only its position moves to the given
    // location.
    bounds.setBounds(location.x, location.y, location.x + this.label.getBounds().getWidth(), location.y + this.label.getBounds().getHeight());
    this.label.setBounds(bounds);
    this.label.draw(g, false);
  }

  public final float getHeight()
  {
    return this.label.getBounds().getHeight();
  }

  public final float getWidth()
  {
    return this.label.getBounds().getWidth();
  }
}
