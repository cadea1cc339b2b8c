package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Business rule task: a task with nothing more than the plain one; only the element name differs.
 */
@Element
public class BusinessRuleTask extends Task {
}
