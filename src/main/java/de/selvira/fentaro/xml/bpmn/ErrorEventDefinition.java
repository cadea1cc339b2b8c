/*
 * Marks an error event; it writes only its inherited optional id.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

@Element
public class ErrorEventDefinition extends EventDefinition {
}
