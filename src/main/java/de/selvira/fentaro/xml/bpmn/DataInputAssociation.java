package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * From a data object or store reference (sourceRef) to a data input of the activity (targetRef).
 */
@Element
public class DataInputAssociation extends DataAssociation {
}
