/*
 * Holds a reference to a data store for Simple XML as two optional text attributes.
 */
package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Reference to a data store; dataStoreRef holds the data store's id as text.
 */
@Element
public class DataStoreReference {

	@Attribute(required = false)
	private String id;

	/**
	 * Has to equal the id given to DataStore.setId; null leaves the attribute out.
	 */
	@Attribute(required = false)
	private String dataStoreRef;

	public void setId(String id) {
		this.id = id;
	}

	public void setDataStoreRef(String dataStoreRef) {
		this.dataStoreRef = dataStoreRef;
	}
}
