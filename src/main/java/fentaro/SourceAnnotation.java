/*
 * Marker annotation for types, kept in source only and absent at run time.
 */
package fentaro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ( ElementType.TYPE ) 
@Retention( RetentionPolicy.SOURCE )
public @interface SourceAnnotation {
}
