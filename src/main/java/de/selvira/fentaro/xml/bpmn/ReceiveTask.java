package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Receive task: a task with nothing more than the plain one; only the element name differs.
 */
@Element
public class ReceiveTask extends Task {
}
