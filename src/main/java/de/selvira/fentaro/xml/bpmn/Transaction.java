/*
 * Transaction element: everything SubProcess writes, plus the optional method attribute.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Transaction: a sub-process with the transaction method (e.g. "##Compensate").
 */
@Element
public class Transaction extends SubProcess {

	/**
	 * Written as given; null omits it.
	 */
	@Attribute(required = false)
	private String method;

	public void setMethod(String method) {
		this.method = method;
	}
}
