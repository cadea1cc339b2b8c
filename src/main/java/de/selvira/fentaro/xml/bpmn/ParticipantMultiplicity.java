/*
 * Maps a participantMultiplicity element whose two bounds are plain text attributes, written out
 * unparsed.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Minimum and maximum number of instances of a participant, kept as text.
 */
@Element
public class ParticipantMultiplicity {

	/**
	 * Never parsed, so any text passes through; null omits the attribute.
	 */
	@Attribute(required = false)
	private String minimum;

	@Attribute(required = false)
	private String maximum;

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
}
