/*
 * Upgrades a model type tagged MM_NE through versions 1.0.3, 1.0.4 and 1.1.0, one private step per
 * version, each ending by writing its new version. migrate runs the steps in that order and checks
 * the version again before each one, so a single call can apply several steps. The 1.1.0 step
 * turns color-object references into inline ColorProperty values. It moves node and edge styling
 * onto presentation objects and attaches the layout property types to the concrete layout types.
 * readColor and removeProperties do the per-object reading and deleting for that step.
 */
package fentaro;

import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Object;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;

public final class NodeEdgeLayoutMigration {
	/**
	 * Gives a key name to object types that have none. A type that owns the gradient property type
	 * becomes the abstract node layout; otherwise, one that owns the line-width property type
	 * becomes the abstract edge layout. Named types, and types owning neither, are left unchanged.
	 */
	private static void migrateTo103(ModelType modelType) {
		for (ObjectType type:modelType.getObjectTypes()) {
			if (type.getName("key") == null) {
				if (type.getPropertyType("NE_NODE_LAYOUT__GRADIENT", "key") != null) {
					type.setName("NE_ABSTRACT_NODE_LAYOUT", "key");
				} else if (type.getPropertyType("NE_EDGE_LAYOUT__LINEWIDTH", "key") != null){
					type.setName("NE_ABSTRACT_EDGE_LAYOUT", "key");
				}
			}
		}
		// Writing 1.0.3 here makes the next version check in migrate run migrateTo104 during the
		// same call.
		modelType.setVersion("1.0.3", "MM_NE");
	}

	private static void migrateTo104(ModelType modelType) {
		MetaTypeInstaller.addMetaTypes(modelType);
		modelType.setVersion("1.0.4", "MM_NE");
	}

	private static void migrateTo110(ModelType modelType) {
		// Looks up the abstract layout types by the key names that migrateTo103 may have assigned.
		ObjectType abstractEdgeLayout = modelType.getObjectType("NE_ABSTRACT_EDGE_LAYOUT", "key");
		PropertyType cpt_ne_edge_layout_linewidth = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__LINEWIDTH", "key");
		PropertyType cpt_ne_edge_layout_foreground = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__FOREGROUND", "key");
		PropertyType cpt_ne_edge_layout_arrow_right_stroke_color = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__ARROW_RIGHT__STROKE_COLOR", "key");
		PropertyType cpt_ne_edge_layout_arrow_right_fill_color = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__ARROW_RIGHT__FILL_COLOR", "key");
		PropertyType cpt_ne_edge_layout_arrow_left_fill_color = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__ARROW_LEFT__FILL_COLOR", "key");
		PropertyType cpt_ne_edge_layout_arrow_left_stroke_color = abstractEdgeLayout.getPropertyType("NE_EDGE_LAYOUT__ARROW_LEFT__STROKE_COLOR", "key");
		// Color ranges are created for the color property types before the loop below attaches
		// ColorProperty values of those types.
		ColorRange.create(cpt_ne_edge_layout_foreground);
		ColorRange.create(cpt_ne_edge_layout_arrow_right_stroke_color);
		ColorRange.create(cpt_ne_edge_layout_arrow_right_fill_color);
		ColorRange.create(cpt_ne_edge_layout_arrow_left_fill_color);
		ColorRange.create(cpt_ne_edge_layout_arrow_left_stroke_color);
		ObjectType abstractNodeLayout = modelType.getObjectType("NE_ABSTRACT_NODE_LAYOUT", "key");
		PropertyType cpt_ne_node_layout_foreground = abstractNodeLayout.getPropertyType("NE_NODE_LAYOUT__FOREGROUND", "key");
		PropertyType cpt_ne_node_layout_background = abstractNodeLayout.getPropertyType("NE_NODE_LAYOUT__BACKGROUND", "key");
		PropertyType cpt_ne_node_layout_glossy = abstractNodeLayout.getPropertyType("NE_NODE_LAYOUT__GLOSSY", "key");
		PropertyType cpt_ne_node_layout_gradient = abstractNodeLayout.getPropertyType("NE_NODE_LAYOUT__GRADIENT", "key");
		PropertyType cpt_ne_node_layout_linewidth = abstractNodeLayout.getPropertyType("NE_NODE_LAYOUT__LINEWIDTH", "key");
		ColorRange.create(cpt_ne_node_layout_foreground);
		ColorRange.create(cpt_ne_node_layout_background);
		// Each object is tested against every branch, so one object can match more than one. For
		// example, an NE_EDGE_LAYOUT object runs both the arrow block and the edge-layout
		// foreground block.
		for (Model model:modelType.getModels()) {
			for (Object object:model.getObjects()) {
				if ("NE_NODE_LAYOUT".equals(object.getObjectType().getName("key"))) {	
					// Each color is read first, then every old property of that type is removed,
					// then one ColorProperty is created with the packed rgb value. When the object
					// had no color reference, the property is simply gone afterwards.
					final Integer nodeLayoutForeground = readColor(object, "NE_NODE_LAYOUT__FOREGROUND");
					removeProperties(object, cpt_ne_node_layout_foreground);
					if (nodeLayoutForeground != null) {
						ColorProperty.create(object, cpt_ne_node_layout_foreground, nodeLayoutForeground);
					}
					final Integer nodeLayoutBackground = readColor(object, "NE_NODE_LAYOUT__BACKGROUND");
					removeProperties(object, cpt_ne_node_layout_background);
					if (nodeLayoutBackground != null) {
						ColorProperty.create(object, cpt_ne_node_layout_background, nodeLayoutBackground);
					}
				}
				// Node objects lose their five styling properties. The values, null where a
				// property was absent, are copied to each of the node's presentation objects.
				if ("NE_NODE".equals(object.getObjectType().getName("key"))) {
					final Boolean nodeLayoutGlossy = object.getFirstBooleanValue("NE_NODE_LAYOUT__GLOSSY", "key");
					removeProperties(object, cpt_ne_node_layout_glossy);
					final Boolean nodeLayoutGradient = object.getFirstBooleanValue("NE_NODE_LAYOUT__GRADIENT", "key");
					removeProperties(object, cpt_ne_node_layout_gradient);
					final Integer nodeLayoutForeground = readColor(object, "NE_NODE_LAYOUT__FOREGROUND");
					removeProperties(object, cpt_ne_node_layout_foreground);
					final Integer nodeLayoutBackground = readColor(object, "NE_NODE_LAYOUT__BACKGROUND");
					removeProperties(object, cpt_ne_node_layout_background);
					final Integer nodeLayoutLinewidth = object.getFirstIntValue("NE_NODE_LAYOUT__LINEWIDTH", "key");
					removeProperties(object, cpt_ne_node_layout_linewidth);
					for (PresentationObject pobject:object.getPresentationObjects()) {
						pobject.setGlossy(nodeLayoutGlossy);
						pobject.setGradient(nodeLayoutGradient);
						pobject.setFill(nodeLayoutBackground);
						pobject.setStroke(nodeLayoutForeground);
						pobject.setStrokeWidth(nodeLayoutLinewidth);
					}
				}
				// Arrow colors are converted in place on both edge layouts and edges, using the
				// property type's key name for the read.
				if ("NE_EDGE_LAYOUT".equals(object.getObjectType().getName("key")) || "NE_EDGE".equals(object.getObjectType().getName("key"))) {
					final Integer arrowLeftStroke = readColor(object, cpt_ne_edge_layout_arrow_left_stroke_color.getName("key"));
					removeProperties(object, cpt_ne_edge_layout_arrow_left_stroke_color);
					if (arrowLeftStroke != null) {
						ColorProperty.create(object, cpt_ne_edge_layout_arrow_left_stroke_color, arrowLeftStroke);
					}
					final Integer arrowLeftFill = readColor(object, cpt_ne_edge_layout_arrow_left_fill_color.getName("key"));
					removeProperties(object, cpt_ne_edge_layout_arrow_left_fill_color);
					if (arrowLeftFill != null) {
						ColorProperty.create(object, cpt_ne_edge_layout_arrow_left_fill_color, arrowLeftFill);
					}
					final Integer arrowRightFill = readColor(object, cpt_ne_edge_layout_arrow_right_fill_color.getName("key"));
					removeProperties(object, cpt_ne_edge_layout_arrow_right_fill_color);
					if (arrowRightFill != null) {
						ColorProperty.create(object, cpt_ne_edge_layout_arrow_right_fill_color, arrowRightFill);
					}
					final Integer arrowRightStroke = readColor(object, cpt_ne_edge_layout_arrow_right_stroke_color.getName("key"));
					removeProperties(object, cpt_ne_edge_layout_arrow_right_stroke_color);
					if (arrowRightStroke != null) {
						ColorProperty.create(object, cpt_ne_edge_layout_arrow_right_stroke_color, arrowRightStroke);
					}
				}
				if ("NE_EDGE_LAYOUT".equals(object.getObjectType().getName("key"))) {
					final Integer edgeLayoutForeground = readColor(object, "NE_EDGE_LAYOUT__FOREGROUND");
					removeProperties(object, cpt_ne_edge_layout_foreground);
					if (edgeLayoutForeground != null) {
						ColorProperty.create(object, cpt_ne_edge_layout_foreground, edgeLayoutForeground);
					}
				}
				// Unlike edge layouts, edges keep no foreground or line-width property. Their
				// stroke color and width go to every presentation object instead.
				if ("NE_EDGE".equals(object.getObjectType().getName("key"))) {
					final Integer edgeLayoutForeground = readColor(object, "NE_EDGE_LAYOUT__FOREGROUND");
					removeProperties(object, cpt_ne_edge_layout_foreground);
					final Integer edgeLayoutLinewidth = object.getFirstIntValue("NE_EDGE_LAYOUT__LINEWIDTH", "key");
					removeProperties(object, cpt_ne_edge_layout_linewidth);
					for (PresentationObject pobject:object.getPresentationObjects()) {
						pobject.setStroke(edgeLayoutForeground);
						pobject.setStrokeWidth(edgeLayoutLinewidth);
					}
				}
			}
		}
		// The property types are moved from the abstract to the concrete layout types only after
		// all objects are converted. Arrow color property types stay on the abstract edge layout
		// type.
		ObjectType nodeLayout = modelType.getObjectType("NE_NODE_LAYOUT", "key");
		cpt_ne_node_layout_foreground.setObjectType(nodeLayout);
		cpt_ne_node_layout_linewidth.setObjectType(nodeLayout);
		cpt_ne_node_layout_background.setObjectType(nodeLayout);
		cpt_ne_node_layout_gradient.setObjectType(nodeLayout);
		cpt_ne_node_layout_glossy.setObjectType(nodeLayout);
		ObjectType edgeLayout = modelType.getObjectType("NE_EDGE_LAYOUT", "key");
		cpt_ne_edge_layout_foreground.setObjectType(edgeLayout);
		cpt_ne_edge_layout_linewidth.setObjectType(edgeLayout);
		// The color object type is deleted only after readColor has read every color reference in
		// the loop above.
		modelType.getObjectType("NE_OT_COLOR", "key").deleteCascade();
		modelType.setVersion("1.1.0", "MM_NE");
	}

	/**
	 * Loops over a copy of the property list so that deleteCascade calls cannot change the
	 * collection being iterated. An object without such properties is left as it is.
	 */
	private static void removeProperties(Object object, PropertyType propertyType) {
		for (ObjectProperty pproperty:new ArrayList<ObjectProperty>(object.getProperties(propertyType))) {
			pproperty.deleteCascade();
		}
	}

	/**
	 * Returns null when the object has no value for the named property. Otherwise it passes the
	 * referenced object's red, green and blue ints to ColorUtil.rgb and returns the packed result.
	 */
	private static Integer readColor(Object object, String colorPropertyTypeName) {
		final Object color = object.getFirstObjectValue(colorPropertyTypeName, "key");
		if (color == null) {
			return null;
		}
		final Integer red = color.getFirstIntValue("NE_COLOR__RED", "key");
		final Integer green = color.getFirstIntValue("NE_COLOR__GREEN", "key");
		final Integer blue = color.getFirstIntValue("NE_COLOR__BLUE", "key");
		return ColorUtil.rgb(red, green, blue);
	}

	/**
	 * Model types without an MM_NE version are returned untouched. Because the checks are separate
	 * ifs rather than else-ifs, a 1.0.2 model goes 1.0.2 → 1.0.3 → 1.0.4 → 1.1.0 in one call, and
	 * one already at 1.0.4 runs only the last step.
	 */
	public static void migrate(ModelType mt) {
		if (mt.getVersion("MM_NE") == null) {
			return;
		}
		DatabaseSession session = DatabaseSession.getInstance();
		// The session's previous language is kept here and written back once the steps have run.
		String languageBackup = session.getLanguage();
		// names are looked up by their keys while migrating
		session.language = "key";
		if (mt.getVersion("MM_NE").equals("1.0.2")) {
			NodeEdgeLayoutMigration.migrateTo103(mt);
		}
		if (mt.getVersion("MM_NE").equals("1.0.3")) {
			NodeEdgeLayoutMigration.migrateTo104(mt);
		}
		if (mt.getVersion("MM_NE").equals("1.0.4")) {
			NodeEdgeLayoutMigration.migrateTo110(mt);
		}
		session.language = languageBackup;
	}
}
