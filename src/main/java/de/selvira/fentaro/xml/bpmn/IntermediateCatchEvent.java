package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Intermediate catching event; all its content is the common event part.
 */
@Element
public class IntermediateCatchEvent extends Event {
}
