/*
 * Sub-process element that adds three optional text attributes to the Activity content;
 * Transaction extends it, so a transaction writes these attributes too.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Sub-process, written collapsed: only its attributes and the activity children, none of the
 * inner flow elements. Transaction and AdHocSubProcess build on it.
 */
@Element
public class SubProcess extends Activity {

	/**
	 * Both quantities are text, written unparsed and omitted while null.
	 */
	@Attribute(required = false)
	private String startQuantity;

	@Attribute(required = false)
	private String completionQuantity;

	// "true" only for event sub-processes.
	@Attribute(required = false)
	private String triggeredByEvent;

	public void setStartQuantity(String startQuantity) {
		this.startQuantity = startQuantity;
	}

	public void setCompletionQuantity(String completionQuantity) {
		this.completionQuantity = completionQuantity;
	}

	public void setTriggeredByEvent(String triggeredByEvent) {
		this.triggeredByEvent = triggeredByEvent;
	}
}
