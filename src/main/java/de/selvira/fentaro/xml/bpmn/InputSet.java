/*
 * Binds an input set element. Its repeated dataInputRefs children are read into a list of their
 * text, one string per element, and the list is created on first access.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element
public class InputSet {

	@ElementList(inline = true, required = false, entry = "dataInputRefs")
	protected List<String> dataInputRefs;
	
	
	public List<String> getDataInputRefs() {
		if (dataInputRefs == null) {
			dataInputRefs = new ArrayList<String>();
		}
		return dataInputRefs;
	}

	public void setDataInputRefs(List<String> dataInputRefs) {
		this.dataInputRefs = dataInputRefs;
	}

}
