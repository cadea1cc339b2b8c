/*
 * Adds a list of condition texts to the inherited optional id.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Conditional event definition. Each entry is the text of one condition element.
 */
@Element
public class ConditionalEventDefinition extends EventDefinition {

	/**
	 * Inline, so each string becomes one condition element with the text as its content. For
	 * example, two entries give two condition children, and an empty list gives none.
	 */
	@ElementList(required = false, inline = true, entry = "condition")
	private List<String> condition;

	// Creates the list on first use and returns the live field.
	public List<String> getCondition() {
		if (condition == null) {
			condition = new ArrayList<String>();
		}
		return condition;
	}
}
