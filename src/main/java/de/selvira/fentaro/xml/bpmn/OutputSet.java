/*
 * Maps an outputSet element whose only content is its dataOutputRefs references, one child element
 * per list entry, in list order.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The list stays null until getDataOutputRefs runs, so a set that is never touched is written as
 * an empty outputSet element.
 */
@Element
public class OutputSet {

	/**
	 * Inline list: each reference is its own dataOutputRefs element holding the reference as text,
	 * with no wrapping element.
	 */
	@ElementList(inline = true, required = false, entry = "dataOutputRefs")
	protected List<String> dataOutputRefs;

	/**
	 * Creates the list on first use when it is absent and returns the live field for callers to
	 * add to.
	 */
	public List<String> getDataOutputRefs() {
		if (dataOutputRefs == null) {
			dataOutputRefs = new ArrayList<String>();
		}
		return dataOutputRefs;
	}
}
