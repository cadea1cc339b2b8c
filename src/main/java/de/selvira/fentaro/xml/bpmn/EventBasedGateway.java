/*
 * Binds an event-based gateway element through Simple XML. Its attributes are kept as raw strings,
 * and its incoming and outgoing reference elements become lists of text that the getters create
 * lazily.
 */
package de.selvira.fentaro.xml.bpmn;

import fentaro.BpmnNamedElement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

@Element
@Order(elements = { "incoming", "outgoing" })
public class EventBasedGateway implements BpmnNamedElement {

	// Both gateway-specific attributes stay uninterpreted text. A null value means the attribute
	// was absent, and it is then omitted when written.
	@Attribute(required = false)
	private String eventGatewayType;

	@Attribute(required = false)
	private String instantiate;

	// This list is inline: each incoming element directly under the gateway adds one string.
	@ElementList(required = false, inline = true, entry = "incoming")
	private List<String> incoming;

	@ElementList(required = false, inline = true, entry = "outgoing")
	private List<String> outgoing;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String id;

	// Never returns null: the first call stores a new empty list, which later calls and
	// serialization share.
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

	public void setEventGatewayType(String eventGatewayType) {
		this.eventGatewayType = eventGatewayType;
	}

	public String getEventGatewayType() {
		return eventGatewayType;
	}

	public void setInstantiate(String instantiate) {
		this.instantiate = instantiate;
	}

	public String getInstantiate() {
		return instantiate;
	}
}
