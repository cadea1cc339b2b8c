/*
 * Renders a BPMN choreography as a rounded rectangle made of stacked bands: the top participant
 * bands, then the name label, then the bottom participant bands. initialize must run before draw.
 * It builds both participant lists from the model's BPMN_CHOREOGRAPHY_PARTICIPANT_TOP and _BOTTOM
 * properties and reads the call, loop and refinement flags. It then sets the preferred size from
 * the summed band heights. draw lays the bands out top to bottom inside the view bounds and places
 * the refinement and loop markers at the bottom of the label band.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Renders a choreography with its top and bottom participant bands.
 */
public class ChoreographyNode extends ConnectorRenderer2 {

  /**
   * Matches on the "key" name of the presentation object's type; po is dereferenced directly, so
   * it must not be null.
   */
  static public boolean isChoreography(PresentationObject po) {
    return "BPMN_CHOREOGRAPHY".equals(po.getPresentationObjectType().getName("key"));
  }

  /**
   * Filled by initialize in model order; computeTotalBounds and draw both iterate these lists, so
   * initialize must have created them first.
   */
  ArrayList<EventNodeRenderer> topParticipants;
  ArrayList<EventNodeRenderer> bottomParticipants;
  /**
   * Set from BPMN_CALL_CHOREOGRAPHY; when true, draw widens the line to 3.
   */
  boolean callChoreography;
  /**
   * Holds the name of the first BPMN_LOOP_STYLE value; any value other than the three keys tested
   * in draw, including null, draws no loop marker.
   */
  String loopStyle;
  boolean hasRefinement;

  public ChoreographyNode(Node2 labelNode, PresentationObject po) {
    super(labelNode, po);
  }

  @Override
  public final void initialize() {
    super.initialize();

    applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

    {
      // The label is measured first because computeTotalBounds below starts from its bounds.
      String text = getLabelText();
      Size2 newSize = new Size2(100.0F, 50.0F);
      label.setTextWithSize(text, newSize);
    }

    // The lists are cleared and reused rather than replaced, so running initialize again does not
    // pile up duplicate participant bands.
    if (topParticipants != null) {
      topParticipants.clear();
    } else {
      topParticipants = new ArrayList<EventNodeRenderer>();
    }

    if (bottomParticipants != null) {
      bottomParticipants.clear();
    } else {
      bottomParticipants = new ArrayList<EventNodeRenderer>();
    }

    // Each map holds a "name" and may hold "initiator" and "multiple" entries, as built by
    // getParticipants.
    for (Map m : getParticipants("BPMN_CHOREOGRAPHY_PARTICIPANT_TOP")) {
      topParticipants.add(new EventNodeRenderer(this, m));
    }
    for (Map m : getParticipants("BPMN_CHOREOGRAPHY_PARTICIPANT_BOTTOM")) {
      bottomParticipants.add(new EventNodeRenderer(this, m));
    }

    // Without a presentation object all three flags are reset, so the node draws with no call
    // border and no markers.
    if (presentationObject != null) {
      callChoreography = presentationObject.getObject().isProperty("BPMN_CALL_CHOREOGRAPHY", true, "key");
      loopStyle = presentationObject.getObject().getFirstObjectValueName("BPMN_LOOP_STYLE", "key");
      hasRefinement = (presentationObject.getObject().getFirstPresentationValue("BPMN_REFINEMENT", "key") != null);
    } else {
      callChoreography = false;
      loopStyle = null;
      hasRefinement = false;
    }

    setFillColor(-1);
    setLineColor(ColorConverter.rgbFromSquared(55.0F, 96.0F, 146.0F));
    // Must come after both lists are filled, since the total height sums their band heights.
    FloatRect bounds = computeTotalBounds();
    setPreferredSize(new Size2(bounds.getWidth(), bounds.getHeight()));

  }

  // returns the bounds of this node including the participants
  private FloatRect computeTotalBounds() {
    FloatRect bounds = getMinimumLabelBounds();
    // Example: a 15-high label is raised to 21; with one top band and one bottom band of 20 each,
    // the height is 21 + 20 + 20 = 61, and the width stays the label's.
    float extraHeight = bounds.getHeight();

    for (EventNodeRenderer erw : topParticipants) {
      extraHeight += erw.getBounds().getHeight();
    }

    for (EventNodeRenderer erw : bottomParticipants) {
      extraHeight += erw.getBounds().getHeight();
    }

    return new FloatRect(bounds.left, bounds.top, bounds.right, bounds.top + extraHeight);
  }

  // label bounds with a minimum height of 21
  private FloatRect getMinimumLabelBounds() {
    FloatRect bounds = label.getBounds();
    // Short or empty labels are stretched so the name band is never thinner than 21.
    if (bounds.getHeight() < 21.0F) {
      bounds.bottom = bounds.top + 21.0F;

    }
    return bounds;
  }

  @Override
  public final VectorPath createOutline() {
    return ShapeFactory.roundedRect(getViewBounds(), 5.0F);
  }

  @Override
  public final void draw(PaintAdapter advg, boolean outlineOnly) {
    FloatRect bounds = super.getViewBounds();

    // The thicker line must be set before painting starts so the border uses it.
    if (callChoreography) {
      setLineWidth(3.0F);
    }
    paintShape(advg, outlineOnly);

    // dx stays 0, so every band is left-aligned at the node's left edge; dy grows by each band's
    // height, so the bands stack downward without gaps.
    float dx = 0;
    float dy = 0;
    for (EventNodeRenderer erw : topParticipants) {
      MutablePoint point = new MutablePoint(bounds.left + dx, bounds.top + dy);
      erw.placeAt(point);
      erw.paint(advg, false);
      dy += erw.getBounds().getHeight();
    }

    {
      String text = getLabelText();

      label.setText(text);
      // The label is moved on every draw to sit directly below the last top participant, keeping
      // its own measured height; the bottom bands then start below it.
      label.setBounds(new FloatRect(bounds.left, bounds.top + dy, bounds.right, bounds.top + dy + label.getBounds().getHeight()));
      label.draw(advg, false);
      dy += label.getBounds().getHeight();
    }

    for (EventNodeRenderer erw : bottomParticipants) {
      MutablePoint point = new MutablePoint(bounds.left + dx, bounds.top + dy);
      erw.placeAt(point);
      erw.paint(advg, true);
      dy += erw.getBounds().getHeight();
    }

    Size2 iconSize = new Size2(10.0F, 10.0F);
    // Both markers sit on the bottom edge of the label band and meet at its horizontal center.
    // Example: for a label with left 0 and width 100 and 10-wide icons, the refinement marker
    // starts at x = 45 + 5 = 50 and the loop marker at x = 45 − 5 = 40.
    MutablePoint iconLocation = new MutablePoint(label.getBounds().left + (label.getBounds().getWidth() - iconSize.width) / 2 + iconSize.width / 2,
            label.getBounds().top + label.getBounds().getHeight() - iconSize.height);

    if (hasRefinement) {
      CrossedSquareShapeFactory.getInstance().drawIcon(advg, iconLocation, iconSize, false, new Matrix(), getIconBrush());
    }

    iconLocation = new MutablePoint(label.getBounds().left + (label.getBounds().getWidth() - iconSize.width) / 2 - iconSize.width / 2,
            label.getBounds().top + label.getBounds().getHeight() - iconSize.height);
    iconSize = new Size2(10.0F, 10.0F);

    // The constant is compared first, so a null loopStyle simply matches none of the branches.
    if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL".equals(loopStyle)) {
      TripleBarShape.getInstance().drawIcon(advg, iconLocation, iconSize, false, new Matrix(), getIconBrush());
    } else if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_SEQUENTIAL".equals(loopStyle)) {
      HorizontalLinesIcon.getInstance().drawIcon(advg, iconLocation, iconSize, false, new Matrix(), getIconBrush());
    } else if ("BPMN_LOOP_STYLE__LOOP".equals(loopStyle)) {
      ArrowHeadShapeFactory.getInstance().drawIcon(advg, iconLocation, iconSize, false, new Matrix(), getIconBrush());
    }

    // The outline is painted last, over the participants and icons; the fill lies under them.
    paintOutline(advg, outlineOnly);
  }

  /**
   * Returns true only if at least one BPMN_ACTIVITY_INITIATOR property is a BooleanProperty
   * holding true; null values and non-Boolean properties are skipped, and having no such property
   * gives false.
   */
  static private boolean hasInitiator(de.selvira.fentaro.e3.Object object) {
    String pt = "BPMN_ACTIVITY_INITIATOR";

    for (ObjectProperty obj : object.getProperties(object.getObjectType().getPropertyType(pt, "key"))) {
      if (obj instanceof BooleanProperty) {
        BooleanProperty bp = (BooleanProperty) obj;
        Boolean b = bp.getValue();
        if (b != null) {
          if (b.booleanValue()) {
            return true;
          }
        }
      }
    }
    return false;
  }

 /**
  * Same test as hasInitiator, applied to BPMN_ACTIVITY_MULTIPLE_PARTICIPANT.
  */
 static private boolean hasMultipleParticipant(de.selvira.fentaro.e3.Object object) {
    String pt = "BPMN_ACTIVITY_MULTIPLE_PARTICIPANT";

    for (ObjectProperty obj : object.getProperties(object.getObjectType().getPropertyType(pt, "key"))) {
      if (obj instanceof BooleanProperty) {
        BooleanProperty bp = (BooleanProperty) obj;
        Boolean b = bp.getValue();
        if (b != null) {
          if (b.booleanValue()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns an empty list when there is no presentation object; properties that are not
   * E3Property, or that have no object value, are skipped, so the result can be shorter than the
   * property list.
   */
  private ArrayList<Map<String, String>> getParticipants(String propName) {

    // propName = BPMN_CHOREOGRAPHY_PARTICIPANT_TOP|BOTTOM

    ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();

    if (presentationObject == null) {
      return result;
    }

    for (ObjectProperty obj : presentationObject.getObject().getProperties(propName, "key")) {

      if (obj instanceof E3Property) {
        E3Property ep = (E3Property)obj;
        de.selvira.fentaro.e3.Object value = ep.getObjectValue();

        if (value != null) {
          Map<String, String> map = new HashMap<String, String>();

        map.put("name", value.getName());
        E3Property p = null;
        // Only the first referencing property is read; its object supplies the initiator and
        // multiple flags, and with none the map holds only the name.
        for (Iterator it = ep.getReferencingProperties().iterator(); it.hasNext();) {
         p = (E3Property)it.next();
          break;
        }
        if (p != null) {
          if (hasInitiator(p.getObject())) {
            map.put("initiator", "true");
          }
        }

        if (p != null) {
          if (hasMultipleParticipant(p.getObject())) {
            map.put("multiple", "multiple");
          }
        }
            result.add(map);
          }
        }
      }
    return result;
  }
}
