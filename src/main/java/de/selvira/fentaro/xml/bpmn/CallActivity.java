/*
 * Adds the reference to the called element on top of the common activity content.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Call activity. calledElement holds the id of the called global task as text.
 */
@Element
public class CallActivity extends Activity {

	/**
	 * The text has to equal an id given through GlobalTask.setId; null omits the attribute.
	 */
	@Attribute(required = false)
	private String calledElement;

	public void setCalledElement(String calledElement) {
		this.calledElement = calledElement;
	}
}
