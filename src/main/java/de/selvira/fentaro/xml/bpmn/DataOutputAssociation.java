package de.selvira.fentaro.xml.bpmn;

import org.simpleframework.xml.Element;

/**
 * From a data output of the activity (sourceRef) to a data object or store reference (targetRef).
 */
@Element
public class DataOutputAssociation extends DataAssociation {
}
