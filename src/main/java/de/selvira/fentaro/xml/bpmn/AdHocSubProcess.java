/*
 * Adds two optional text attributes to the sub-process content. Each one is written only after its
 * setter has been called with a value that is not null.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Ad-hoc sub-process: a sub-process with the ordering of its inner activities and whether the
 * remaining instances are cancelled on completion.
 */
@Element
public class AdHocSubProcess extends SubProcess {

	/**
	 * Kept as text, like the other flags in this package; null leaves the attribute out.
	 */
	@Attribute(required = false)
	private String cancelRemainingInstances;

	// "Parallel" or "Sequential", kept as text.
	@Attribute(required = false)
	private String ordering;

	public void setCancelRemainingInstances(String cancelRemainingInstances) {
		this.cancelRemainingInstances = cancelRemainingInstances;
	}

	public void setOrdering(String ordering) {
		this.ordering = ordering;
	}
}
