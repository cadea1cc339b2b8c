/*
 * Abstract persisted link between an object and a property type; subclasses provide the accessors
 * and the deleteCascade routine.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;
import de.selvira.fentaro.e3.PropertyType;

public abstract class ObjectProperty extends ManagedObject {
    public abstract de.selvira.fentaro.e3.Object getObject();

    public abstract void setObject(de.selvira.fentaro.e3.Object value);

    public abstract PropertyType getPropertyType();

    public abstract void setPropertyType(PropertyType value);

    public abstract void deleteCascade();
}
