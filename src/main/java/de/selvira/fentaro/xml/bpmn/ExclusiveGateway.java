/*
 * Binds an exclusive gateway element through Simple XML, exposed through BpmnNamedElement. It has
 * optional id and name attributes and lazily created lists of incoming and outgoing reference
 * strings.
 */
package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnNamedElement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * Incoming references are written before outgoing ones, whatever order callers filled the lists
 * in.
 */
@Element
@Order(elements = { "incoming", "outgoing" })
public class ExclusiveGateway implements BpmnNamedElement {

	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String id;

	// Creates and stores an empty list on the first call, so callers can add references without a
	// null check.
	@Override
	public List<String> getIncoming() {
		if (incoming == null) {
			incoming = new ArrayList<String>();
		}
		return incoming;
	}

	public void setIncoming(List<String> incoming) {
		this.incoming = incoming;
	}

	@Override
	public List<String> getOutgoing() {
		if (outgoing == null) {
			outgoing = new ArrayList<String>();
		}
		return outgoing;
	}

	public void setOutgoing(List<String> outgoing) {
		this.outgoing = outgoing;
	}

	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
