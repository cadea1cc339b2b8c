/*
 * Abstract persisted record holding one locale's name and information text; LocalizedObject2
 * filters, creates and updates these records.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;

public abstract class LocalizedText extends ManagedObject {
    public abstract String getInformation();

    public abstract void setInformation(String value);

    public abstract String getName();

    public abstract void setName(String value);

    public abstract String getLocale();

    public abstract void setLocale(String value);
}
