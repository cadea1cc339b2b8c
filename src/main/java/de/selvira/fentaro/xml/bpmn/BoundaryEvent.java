/*
 * Adds the attachment target and the interrupt flag to the common event content. Both are text
 * attributes that are left out while null.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Event attached to the boundary of an activity. attachedToRef holds the activity id as text.
 */
@Element
public class BoundaryEvent extends Event {

	/**
	 * Has to equal the id set on the activity that carries the event; nothing here checks it.
	 */
	@Attribute(required = false)
	private String attachedToRef;

	// "true" when the event interrupts the activity.
	@Attribute(required = false)
	private String cancelActivity;

	public void setAttachedToRef(String attachedToRef) {
		this.attachedToRef = attachedToRef;
	}

	public void setCancelActivity(String cancelActivity) {
		this.cancelActivity = cancelActivity;
	}
}
