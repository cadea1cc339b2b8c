/*
 * Maps a laneSet element: an optional id attribute and the lanes as inline lane children, written
 * in the order they were added to the list from getLane.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The lanes of one process.
 */
@Element
public class LaneSet {

	@Attribute(required = false)
	private String id;

	/**
	 * Null until getLane is first called.
	 */
	@ElementList(required = false, inline = true, entry = "lane")
	private List<Lane> lane;

	public void setId(String id) {
		this.id = id;
	}

	// Created on first use; the live list is returned.
	public List<Lane> getLane() {
		if (lane == null) {
			lane = new ArrayList<Lane>();
		}
		return lane;
	}
}
