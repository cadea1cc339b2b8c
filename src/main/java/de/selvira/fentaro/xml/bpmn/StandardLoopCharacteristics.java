/*
 * Maps a standardLoopCharacteristics element whose only content is the optional testBefore
 * attribute.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element
public class StandardLoopCharacteristics {

	// Kept as text ("true"/"false").
	@Attribute(required = false)
	private String testBefore;

	/**
	 * Null leaves the attribute out.
	 */
	public void setTestBefore(String testBefore) {
		this.testBefore = testBefore;
	}
}
