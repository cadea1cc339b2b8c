/*
 * Binds an inclusive gateway element through Simple XML. It keeps id and name as optional
 * attributes and its incoming and outgoing references as inline string lists.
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
 * Fixes the written sequence of children: every incoming element first, then every outgoing one.
 */
@Element
@Order(elements = { "incoming", "outgoing" })
public class InclusiveGateway implements BpmnNamedElement {

	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String id;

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

	// Because of lazy creation, an element read without outgoing references still returns an
	// empty, modifiable list here.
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
