package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Script task: a task with nothing more than the plain one; only the element name differs.
 */
@Element
public class ScriptTask extends Task {
}
