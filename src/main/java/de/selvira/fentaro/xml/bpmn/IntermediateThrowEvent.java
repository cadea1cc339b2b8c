package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Intermediate throwing event; all its content is the common event part.
 */
@Element
public class IntermediateThrowEvent extends Event {
}
