/*
 * Maps a parallelGateway element through the BpmnNamedElement interface, so code that fills
 * gateways can set id and name and append incoming and outgoing reference ids without knowing the
 * concrete type. The Order annotation writes every incoming child before any outgoing one,
 * whatever order they are added in.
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
 * Parallel gateway with the same shape as the exclusive one: id, name and ordered incoming then
 * outgoing reference lists.
 */
@Element
@Order(elements = { "incoming", "outgoing" })
public class ParallelGateway implements BpmnNamedElement {

	// Each string becomes one incoming element holding it as text; a null list writes none.
	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String id;

	// Returns the live list, created empty on first access; getOutgoing follows the same rule.
	@Override
	public List<String> getIncoming() {
		if (incoming == null) {
			incoming = new ArrayList<String>();
		}
		return incoming;
	}

	@Override
	public List<String> getOutgoing() {
		if (outgoing == null) {
			outgoing = new ArrayList<String>();
		}
		return outgoing;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
