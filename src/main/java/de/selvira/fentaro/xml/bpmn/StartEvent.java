package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Start event; all its content is the common event part.
 */
@Element
public class StartEvent extends Event {
}
