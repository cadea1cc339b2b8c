/*
 * Draws the time-line segment for one process: its horizontal extent comes from the process node
 * and its vertical extent from the time line. init reads the cycle, non-value-added and
 * value-added times through getTimeValue, which converts them to seconds. It then reconciles the
 * three values and builds the labels. init must run before any drawing or bounds query, since it
 * sets the renderer and the time line. getWidth returns the value-added time and getHeight the
 * cycle time, which the time line compares and sums across bars. formatTime turns seconds into a
 * number followed by a unit name looked up in the model.
 */
package fentaro;

import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.PresentationObject;

import java.text.NumberFormat;
import java.text.ParseException;

public final class ProcessTimeBar extends PresentationObject2 {
    /**
     * Recomputed from getBounds on each accept call.
     */
    private FloatRect bounds;
    private DataBoxRow totalLabel;
    private DataBoxRow valueAddedLabel;
    private TimeLineShape timeLine;
    /**
     * In seconds; null when the process gives no usable value and none can be derived.
     */
    private Double valueAddedTime;
    private Double cycleTime;

    public ProcessTimeBar() {
        bounds = new FloatRect();
        valueAddedTime = null;
        cycleTime = null;
    }

    public final void init(TimeLineShape t, ProcessShape n) {
        timeLine = t;
        renderer = n;
        cycleTime = getTimeValue(n.presentation, "VSM_PT_CT");
        Double nonvalueAddedTime = getTimeValue(n.presentation, "VSM_PT_NVA_CT");
        valueAddedTime = getTimeValue(n.presentation, "VSM_PT_VA_CT");
        
        // Reconciles the three values: a missing one is derived from the others, and a part larger
        // than the given cycle time raises the cycle time to that part. Examples: non-value-added
        // 3 with value-added 2 gives cycle 5; cycle 10 alone gives value-added 10 and
        // non-value-added 0; cycle 10 with value-added 4 gives non-value-added 6; cycle 10 with
        // non-value-added 15 gives cycle 15 and value-added 0.
        if(cycleTime == null && nonvalueAddedTime != null && valueAddedTime != null) {
                cycleTime = nonvalueAddedTime + valueAddedTime;
        }
        if(cycleTime != null && nonvalueAddedTime == null && valueAddedTime == null) {
                nonvalueAddedTime = 0.0;
                valueAddedTime = cycleTime;
        }
        if(cycleTime != null && nonvalueAddedTime == null && valueAddedTime != null) {
                if(valueAddedTime > cycleTime) {
                    cycleTime = valueAddedTime;
                    nonvalueAddedTime = 0.0;
                }
                else
                    nonvalueAddedTime = cycleTime - valueAddedTime;
        }
        if(cycleTime != null && nonvalueAddedTime != null && valueAddedTime == null) {
            if(nonvalueAddedTime > cycleTime) {
                valueAddedTime = 0.0;
                cycleTime = nonvalueAddedTime;
            }
            else
                valueAddedTime = cycleTime - nonvalueAddedTime;
        }
        
        // Whenever both parts are known, the cycle time becomes their sum, replacing a stored
        // cycle time: cycle 10 with non-value-added 3 and value-added 2 ends as cycle 5.
        if(valueAddedTime != null && nonvalueAddedTime != null)
            cycleTime = valueAddedTime + nonvalueAddedTime;
            
        // The total label appears only when the cycle time is non-zero and differs from the
        // value-added time, so a bar with cycle 10 and value-added 10 shows only the value-added
        // label.
        if (cycleTime != null && cycleTime != 0 && !cycleTime.equals(valueAddedTime)) {
            totalLabel = new DataBoxRow(TimeLineShape.LABEL_SIZE);
            String l = formatTime(n.presentation.getObject().getModel(), cycleTime);
            totalLabel.addLine(null, l , 200);
        }
        // A value-added time of 0 still gets a label.
        if (valueAddedTime != null) {
            valueAddedLabel = new DataBoxRow(TimeLineShape.LABEL_SIZE);
            String l = formatTime(n.presentation.getObject().getModel(), valueAddedTime);
            valueAddedLabel.addLine(null, l , 200);
        }
    }

    @Override
    public final Double getWidth() {
        return valueAddedTime;
    }
    
    @Override
    public final Double getHeight() {
        return cycleTime;
    }

    @Override
    final FloatRect getBounds() {
        FloatRect result = new FloatRect();
        // Spans the process node's render bounds horizontally and the time line's view bounds
        // vertically, so every bar shares the time line's top and bottom.
        final FloatRect renderBounds = renderer.getRenderBounds();
        result.left = renderBounds.left;
        result.right = renderBounds.right;
        final FloatRect timeLineRenderBounds = timeLine.getViewBounds();
        result.top = timeLineRenderBounds.top;
        result.bottom = timeLineRenderBounds.bottom;
        return result;
    }


    @Override
    public final void accept(PaintAdapter g) {
        // Bars hidden by the time line's overlap pass draw nothing.
        if (!isVisible()) {
            return;
        }
        bounds = getBounds();
        if (totalLabel != null) {
            // The total label is centered at the top, above a line drawn across the bar at
            // mid-height and inset 5 units from each side; the value-added label sits centered
            // just below that line.
            totalLabel.draw(g, new MutablePoint(bounds.centerX() - totalLabel.getWidth() / 2.0f , bounds.top));
            g.drawRect(bounds.left + 5, bounds.centerY(), bounds.right - 5, bounds.centerY(), ColorConverter.strokeStyle);
        }
        if (valueAddedLabel != null)
            valueAddedLabel.draw(g, new MutablePoint(bounds.centerX() - valueAddedLabel.getWidth() / 2.0f , bounds.centerY()));
    }

    private static String findObjectName(Model model, String presentationObjectKey) {
        // Scans all model objects and returns the name of the first one whose key name matches.
        // When none matches it returns an empty string, so formatTime then ends with a bare
        // trailing space after the number.
        for (de.selvira.fentaro.e3.Object o : model.getObjects()) {
            String key = o.getName("key");
            if(presentationObjectKey.equals(key)) {
                return o.getName();
            }
        }
        return "";
    }

    /**
     * Picks a unit by stepping up while the value exceeds 1000 (100 for months to years), dividing
     * by 60, 60, 24 and 30, then converting months to years by 30/365. Examples: 7200 becomes 120
     * minutes, 0.0005 becomes 0.5 milliseconds, and 1e9 becomes about 31.7 years. Any value below
     * 0.001, including a negative one, is scaled to milliseconds. A null input returns null.
     */
    public static String formatTime(Model model, final Double v) {
        if (v == null)
            return null;
        double vn = v;
        String unit = "VSM_SECONDS";
        if(vn == 0) {
            unit = "VSM_SECONDS";
        }
        else if (vn < 0.001) {
            vn = vn * 1000;
            unit = "VSM_MILLI_SECONDS";
        } else if (vn > 1000) {
            unit = "VSM_MINUTES";
            vn = vn / 60;
            if (vn > 1000) {
                unit = "VSM_HOURS";
                vn = vn / 60;
                if (vn > 1000) {
                    unit = "VSM_DAYS";
                    vn = vn / 24;
                    if (vn > 1000) {
                        unit = "VSM_MONTHS";
                        vn = vn / 30;
                        if (vn > 100) {
                            unit = "VSM_YEARS";
                            vn = 30 * vn / 365;
                        }
                    }
                }
            }
        }
        // The number uses the default locale's format; the unit text is the name of the model
        // object whose key equals the chosen unit key.
        NumberFormat f = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
        return f.format(vn) + " " + findObjectName(model, unit) ;
    }

    private static Double toSeconds(double time, de.selvira.fentaro.e3.Object timeUnit) {
        if (timeUnit == null)
            return time;
        if ("VSM_SECONDS".equals(timeUnit.getName("key"))) {
            return time;
        } else if ("VSM_MINUTES".equals(timeUnit.getName("key"))) {
            return time * 60;
        } else if ("VSM_HOURS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60;
        } else if ("VSM_DAYS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24;
        } else if ("VSM_WEEKS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 7;
        } else if ("VSM_MONTHS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 30;
        } else if ("VSM_YEARS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 365;
        } else {
            System.out.println("unknown unit for time calculation");
            return time;
        }
    }

    private static Double computeTime(PresentationObject p) {
        Double cycleTime = getTimeValue(p, "VSM_PT_CT");
        Double nonvalueAddedTime = getTimeValue(p, "VSM_PT_NVA_CT");
        Double valueAddedTime = getTimeValue(p, "VSM_PT_VA_CT");
        if(cycleTime == null && nonvalueAddedTime != null && valueAddedTime != null)
            return nonvalueAddedTime + valueAddedTime;
        if(cycleTime != null && nonvalueAddedTime == null && valueAddedTime == null)
            return cycleTime;
        if(cycleTime != null && nonvalueAddedTime == null) {
            if(valueAddedTime > cycleTime)
                return valueAddedTime;
            else
                return cycleTime;
        }
        if(cycleTime != null && valueAddedTime == null) {
            if(nonvalueAddedTime > cycleTime)
                return nonvalueAddedTime;
            else
                return cycleTime;
        }
        
        if(valueAddedTime != null && nonvalueAddedTime != null)
            return cycleTime;
            
        if (valueAddedTime != null) {
            return valueAddedTime;
        }
        return null;
    }
    
    /**
     * Reads a property of the presented object as seconds. The number comes from the first double
     * value, otherwise the first int value, otherwise the first string value parsed with the
     * default locale's number format. A null presentation, a missing value or unparseable text
     * gives null.
     */
    static Double getTimeValue(PresentationObject n, String presentationPropertyKey) {
        if(n == null)
            return null;
        // first check for a double value, then for an integer value
        Double value = n.getObject().getFirstDoubleValue(presentationPropertyKey, "key");
        if(value == null) {
            Integer iValue = n.getObject().getFirstIntValue(presentationPropertyKey, "key");
            if(iValue == null) {
                // next check for a string value
                String svalue = n.getObject().getFirstStringValue(presentationPropertyKey, "key");
                if(svalue == null)
                    return null;
                NumberFormat f = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
                try {
                    // NumberFormat.parse reads the longest leading number, so text after the
                    // digits is ignored; only text with no leading number throws.
                    value = f.parse(svalue).doubleValue();
                } catch (ParseException e) {
                    return null;
                } 
            }
            else
                value = iValue.doubleValue();
        }
        Double time = value;
        // The unit comes from an object value on the same property; without one, the number is
        // taken as seconds.
        final de.selvira.fentaro.e3.Object timeUnit = n.getObject().getFirstObjectValue(presentationPropertyKey, "key");
        // assume seconds
        if(timeUnit == null)
            return time;
        // Scales to seconds, so 2 hours gives 7200; weeks count as 7 days, months as 30 days and
        // years as 365 days.
        if ("VSM_SECONDS".equals(timeUnit.getName("key"))) {
            return time;
        } else if ("VSM_MINUTES".equals(timeUnit.getName("key"))) {
            return time * 60;
        } else if ("VSM_HOURS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60;
        } else if ("VSM_DAYS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24;
        } else if ("VSM_WEEKS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 7;
        } else if ("VSM_MONTHS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 30;
        } else if ("VSM_YEARS".equals(timeUnit.getName("key"))) {
            return time * 60 * 60 * 24 * 365;
        } else {
            // An unrecognized unit key prints a notice and leaves the number unscaled.
            System.out.println("unknown unit for time calculation");
            return time;
        }
    }

}
