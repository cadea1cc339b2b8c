package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * Plain task, also the base of the typed tasks (user, manual, send, ...), as in the BPMN schema.
 */
@Element
public class Task extends Activity {
}
