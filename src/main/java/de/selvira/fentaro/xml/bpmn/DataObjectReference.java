/*
 * Holds a reference to a data object for Simple XML. The ids and name are attributes, and states
 * are added as text entries through the live list from getDataState.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Reference to a data object. dataObjectRef holds the data object's id as text; each dataState
 * entry is the text of one state.
 */
@Element
public class DataObjectReference {

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * Has to equal the id given to DataObject.setId; nothing here checks it.
	 */
	@Attribute(required = false)
	private String dataObjectRef;

	/**
	 * Inline, so each state string is its own dataState child; an empty list writes none.
	 */
	@ElementList(required = false, inline = true, entry = "dataState")
	private List<String> dataState;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataObjectRef(String dataObjectRef) {
		this.dataObjectRef = dataObjectRef;
	}

	// Created on first use; the live list is returned.
	public List<String> getDataState() {
		if (dataState == null) {
			dataState = new ArrayList<String>();
		}
		return dataState;
	}
}
