/*
 * Abstract persisted object that reports its property type and defines a cascading delete.
 */
package fentaro;

import de.selvira.fentaro.e3.ManagedObject;
import de.selvira.fentaro.e3.PropertyType;

public abstract class TypedProperty extends ManagedObject {
    public abstract PropertyType getPropertyType();

    public abstract void deleteCascade();
}
