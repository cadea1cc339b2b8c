/*
 * Maps a multiInstanceLoopCharacteristics element: two text attributes and up to two child items.
 * The Order annotation writes the input item before the output item, whichever setter is called
 * first.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Multi-instance loop: sequential or parallel instances, with the behaviour kept as text
 * (e.g. "All"), and the item each instance receives and produces.
 */
@Element
@Order(elements = { "inputDataItem", "outputDataItem" })
public class MultiInstanceLoopCharacteristics {

	// Text rather than boolean, so an unset value stays null and the attribute is left out instead
	// of being written as false.
	@Attribute(required = false)
	private String isSequential;

	@Attribute(required = false)
	private String behavior;

	@Element(required = false)
	private InputDataItem inputDataItem;

	@Element(required = false)
	private OutputDataItem outputDataItem;

	public void setIsSequential(String isSequential) {
		this.isSequential = isSequential;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	public void setInputDataItem(InputDataItem inputDataItem) {
		this.inputDataItem = inputDataItem;
	}

	public void setOutputDataItem(OutputDataItem outputDataItem) {
		this.outputDataItem = outputDataItem;
	}
}
