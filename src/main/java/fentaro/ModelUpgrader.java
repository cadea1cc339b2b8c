/*
 * Upgrades a model type's "SL_MT" metamodel one version at a time from 1.0.0 to 1.0.6 through the
 * e3 API, renaming, creating and rewiring object types, property types, ranges, presentation types
 * and objects. migrateModelVersion is the only public entry: it switches the session language to
 * "key", runs each upgrade step whose starting version equals the stored one, then restores the
 * language. Each step ends by writing the next version and calling mt.update(), so one call walks
 * a 1.0.0 model through all six steps. Later steps rely on earlier ones: upgradeTo103 undoes
 * presentation names set in upgradeTo102, and upgradeTo106 reads the icon objects that
 * upgradeTo102 created.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Has only static methods and no state of its own; all changes go through the passed ModelType and
 * the e3 objects reached from it.
 */
public final class ModelUpgrader {
	/**
	 * Sets English display names on the decision and decision-icon object types, and on the icon
	 * type's presentation object types whose key name is "SL_OT_DECISSION".
	 */
	private static void upgradeTo101(final ModelType mt) {
		final ObjectType decissionOT = mt.getObjectType("SL_OT_DECISSION", "key");
		decissionOT.setName("Decision", "en");
		ObjectType decissionIconOT = mt.getObjectType("SL_OT_DECISSION_ICON", "key");
		decissionIconOT.setName("Decision Icon", "en");
		final Collection<PresentationObjectType> c = decissionIconOT.getPresentationObjectTypes();
		final Iterator<PresentationObjectType> iter = c.iterator();
		while (iter.hasNext()) {
			final PresentationObjectType po = iter.next();
			// With the literal as receiver, a presentation object type that has no key name
			// compares false instead of throwing, and case differences in the key are ignored.
			if ("SL_OT_DECISSION".equalsIgnoreCase(po.getName("key"))) {
				po.setName("Decision", "en");
			}
		}
		// Writing the version before update() makes the next check in migrateModelVersion see
		// "1.0.1" and go on to upgradeTo102.
		mt.setVersion("1.0.1", "SL_MT");
		mt.update();
	}

	/**
	 * Adds a networking icon type under SL_OT_SHAPE with one object per icon image, and a concrete
	 * SL_OT_NETWORKING type under SL_OT_OBJECT whose required SL_PT_SHAPE ranges over those icons.
	 * It then gives the new type one presentation for each presentation of SL_OT_BUSINESS.
	 */
	private static void upgradeTo102(final ModelType mt) {
		final ObjectType shape = mt.getObjectType("SL_OT_SHAPE", "key");
		// Every icon object is created in the model type's first model; List.get(0) throws
		// IndexOutOfBoundsException if the model type has no models.
		final Model model = mt.getModels().get(0);

		final ObjectType networking = ObjectType.create(mt);
		networking.setName("SL_OT_NETWORKING_ICON", "key");
		networking.setCopyName(false);
		networking.setReadOnly(true);
		networking.setName("Netzwerk Symbol", "de");
		networking.setName("Networking Symbol", "en");

		// Called with the existing type first and the new type second, the same order used for
		// SL_OT_OBJECT and SL_OT_NETWORKING further down.
		ObjectTypeInheritance.create(shape, networking);

		// Each of the 47 icon objects stores only its image file name under the "icon" information
		// key; upgradeTo106 later derives the object's key name from it, e.g. "NetworkingCPU.png"
		// becomes "NETWORKINGCPU".
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingAlert.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingBug.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingCable.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingChain.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingChart.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingChip.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingClasses.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingClick.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingCloud.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingCPU.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingData.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingDesktop.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingEncryption.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingError.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingHDD.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingHeadphone.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingImac.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingIpad.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingKey.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingKeyboard.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingLaptop.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingMacbook.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingMast.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingMasts.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingMobile.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingMouse.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingNet.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingNode.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingPC.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingPerson.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingPlug.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingPowerButton.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingPrinter.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingRouter.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingSetup.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingSpeaker.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingStamp.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingStorage.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingStructure.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingTablet.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingTag.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingTV.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingUnidirectional.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingVirus.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingWall.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingWindow.png", "icon");
		de.selvira.fentaro.e3.Object.create(networking, model).setInformation(
				"NetworkingWorld.png", "icon");

		final ObjectType object = mt.getObjectType("SL_OT_OBJECT", "key");

		final ObjectType networkingOT = ObjectType.create(mt);
		networkingOT.setName("SL_OT_NETWORKING", "key");
		networkingOT.setCopyName(false);
		networkingOT.setAbbstract(false);
		networkingOT.setName("Netzwerk", "de");
		networkingOT.setName("Networking", "en");

		// The new type is stored before the inheritance link and its property type are attached to
		// it.
		networkingOT.update();

		ObjectTypeInheritance.create(object, networkingOT);

		final PropertyType shapeProperty = PropertyType.create(networkingOT);
		shapeProperty.setName("SL_PT_SHAPE", "key");
		// Minimum and maximum of 1 make the shape exactly one value per networking object.
		shapeProperty.setMin(1L);
		shapeProperty.setMax(1L);
		shapeProperty.setImportant(true);
		shapeProperty.setName("Figur", "de");
		shapeProperty.setName("Shape", "en");
		shapeProperty.setGroup("", "de");
		shapeProperty.setGroup("", "en");
		shapeProperty.setGroup("", "key");

		// The range ties SL_PT_SHAPE to the icon type created above, so a shape value must be one
		// of those icon objects.
		E3Range.create(shapeProperty, networking);

		shapeProperty.update();

		final ObjectType business = mt.getObjectType("SL_OT_BUSINESS", "key");

		// For each business presentation, a networking presentation is created on the same
		// presentation type. It gets presentation property types for the SL_PT_OUTGOING and
		// SL_PT_INCOMING that SL_OT_OBJECT declares, renamed with a networking prefix.
		final Collection<PresentationObjectType> l = business.getPresentationObjectTypes();
		final Iterator<PresentationObjectType> iter = l.iterator();
		while (iter.hasNext()) {
			final PresentationObjectType tmp = iter.next();
			final PresentationObjectType po = PresentationObjectType.create(tmp.getPresentationType(),
					networkingOT);
			po.setName("SL_OT_NETWORKING", "key");
			po.setName("Netzwerk", "de");
			po.setName("Networking", "en");
			PresentationPropertyType.create(po, object.getPropertyType("SL_PT_OUTGOING", "key")).setName(
					"SL_PPT_NETWORKING_OUTGOING", "key");
			PresentationPropertyType.create(po, object.getPropertyType("SL_PT_INCOMING", "key")).setName(
					"SL_PPT_NETWORKING_INCOMING", "key");

			final Collection<PresentationPropertyType> c = tmp.getPresentationPropertyTypes();
			final Iterator<PresentationPropertyType> pptIter = c.iterator();
			while (pptIter.hasNext()) {
				final PresentationPropertyType ppt = pptIter.next();
				// The business presentation's own outgoing entry is renamed so its key differs
				// from the networking one; the match is on the property type's key name, ignoring
				// case.
				if ("SL_PT_OUTGOING".equalsIgnoreCase(ppt.getPropertyType().getName("key"))) {
					ppt.setName("SL_PPT_BUSINESS_OUTGOING", "key");
				}
			}
		}

		mt.setVersion("1.0.2", "SL_MT");
		mt.update();
	}

	/**
	 * Makes SL_OT_EDGE abstract without presentations and restores key names of the
	 * incoming/outgoing presentation property types. It points ranges at SL_PT_DRAIN/SL_PT_SOURCE,
	 * then retypes the properties that existing edge objects link to.
	 */
	private static void upgradeTo103(final ModelType mt) {
		final ObjectType edge = mt.getObjectType("SL_OT_EDGE", "key");

		// The loop walks a copy, so it does not depend on what deleteCascade does to the edge's
		// own collection while it runs.
		final ArrayList<PresentationObjectType> newList = new ArrayList<PresentationObjectType>(
				edge.getPresentationObjectTypes());
		final Iterator<PresentationObjectType> iter = newList.iterator();
		while (iter.hasNext()) {
			final PresentationObjectType po = iter.next();
			po.deleteCascade();
		}

		edge.setAbbstract(true);

		final ObjectType object = mt.getObjectType("SL_OT_OBJECT", "key");
		/*
		 * reset the presentation property types of SL_PT_OUTGOING and
		 * SL_PT_INCOMING to their property names
		 */
		PropertyType pt = object.getPropertyType("SL_PT_INCOMING", "key");
		// Renames every presentation property type of SL_PT_INCOMING back to the key
		// "SL_PT_INCOMING", replacing names such as SL_PPT_NETWORKING_INCOMING from upgradeTo102;
		// the edge migration below looks them up by that key.
		final Iterator<PresentationPropertyType> incomingPptIter = pt.getPresentationPropertyTypes().iterator();
		while (incomingPptIter.hasNext()) {
			final PresentationPropertyType ppt = incomingPptIter.next();
			ppt.setName("SL_PT_INCOMING", "key");
		}
		pt = object.getPropertyType("SL_PT_OUTGOING", "key");
		// Same reset for SL_PT_OUTGOING, which covers both SL_PPT_BUSINESS_OUTGOING and
		// SL_PPT_NETWORKING_OUTGOING.
		final Iterator<PresentationPropertyType> outgoingPptIter = pt.getPresentationPropertyTypes().iterator();
		while (outgoingPptIter.hasNext()) {
			final PresentationPropertyType ppt = outgoingPptIter.next();
			ppt.setName("SL_PT_OUTGOING", "key");
		}

		// redirect the ranges of SL_PT_INCOMING to SL_PT_DRAIN
		PropertyType redirectedPt = object.getPropertyType("SL_PT_INCOMING", "key");
		redirectedPt.setSucceeding(0);
		// Works on a copy of the ranges because each redirected range is moved between the reverse
		// lists of property types.
		final ArrayList<E3Range> a1 = new ArrayList<E3Range>(redirectedPt.getE3Ranges());
		for (int i = 0; i < a1.size(); i++) {
			final E3Range r = a1.get(i);
			final PropertyType oldTarget = r.getPropertyTypeRange();
			// A range already aimed at SL_PT_DRAIN is left alone, and so is one whose target
			// object type has no SL_PT_DRAIN (newTarget null).
			if (!"SL_PT_DRAIN".equals(oldTarget.getName("key"))) {
				final PropertyType newTarget = oldTarget.getObjectType().getPropertyType("SL_PT_DRAIN", "key");
				if (newTarget != null) {
					System.out.println("change range to SL_PT_DRAIN");
					// The old target must drop its back-reference before setPropertyTypeRange
					// runs, because r.getPropertyTypeRange() still returns the old target only at
					// this point.
					r.getPropertyTypeRange().removeReferencingRange(r);
					r.setPropertyTypeRange(newTarget);
					newTarget.addReferencingRange(r);
					r.update();
				}
			}
		}

		// redirect the ranges of SL_PT_OUTGOING to SL_PT_SOURCE
		redirectedPt = object.getPropertyType("SL_PT_OUTGOING", "key");
		redirectedPt.setSucceeding(null);
		final ArrayList<E3Range> a2 = new ArrayList<E3Range>(redirectedPt.getE3Ranges());
		for (int i = 0; i < a2.size(); i++) {
			final E3Range r = a2.get(i);
			final PropertyType oldTarget = r.getPropertyTypeRange();
			// Same redirection as for incoming, towards SL_PT_SOURCE, with the same skip rules and
			// the same order of back-reference updates.
			if (!"SL_PT_SOURCE".equals(oldTarget.getName("key"))) {
				final PropertyType newTarget = oldTarget.getObjectType().getPropertyType("SL_PT_SOURCE", "key");
				if (newTarget != null) {
					System.out.println("change range to SL_PT_SOURCE");
					r.getPropertyTypeRange().removeReferencingRange(r);
					r.setPropertyTypeRange(newTarget);
					newTarget.addReferencingRange(r);
					r.update();
				}
			}
		}

		// Goes over every object of each sub object type returned for SL_OT_EDGE and fixes what
		// its source and drain properties point at.
		final Collection<ObjectType> l = mt.getObjectType("SL_OT_EDGE", "key").getSubObjectTypes();
		final Iterator<ObjectType> edgeTypeIter = l.iterator();
		while (edgeTypeIter.hasNext()) {
			final ObjectType ot = edgeTypeIter.next();
			final List<de.selvira.fentaro.e3.Object> l2 = ot.getObjects();
			final Iterator<de.selvira.fentaro.e3.Object> objectIter = l2.iterator();
			while (objectIter.hasNext()) {
				final de.selvira.fentaro.e3.Object o = objectIter.next();

				final List<ObjectProperty> l3 = o.getProperties("SL_PT_SOURCE", "key");
				final Iterator<ObjectProperty> sourceIter = l3.iterator();
				while (sourceIter.hasNext()) {
					// Each SL_PT_SOURCE entry is cast to E3Property and its value is read, giving
					// the property on the connected object. If that property is not yet typed
					// SL_PT_OUTGOING, it takes its own object type's SL_PT_OUTGOING.
					final E3Property prop = ((E3Property) sourceIter.next()).getPropertyValue();
					if (!"SL_PT_OUTGOING".equals(prop.getPropertyType().getName("key"))) {
						System.out.println("migrating an edge for SL_PT_OUTGOING");
						prop.setPropertyType(prop.getObject().getObjectType()
								.getPropertyType("SL_PT_OUTGOING", "key"));
						final List<PresentationProperty> l4 = prop.getPresentationProperties();
						final Iterator<PresentationProperty> ppIter = l4.iterator();
						while (ppIter.hasNext()) {
							final PresentationProperty pp = ppIter.next();
							// Each presentation of the retyped property is moved to its
							// presentation object type's entry keyed "SL_PT_OUTGOING"; that key
							// exists because of the renaming at the start of this method.
							final PresentationPropertyType ppt = pp.getPresentationObject()
									.getPresentationObjectType()
									.getPresentationPropertyType("SL_PT_OUTGOING", "key");
							pp.setPresentationPropertyType(ppt);
							pp.update();
						}
					}
				}

				final List<ObjectProperty> l5 = o.getProperties("SL_PT_DRAIN", "key");
				final Iterator<ObjectProperty> drainIter = l5.iterator();
				while (drainIter.hasNext()) {
					// Mirror of the source branch: properties reached from an edge's SL_PT_DRAIN
					// are retyped to SL_PT_INCOMING, and their presentations move to the
					// "SL_PT_INCOMING" presentation property type.
					final E3Property prop = ((E3Property) drainIter.next()).getPropertyValue();
					if (!"SL_PT_INCOMING".equals(prop.getPropertyType().getName("key"))) {
						System.out.println("migrating an edge for SL_PT_INCOMING");
						prop.setPropertyType(prop.getObject().getObjectType()
								.getPropertyType("SL_PT_INCOMING", "key"));
						final List<PresentationProperty> l4 = prop.getPresentationProperties();
						final Iterator<PresentationProperty> ppIter = l4.iterator();
						while (ppIter.hasNext()) {
							final PresentationProperty pp = ppIter.next();
							final PresentationPropertyType ppt = pp.getPresentationObject()
									.getPresentationObjectType()
									.getPresentationPropertyType("SL_PT_INCOMING", "key");
							pp.setPresentationPropertyType(ppt);
							pp.update();
						}
					}
				}
			}
		}

		mt.setVersion("1.0.3", "SL_MT");
		mt.update();
	}

	/**
	 * Renames SL_PT_LANE in six languages and adds an optional SL_PT_GROUP on SL_OT_OBJECT that
	 * ranges over SL_OT_GROUP. It then moves each object's lane link that points at a group onto
	 * the new group property and removes lane ranges that target groups.
	 */
	private static void upgradeTo104(final ModelType mt) {
		final ObjectType object = mt.getObjectType("SL_OT_OBJECT", "key");
		PropertyType oldSwimland = object.getPropertyType("SL_PT_LANE", "key");
		oldSwimland.setName("Дорожка", "ru");
		oldSwimland.setName("Swimlane", "en");
		oldSwimland.setName("道", "zh-Hans");
		oldSwimland.setName("Compartimento", "es");
		oldSwimland.setName("Schwimmbahn", "de");
		oldSwimland.setName("Corridor", "fr");

		final ObjectType groupOt = mt.getObjectType("SL_OT_GROUP", "key");
		// Arguments give key name, owner, minimum 0 and maximum 1, so an object has at most one
		// group.
		final PropertyType newSwimland = PropertyType.create("SL_PT_GROUP", "key", object, 0L, 1L);
		newSwimland.setName("Группа", "ru");
		newSwimland.setName("Group", "en");
		newSwimland.setName("组", "zh-Hans");
		newSwimland.setName("Agrupación", "es");
		newSwimland.setName("Gruppe", "de");
		newSwimland.setName("Groupe", "fr");

		newSwimland.setGroup("", "ru");
		newSwimland.setGroup("", "en");
		newSwimland.setGroup("", "zh-Hans");
		newSwimland.setGroup("", "es");
		newSwimland.setGroup("", "de");
		newSwimland.setGroup("", "fr");

		final E3Range r = E3Range.create(newSwimland, groupOt);
		// The range is stored with its fromCurrentPresentation flag set through r.update().
		r.setFromCurrentPresentation(true);
		r.update();

		final List<de.selvira.fentaro.e3.Object> groups = groupOt.getObjects();
		final Iterator<de.selvira.fentaro.e3.Object> groupsIter = groups.iterator();
		while (groupsIter.hasNext()) {
			final de.selvira.fentaro.e3.Object group = groupsIter.next();
			final de.selvira.fentaro.e3.Object groupLane;
			// The group's own lane, or null when the group has none; it becomes the replacement
			// value for objects that pointed at the group through their lane.
			groupLane = group.getFirstObjectValue("SL_PT_LANE", "key");

			final ArrayList<E3Property> props = new ArrayList<E3Property>(
					group.getReferencingProperties());
			final Iterator<E3Property> propsIter = props.iterator();
			while (propsIter.hasNext()) {
				final E3Property po = propsIter.next();
				// Compared by reference with the SL_PT_LANE instance fetched at the top. Example:
				// object X whose lane points to group G inside lane L gets group G and lane L; if
				// G has no lane, X keeps only group G and its lane property is deleted.
				if (po.getPropertyType() == oldSwimland) {
					E3Property.create(po.getObject(), newSwimland, group);
					if (groupLane != null) {
						po.setObjectValue(groupLane);
						po.update();
					} else {
						po.deleteCascade();
					}
				}
			}
		}

		// Only E3Range entries whose object type range is the group type are deleted, so a lane
		// can no longer hold a group; other ranges of SL_PT_LANE stay.
		final ArrayList<TypedProperty> oldRanges = new ArrayList<TypedProperty>(oldSwimland.getRanges());
		final Iterator<TypedProperty> oldRangesIter = oldRanges.iterator();
		while (oldRangesIter.hasNext()) {
			final TypedProperty or = oldRangesIter.next();
			if (or instanceof E3Range) {
				if (((E3Range) or).getObjectTypeRange() == groupOt) {
					or.delete();
				}
			}
		}

		mt.setVersion("1.0.4", "SL_MT");
		mt.update();
	}

	/**
	 * Version 1.0.5 is only the MetaTypeInstaller.addMetaTypes call followed by the version write.
	 */
	private static void upgradeTo105(final ModelType mt) {
		MetaTypeInstaller.addMetaTypes(mt);

		mt.setVersion("1.0.5", "SL_MT");
		mt.update();
	}

	/**
	 * Gives every object of the eleven listed icon types a key name derived from its "icon"
	 * information: the text after the last dot is cut and the rest is upper-cased.
	 */
	private static void upgradeTo106(final ModelType mt) {
		final ArrayList<String> iconTypes = new ArrayList<String>();
		iconTypes.add("SL_OT_NETWORKING_ICON");
		iconTypes.add("SL_OT_BUSINESS_ICON");
		iconTypes.add("SL_OT_LOGISTICS_ICON");
		iconTypes.add("SL_OT_FINANCE_ICON");
		iconTypes.add("SL_OT_COMMUNICATION_ICON");
		iconTypes.add("SL_OT_REAL_ESTATE_ICON");
		iconTypes.add("SL_OT_PROCESS_ICON");
		iconTypes.add("SL_OT_DECISSION_ICON");
		iconTypes.add("SL_OT_MARKETING_ICON");
		iconTypes.add("SL_OT_SKETCH_ICON");
		iconTypes.add("SL_OT_OBJECT_ICON");

		final Iterator<String> iTypes = iconTypes.iterator();
		while (iTypes.hasNext()) {
			final ObjectType ot = mt.getObjectType(iTypes.next(), "key");
			final Iterator<de.selvira.fentaro.e3.Object> oIt = ot.getObjects().iterator();
			while (oIt.hasNext()) {
				final de.selvira.fentaro.e3.Object o = oIt.next();

				String key = o.getInformation("icon");
				if (key != null) {
					// Only the last extension is removed: "a.b.png" becomes "A.B", and a name with
					// no dot is only upper-cased.
					if (key.contains(".")) {
						key = key.substring(0, key.lastIndexOf('.'));
					}
					key = key.toUpperCase();
				}
				// An object without "icon" information gets a null key name, since key is passed
				// on unchanged.
				o.setName(key, "key");
			}
		}

		mt.setVersion("1.0.6", "SL_MT");
		mt.update();
	}

	/**
	 * A model type with no "SL_MT" version is returned untouched, with the session language never
	 * changed. The checks are separate ifs, not else-ifs, and each re-reads the version the
	 * previous step wrote, so 1.0.0 runs all six steps; 1.0.6 or any unlisted version runs none.
	 */
	public static void migrateModelVersion(ModelType mt) {
		if (mt.getVersion("SL_MT") == null) {
			return;
		}
		// names are resolved by key while migrating; the previous language is restored afterwards
		String locale = DatabaseSession.getInstance().getLanguage();
		// Assigns the public language field directly; the value read just before is written back
		// once all checks have run, and that write is not reached if a step throws.
		DatabaseSession.getInstance().language = "key";
		if (mt.getVersion("SL_MT").equals("1.0.0")) {
			upgradeTo101(mt);
		}
		if (mt.getVersion("SL_MT").equals("1.0.1")) {
			upgradeTo102(mt);
		}
		if (mt.getVersion("SL_MT").equals("1.0.2")) {
			upgradeTo103(mt);
		}
		if (mt.getVersion("SL_MT").equals("1.0.3")) {
			upgradeTo104(mt);
		}
		if (mt.getVersion("SL_MT").equals("1.0.4")) {
			upgradeTo105(mt);
		}
		if (mt.getVersion("SL_MT").equals("1.0.5")) {
			upgradeTo106(mt);
		}
		DatabaseSession.getInstance().language = locale;
	}
}
