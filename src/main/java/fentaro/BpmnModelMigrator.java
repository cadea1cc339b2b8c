package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Upgrades the BPMN part of a model type step by step from version 1.0.6 to 1.1.3. The steps
 * rewrite object types, property types, inheritance, presentation types and existing diagram
 * objects.
 */
public final class BpmnModelMigrator {
	// Удаляем наследование типа from от типа to
	private static void removeInheritance(ObjectType from, ObjectType to) {
		// The inheritances are copied first, because deleteCascade can remove entries from the
		// collection being walked. Only inheritances whose supertype is exactly "to" are deleted.
		for (ObjectTypeInheritance x : new ArrayList<ObjectTypeInheritance>(from.getSuperInheritances()))
			if (x.getSuperObjectType() == to)
				x.deleteCascade();
	}


	// Для всех присутствий типа создаём свойство присутствия
	// destination - ссылка на новое свойство
	private static void linkPropertyType(ObjectType objectType, PropertyType destination) {
		linkPropertyTypeToPresentations(objectType, destination, null);
	}

	/**
	 * Creates one new presentation property type for each matching presentation of the object
	 * type. Nothing here checks for an existing one, so a second call for the same pair adds
	 * another.
	 */
	private static void linkPropertyTypeToPresentations(ObjectType objectType, PropertyType destination, PresentationType location) {
		for (PresentationObjectType presentationObjectType : objectType.getPresentationObjectTypes()) {
			// A null location takes every presentation of the type. Otherwise only presentations
			// in that presentation type are linked.
			if (location != null && location != presentationObjectType.getPresentationType())
				continue;

			// создаём новое свойство присутствия
			PresentationPropertyType presentationPropertyType = new PresentationPropertyType();
			presentationPropertyType.setPresentationObjectType(presentationObjectType);
			presentationPropertyType.setPropertyType(destination);
			presentationPropertyType.update();

			// The presentation property takes the key name of its property type.
			// reattachPropertyByName and the fix methods later find these properties by that name.
			presentationPropertyType.setName(destination.getName("key"), "key");
		}
	}


	// Заменяем тип свойства присутствия и тип соответствующего свойства E3
	// presentationProperty - свойство присутствия, которое нужно перенести
	// presentationPropertyType - новый тип свойства присутствия
	private static void replacePresentationPropertyType(PresentationProperty presentationProperty, PresentationPropertyType presentationPropertyType) {
		// переносим данные на новое свойство
		presentationProperty.setPresentationPropertyType(presentationPropertyType);
		presentationProperty.update();

		// Keeps the E3 property on the same property type as its presentation property, so the
		// model data and the diagram line stay in step.
		presentationProperty.getE3Property().setPropertyType(presentationPropertyType.getPropertyType());
		presentationProperty.getE3Property().update();
	}



	// Переносим противоположный конец связи на свойство с заданным именем, иначе удаляем его
	// presentationProperty - свойство присутствия связи
	// name - наименование нового свойства
	private static void reattachPropertyByName(PresentationProperty presentationProperty, String name) {
		PresentationProperty destination = presentationProperty.getDestination();
		PresentationObject presentationObject = destination.getPresentationObject();
		// Looked up by key name on the presentation object at the other end of the line. For
		// example, BPMN_ASSOCIATION_OBJECT__INCOMING is used when the line's drain end has just
		// been moved.
		PresentationPropertyType destinationPresentationPropertyType = presentationObject.getPresentationObjectType().getPresentationPropertyType(name, "key");
		// If there is no matching presentation property type, or it has no property type, the far
		// end cannot be moved and is deleted together with what cascades from it.
		if (destinationPresentationPropertyType == null || destinationPresentationPropertyType.getPropertyType() == null)
			destination.deleteCascade();
		else
			replacePresentationPropertyType(destination, destinationPresentationPropertyType);
	}



	// Передвинуть существующие линии на присутствиях ассоциаций
	// associationType - ссылка на данные ассоциации
	private static void fixAssociationConnections(ObjectType associationType) {
		// для всех присутствий ассоциации
		for (PresentationObjectType presentationObjectType : associationType.getPresentationObjectTypes()) {
			// свойство для присоединения источника или входящего
			PresentationPropertyType associationSourceType = presentationObjectType.getPresentationPropertyType("BPMN_ASSOCIATION__SOURCE", "key");
			// свойство для присоединения стока или исходящего
			PresentationPropertyType associationDrainType = presentationObjectType.getPresentationPropertyType("BPMN_ASSOCIATION__DRAIN", "key");

			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeStartWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeEndWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");


			// идем по всем применениям кандидата на замену
			for (PresentationObject presentationObject : presentationObjectType.getPresentationObjects()) {
				// This is a copy, since moving and deleting ends changes the properties while the
				// loop runs.
				for (PresentationProperty destination : new ArrayList<PresentationProperty>(presentationObject.getPresentationProperties())) {
					// если от кандидата на замену уходит свойство
					if (destination.getPresentationPropertyType() == presentationPropertyTypeEndWithoutView) {
						// The line's own end is moved first. The opposite end, on the object the
						// line reaches, then goes to its incoming property.
						replacePresentationPropertyType(destination, associationDrainType);
						reattachPropertyByName(destination, "BPMN_ASSOCIATION_OBJECT__INCOMING");
					}
					// если в кандидата на замену приходит свойство
					else if (destination.getPresentationPropertyType() == presentationPropertyTypeStartWithoutView) {
						// In the same way, the start end goes to the source property and the far
						// end to the outgoing property.
						replacePresentationPropertyType(destination, associationSourceType);
						reattachPropertyByName(destination, "BPMN_ASSOCIATION_OBJECT__OUTGOING");
					}
				}
			}

			// удаляем свойства по-умолчанию, которое заменили на правильные
			presentationPropertyTypeEndWithoutView.deleteCascade();
			presentationPropertyTypeStartWithoutView.deleteCascade();
		}
	}




	// Передвинуть существующие линии на присутствиях потока сообщения
	// sequenceFlowType - ссылка на данные потока сообщения
	private static void fixMessageFlowConnections(ObjectType sequenceFlowType) {
		// для всех присутствий потока сообщения
		for (PresentationObjectType presentationObjectType : sequenceFlowType.getPresentationObjectTypes()) {
			// свойство для присоединения источника или входящего
			PresentationPropertyType messageFlowSourceType = presentationObjectType.getPresentationPropertyType("BPMN_MESSAGE_FLOW__SOURCE", "key");
			// свойство для присоединения стока или исходящего
			PresentationPropertyType messageFlowDrainType = presentationObjectType.getPresentationPropertyType("BPMN_MESSAGE_FLOW__DRAIN", "key");

			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeStartWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeEndWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");


			// идем по всем применениям кандидата на замену
			for (PresentationObject presentationObject : presentationObjectType.getPresentationObjects()) {
				// This is a copy, for the same reason as in fixAssociationConnections.
				for (PresentationProperty destination : new ArrayList<PresentationProperty>(presentationObject.getPresentationProperties())) {
					// если от кандидата на замену уходит свойство
					if (destination.getPresentationPropertyType() == presentationPropertyTypeEndWithoutView) {
						replacePresentationPropertyType(destination, messageFlowDrainType);
						reattachPropertyByName(destination, "BPMN_MESSAGE_FLOW_OBJECT__INCOMING");
					}
					// если в кандидата на замену приходит свойство
					else if (destination.getPresentationPropertyType() == presentationPropertyTypeStartWithoutView) {
						replacePresentationPropertyType(destination, messageFlowSourceType);
						reattachPropertyByName(destination, "BPMN_MESSAGE_FLOW_OBJECT__OUTGOING");
					}
				}
			}

			// удаляем свойства по-умолчанию, которое заменили на правильные
			presentationPropertyTypeEndWithoutView.deleteCascade();
			presentationPropertyTypeStartWithoutView.deleteCascade();
		}
	}





	// Передвинуть существующие линии на присутствиях связи диалога
	// conversationLinkType - ссылка на данные связи диалога
	private static void fixConversationLinkConnections(ObjectType conversationLinkType) {
		// для всех присутствий связи диалога
		for (PresentationObjectType presentationObjectType : conversationLinkType.getPresentationObjectTypes()) {
			// свойство для присоединения источника или входящего
			PresentationPropertyType conversationLinkSourceType = presentationObjectType.getPresentationPropertyType("BPMN_CONVERSATION_LINK__SOURCE", "key");
			// свойство для присоединения стока или исходящего
			PresentationPropertyType conversationLinkDrainType = presentationObjectType.getPresentationPropertyType("BPMN_CONVERSATION_LINK__DRAIN", "key");

			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeStartWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeEndWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");
			// This is break, not continue. The first presentation object type lacking either
			// default property ends the loop for all remaining ones.
			if (presentationPropertyTypeEndWithoutView == null || presentationPropertyTypeStartWithoutView == null)
				break;


			// идем по всем применениям кандидата на замену
			for (PresentationObject presentationObject : presentationObjectType.getPresentationObjects()) {
				// This is a copy, since ends are moved and deleted during the loop.
				for (PresentationProperty destination : new ArrayList<PresentationProperty>(presentationObject.getPresentationProperties())) {
					// если от кандидата на замену уходит свойство
					if (destination.getPresentationPropertyType() == presentationPropertyTypeEndWithoutView) {
						replacePresentationPropertyType(destination, conversationLinkDrainType);
						reattachPropertyByName(destination, "BPMN_CONVERSATION_LINK_OBJECT__INCOMING");
					}
					// если в кандидата на замену приходит свойство
					else if (destination.getPresentationPropertyType() == presentationPropertyTypeStartWithoutView) {
						replacePresentationPropertyType(destination, conversationLinkSourceType);
						reattachPropertyByName(destination, "BPMN_CONVERSATION_LINK_OBJECT__OUTGOING");
					}
				}
			}

			// удаляем свойства по-умолчанию, которое заменили на правильные
			presentationPropertyTypeEndWithoutView.deleteCascade();
			presentationPropertyTypeStartWithoutView.deleteCascade();
		}
	}




	// Передвинуть существующие линии на присутствиях потока управления
	// sequenceFlowType - ссылка на данные потока управления
	private static void fixSequenceFlowConnections(ObjectType sequenceFlowType) {
		// для всех присутствий потока управления
		for (PresentationObjectType presentationObjectType : sequenceFlowType.getPresentationObjectTypes()) {
			// свойство для присоединения источника или входящего
			PresentationPropertyType sequenceFlowSourceType = presentationObjectType.getPresentationPropertyType("BPMN_SEQUENCE_FLOW__SOURCE", "key");
			// свойство для присоединения стока или исходящего
			PresentationPropertyType sequenceFlowDrainType = presentationObjectType.getPresentationPropertyType("BPMN_SEQUENCE_FLOW__DRAIN", "key");

			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeStartWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
			// ссылка на свойство по-умолчанию без отображения
			PresentationPropertyType presentationPropertyTypeEndWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");

			// идем по всем применениям кандидата на замену
			for (PresentationObject presentationObject : presentationObjectType.getPresentationObjects()) {
				// This is a copy, since ends are moved and deleted during the loop.
				for (PresentationProperty destination : new ArrayList<PresentationProperty>(presentationObject.getPresentationProperties())) {
					// если от кандидата на замену уходит свойство
					if (destination.getPresentationPropertyType() == presentationPropertyTypeEndWithoutView) {
						replacePresentationPropertyType(destination, sequenceFlowDrainType);
						reattachPropertyByName(destination, "BPMN_SEQUENCE_FLOW_OBJECT__INCOMING");
					}
					// если в кандидата на замену приходит свойство
					else if (destination.getPresentationPropertyType() == presentationPropertyTypeStartWithoutView) {
						replacePresentationPropertyType(destination, sequenceFlowSourceType);
						reattachPropertyByName(destination, "BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING");
					}
				}
			}

			// удаляем свойства по-умолчанию, которое заменили на правильные
			presentationPropertyTypeEndWithoutView.deleteCascade();
			presentationPropertyTypeStartWithoutView.deleteCascade();
		}
	}




	// Перенос присутствий связей, ведущих на объект или хранилище данных, с типа from на тип to
	// from - ссылка на тип, с которого переносим
	// to - ссылка на тип, на который переносим
	private static void moveDataObjectsToType(ObjectType from, ObjectType to) {
		// однонаправленное направление ассоциации и свойство направления
		de.selvira.fentaro.e3.Object objectSingleSidedDirection = from.getModelType().getObjectType("BPMN_ASSOCIATION_DIRECTION", "key").getObject("BPMN_ASSOCIATION_DIRECTION_SINGLESIDED", "key");
		// Looked up on the target type. Each moved object gets this property set to the
		// single-sided direction.
		PropertyType newPropertyType = to.getPropertyType("BPMN_ASSOCIATION_DIRECTION", "key");

		// все присутствия типа, с которого мигрируют
		for (PresentationObjectType presentationObjectTypeFrom : from.getPresentationObjectTypes()) {
			// ищем перечень перечень свойств соединения на присутствии по-умолчанию
			PresentationPropertyType presentationPropertyTypeFromStartWithoutView = presentationObjectTypeFrom.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
			PresentationPropertyType presentationPropertyTypeFromEndWithoutView = presentationObjectTypeFrom.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");

			// берем первое присутствие типа, на которое будем мигрировать
			Iterator<PresentationObjectType> iteratorTo = to.getPresentationObjectTypes().iterator();
			// Only the first presentation object type of the target is used. If the target has
			// none, nothing is moved for this source presentation type.
			if (iteratorTo.hasNext()) {
				PresentationObjectType presentationObjectTypeTo = iteratorTo.next();

				// есть так же перечень перечень свойств соединения на присутствии по-умолчанию
				PresentationPropertyType presentationPropertyTypeToStartWithoutView = presentationObjectTypeTo.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
				PresentationPropertyType presentationPropertyTypeToEndWithoutView = presentationObjectTypeTo.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");


				// теперь мигрируем все присутствия, которые есть на начальном типе
				for (PresentationObject presentationObjectFrom : new ArrayList<PresentationObject>(presentationObjectTypeFrom.getPresentationObjects())) {
					for (PresentationProperty destination : presentationObjectFrom.getPresentationProperties()) {
						// если проталкиваемое свойство ведёт на объект данных или хранилище - переносим его
						PresentationObject destinationObject = destination.getDestination().getPresentationObject();
						// An object moves as soon as any of its lines ends at a presentation whose
						// key name is BPMN_DATA_OBJECT or BPMN_DATA_STORAGE.
						if ("BPMN_DATA_OBJECT".equals(destinationObject.getPresentationObjectType().getName("key")) || "BPMN_DATA_STORAGE".equals(destinationObject.getPresentationObjectType().getName("key"))) {
							// переносим присутствие на тип присутствия
							presentationObjectFrom.setPresentationObjectType(presentationObjectTypeTo);
							presentationObjectFrom.update();

							// переносим объект на тип
							presentationObjectFrom.getObject().setObjectType(to);
							presentationObjectFrom.getObject().update();

							// добавляем свойство направления свойства E3
							E3Property.create(presentationObjectFrom.getObject(), newPropertyType, objectSingleSidedDirection);

							// на исходном свойстве можно поменять сразу свойство на то, которое надо
							if (destination.getPresentationPropertyType() == presentationPropertyTypeFromStartWithoutView) {
								destination.setPresentationPropertyType(presentationPropertyTypeToStartWithoutView);
								destination.update();
							}
							else if (destination.getPresentationPropertyType() == presentationPropertyTypeFromEndWithoutView) {
								destination.setPresentationPropertyType(presentationPropertyTypeToEndWithoutView);
								destination.update();
							}

							// теперь меняем у каждого свойства, исходящего с присутствия данных по-умолчанию
							for (PresentationProperty property : presentationObjectFrom.getPresentationProperties()) {
								if (property == destination)
									continue;

								if (property.getPresentationPropertyType() == presentationPropertyTypeFromStartWithoutView) {
									property.setPresentationPropertyType(presentationPropertyTypeToStartWithoutView);
									property.update();
								}
								else if (property.getPresentationPropertyType() == presentationPropertyTypeFromEndWithoutView) {
									property.setPresentationPropertyType(presentationPropertyTypeToEndWithoutView);
									property.update();
								}
							}

							// присутствие перенесено, остальные свойства не смотрим
							break;
						}
					}
				}
			}
		}
	}



	/**
	 * Runs each step whose starting version equals the model's current BPMN version. A model at
	 * any other version only has the locale switched and restored.
	 */
	public static void migrateBpmnModel(ModelType modelType) {
		// Models without a BPMN version are left as they are, before the locale is touched.
		if (modelType.getVersion("BPMN") == null)
			return;

		// The second language of the locale provider is global state. It is switched to "key" for
		// the whole migration and set back at the end.
		String savedKey = DatabaseSession.getInstance().getLanguage();
		DatabaseSession.getInstance().language = "key";


		if (modelType.getVersion("BPMN").equals("1.0.6")) {
			// These stay null when the model has no presentation type with that key. The pool
			// links below then cover every presentation of the pool, because a null location means
			// no filter.
			PresentationType presentationTypeCollaboration = null;
			PresentationType presentationTypeConversation = null;
			for (PresentationType presentationType : modelType.getPresentationTypes()) {
				if (presentationType.getName("key").equals("BPMN_COLLABORATION"))
					presentationTypeCollaboration = presentationType;
				else if (presentationType.getName("key").equals("BPMN_CONVERSATION"))
					presentationTypeConversation = presentationType;
			}


			// ссылка на тип бассейна
			ObjectType poolType = modelType.getObjectType("BPMN_POOL", "key");

			// ссылка на "свойство входов" бассейна
			PropertyType poolPropertyType = poolType.getPropertyType("BPMN_FLOW_OBJECT__INCOMING", "key");


			// ссылка на тип элемента дорожки
			ObjectType swimlaneElementType = modelType.getObjectType("BPMN_SWIMLANE_ELEMENT", "key");

			// переименовываем свойство дорожки
			swimlaneElementType.getPropertyType("BPMN_FLOW_OBJECT__SWIMLANE", "key").setName("BPMN_SWIMLANE", "key");


			// тоже самое для типа группы идентификатор дорожки
			ObjectType groupType = modelType.getObjectType("BPMN_GROUP", "key");
			groupType.getPropertyType("BPMN_FLOW_OBJECT__SWIMLANE", "key").setName("BPMN_SWIMLANE", "key");


			// делаем аннотации множественными по объекту
			ObjectType annotatableObjectType = modelType.getObjectType("BPMN_ANNOTATABLE_OBJECT", "key");
			PropertyType annotatableObjectPropertyType = annotatableObjectType.getPropertyType("BPMN_ANNOTATABLE_OBJECT__ANNOTATION", "key");
			// With Long.MAX_VALUE as the maximum, an object can carry any number of annotations.
			annotatableObjectPropertyType.setMax(Long.MAX_VALUE);


			// переимменовываем свойство на бассейне
			for (PresentationPropertyType presentationPropertyType : poolPropertyType.getPresentationPropertyTypes())
				if (!"BPMN_FLOW_OBJECT__INCOMING".equals(presentationPropertyType.getName("key")))
					presentationPropertyType.setName("BPMN_FLOW_OBJECT__INCOMING", "key");



			// получаем типы обекта присоединения
			ObjectType connectingObjectType = modelType.getObjectType("BPMN_CONNECTING_OBJECT", "key");
			// получаем типы связей
			ObjectType associationType = modelType.getObjectType("BPMN_ASSOCIATION", "key");
			ObjectType messageFlowType = modelType.getObjectType("BPMN_MESSAGE_FLOW", "key");


			// сохраяем тип потока управления
			ObjectType sequenceFlowType = modelType.getObjectType("BPMN_SEQUENCE_FLOW", "key");
			// мигрируем поток управления
			moveDataObjectsToType(sequenceFlowType, associationType);
			// мигрируем поток сообщения
			moveDataObjectsToType(messageFlowType, associationType);



			/**********************/
			/* создание связи диалоги */
			/**********************/

			// создаём объект типа связи диалога
			ObjectType conversationLinkObjectType = ObjectType.create(modelType);
			conversationLinkObjectType.setName("BPMN_CONVERSATION_LINK_OBJECT", "key");
			// The type is abstract. Concrete types receive its incoming and outgoing properties by
			// inheriting from it below.
			conversationLinkObjectType.setAbbstract(true);
			conversationLinkObjectType.setReadOnly(false);
			conversationLinkObjectType.update();


			// создаём свойство входящих для связи диалога
			PropertyType conversationLinkObjectFlowObjectPropertyType = PropertyType.create(conversationLinkObjectType);
			// The incoming property has no upper bound, so a target can take any number of links.
			conversationLinkObjectFlowObjectPropertyType.setMax(Long.MAX_VALUE);
			conversationLinkObjectFlowObjectPropertyType.setName("BPMN_CONVERSATION_LINK_OBJECT__INCOMING", "key");
			conversationLinkObjectFlowObjectPropertyType.update();

			// создаём свойство исходящих для связи диалога
			PropertyType conversationLinkObjectFlowObjectPropertyTypeZero = PropertyType.create(conversationLinkObjectType);
			conversationLinkObjectFlowObjectPropertyTypeZero.setMax(Long.MAX_VALUE);
			conversationLinkObjectFlowObjectPropertyTypeZero.setName("BPMN_CONVERSATION_LINK_OBJECT__OUTGOING", "key");
			conversationLinkObjectFlowObjectPropertyTypeZero.setSucceeding(0);
			conversationLinkObjectFlowObjectPropertyTypeZero.update();



			/**********************/
			/* чистим старые связи диалогов */
			/**********************/

			// выпиываем связи диалога
			ObjectType conversationLinkType = modelType.getObjectType("BPMN_CONVERSATION_LINK", "key");
			removeInheritance(conversationLinkType, connectingObjectType);


			// создаём новые свойства
			PropertyType conversationLinkSourceType = PropertyType.create(conversationLinkType);
			conversationLinkSourceType.setName("BPMN_CONVERSATION_LINK__SOURCE", "key");
			PropertyType conversationLinkDrainType = PropertyType.create(conversationLinkType);
			conversationLinkDrainType.setName("BPMN_CONVERSATION_LINK__DRAIN", "key");


			// The property types are named first and then configured. update is called only after
			// the settings are in place.
			conversationLinkSourceType.setSucceeding(0);
			conversationLinkSourceType.setDeleteObjectCascade(true);
			conversationLinkSourceType.update();

			conversationLinkDrainType.setDeleteObjectCascade(true);
			conversationLinkDrainType.update();



			// для связи диалога ссылаемся в зависимости от присутствия
			linkPropertyTypeToPresentations(conversationLinkType, conversationLinkSourceType, null);
			linkPropertyTypeToPresentations(conversationLinkType, conversationLinkDrainType, null);

			// добавляем связи в модель
			E3Range.create(conversationLinkSourceType, conversationLinkObjectFlowObjectPropertyTypeZero);
			E3Range.create(conversationLinkObjectFlowObjectPropertyTypeZero, conversationLinkSourceType);
			E3Range.create(conversationLinkDrainType, conversationLinkObjectFlowObjectPropertyType);
			E3Range.create(conversationLinkObjectFlowObjectPropertyType, conversationLinkDrainType);



			// связываем абстрактное присоединение с типом диалога
			ObjectType conversationType = modelType.getObjectType("BPMN_CONVERSATION", "key");
			// The first argument is the supertype, as removeInheritance reads it. The conversation
			// type now inherits from the abstract link object type.
			ObjectTypeInheritance.create(conversationLinkObjectType, conversationType);
			linkPropertyTypeToPresentations(conversationType, conversationLinkObjectFlowObjectPropertyType, null);
			linkPropertyTypeToPresentations(conversationType, conversationLinkObjectFlowObjectPropertyTypeZero, null);

			// связываем абстрактное присоединение с типом бассейна
			ObjectTypeInheritance.create(conversationLinkObjectType, poolType);
			// Pools get the conversation link properties only in the conversation presentation
			// type. The message flow properties at 641 are limited to the collaboration type.
			linkPropertyTypeToPresentations(poolType, conversationLinkObjectFlowObjectPropertyType, presentationTypeConversation);
			linkPropertyTypeToPresentations(poolType, conversationLinkObjectFlowObjectPropertyTypeZero, presentationTypeConversation);


			// ищем перечень перечень свойств соединения на присутствии по-умолчанию
			for (PresentationObjectType presentationObjectType : conversationLinkType.getPresentationObjectTypes()) {
				// свойство для присоединения источника или входящего
				PresentationPropertyType conversationSourceType = presentationObjectType.getPresentationPropertyType("BPMN_CONVERSATION_LINK__SOURCE", "key");
				// свойство для присоединения стока или исходящего
				PresentationPropertyType conversationDrainType = presentationObjectType.getPresentationPropertyType("BPMN_CONVERSATION_LINK__DRAIN", "key");

				// ссылка на свойство по-умолчанию без отображения
				PresentationPropertyType presentationPropertyTypeStartWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_START_OBJECT__SOURCE", "key");
				// ссылка на свойство по-умолчанию без отображения
				PresentationPropertyType presentationPropertyTypeEndWithoutView = presentationObjectType.getPresentationPropertyType("BPMN_CONNECTING_ENDE_OBJECT__DRAIN", "key");
				// This is break, not continue. One presentation object type without both default
				// properties stops the loop for all those after it.
				if (presentationPropertyTypeEndWithoutView == null || presentationPropertyTypeStartWithoutView == null)
					break;

				// идем по всем применениям заменяемого на свойство исходящих данных
				for (PresentationObject presentationObject : presentationObjectType.getPresentationObjects())
					// для всех исходящих присутствия
					for (PresentationProperty destination : new ArrayList<PresentationProperty>(presentationObject.getPresentationProperties())) {
						// если от кандидата на замену уходит свойство
						if (destination.getPresentationPropertyType() == presentationPropertyTypeEndWithoutView) {
							replacePresentationPropertyType(destination, conversationDrainType);
							reattachPropertyByName(destination, "BPMN_CONVERSATION_LINK_OBJECT__INCOMING");
						}
						// если в кандидата на замену приходит свойство
						else if (destination.getPresentationPropertyType() == presentationPropertyTypeStartWithoutView) {
							replacePresentationPropertyType(destination, conversationSourceType);
							reattachPropertyByName(destination, "BPMN_CONVERSATION_LINK_OBJECT__OUTGOING");
						}
					}

				// свойства по-умолчанию уже не нужны
				presentationPropertyTypeEndWithoutView.deleteCascade();
				presentationPropertyTypeStartWithoutView.deleteCascade();
			}



			/**********************/
			/* создание потока управления */
			/**********************/

			// создаём объект типа потока управления
			ObjectType sequenceFlowObjectType = ObjectType.create(modelType);
			sequenceFlowObjectType.setName("BPMN_SEQUENCE_FLOW_OBJECT", "key");
			sequenceFlowObjectType.setAbbstract(true);
			sequenceFlowObjectType.setReadOnly(false);

			// создаём свойства входящих и исходящих для объекта потока управления
			PropertyType sequenceFlowObjectFlowObjectPropertyTypeIncoming = PropertyType.create("BPMN_SEQUENCE_FLOW_OBJECT__INCOMING", "key", sequenceFlowObjectType, 0, Long.MAX_VALUE);
			PropertyType sequenceFlowObjectFlowObjectPropertyTypeOutgoing = PropertyType.create("BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING", "key", sequenceFlowObjectType, 0, Long.MAX_VALUE);
			sequenceFlowObjectFlowObjectPropertyTypeIncoming.setSucceeding(0);
			sequenceFlowObjectFlowObjectPropertyTypeIncoming.update();



			/**********************/
			/* чистим старые связи потока управления */
			/**********************/
			// выпиываем старые связи от присоединений,  потока управления
			removeInheritance(sequenceFlowType, connectingObjectType);


			// создаём новые свойства
			PropertyType sequenceFlowSourceType = PropertyType.create("BPMN_SEQUENCE_FLOW__SOURCE", "key", sequenceFlowType, 0, 1);
			PropertyType sequenceFlowDrainType = PropertyType.create("BPMN_SEQUENCE_FLOW__DRAIN", "key", sequenceFlowType, 0, 1);


			// на свойства проставляем необходимые параметры
			sequenceFlowSourceType.setSucceeding(0);
			sequenceFlowSourceType.setDeleteObjectCascade(true);
			sequenceFlowSourceType.update();
			sequenceFlowDrainType.setDeleteObjectCascade(true);
			sequenceFlowDrainType.update();


			// для потока управления ссылаемся в зависимости от присутствия, какие типы нужны
			linkPropertyType(sequenceFlowType, sequenceFlowSourceType);
			linkPropertyType(sequenceFlowType, sequenceFlowDrainType);

			// добавляем связи в модель
			E3Range.create(sequenceFlowSourceType, sequenceFlowObjectFlowObjectPropertyTypeOutgoing);
			E3Range.create(sequenceFlowObjectFlowObjectPropertyTypeOutgoing, sequenceFlowSourceType);
			E3Range.create(sequenceFlowDrainType, sequenceFlowObjectFlowObjectPropertyTypeIncoming);
			E3Range.create(sequenceFlowObjectFlowObjectPropertyTypeIncoming, sequenceFlowDrainType);


			// нужно всё ссылки со входящими адаптировать под нужные типы присутствий
			ObjectType choreographyType = modelType.getObjectType("BPMN_CHOREOGRAPHY", "key");
			// это абстрактные типы потока управления
			ObjectTypeInheritance.create(sequenceFlowObjectType, choreographyType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(choreographyType, sequenceFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(choreographyType, sequenceFlowObjectFlowObjectPropertyTypeOutgoing);


			ObjectType gatewayType = modelType.getObjectType("BPMN_GATEWAY", "key");
			// это абстракные типы потока управления
			ObjectTypeInheritance.create(sequenceFlowObjectType, gatewayType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(gatewayType, sequenceFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(gatewayType, sequenceFlowObjectFlowObjectPropertyTypeOutgoing);


			ObjectType eventType = modelType.getObjectType("BPMN_EVENT", "key");
			// это абстракные типы потока управления
			ObjectTypeInheritance.create(sequenceFlowObjectType, eventType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(eventType, sequenceFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(eventType, sequenceFlowObjectFlowObjectPropertyTypeOutgoing);


			ObjectType activityType = modelType.getObjectType("BPMN_ACTIVITY", "key");
			// это абстракные типы потока управления
			ObjectTypeInheritance.create(sequenceFlowObjectType, activityType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(activityType, sequenceFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(activityType, sequenceFlowObjectFlowObjectPropertyTypeOutgoing);


			// для всех видов связей, созданных по-умолчанию, контролируем привёденность на правильные связи
			fixSequenceFlowConnections(sequenceFlowType);




			/**********************/
			/* создание потока сообщения */
			/**********************/

			// создаём объект типа потока сообщения
			ObjectType messageFlowObjectType = ObjectType.create(modelType);
			messageFlowObjectType.setName("BPMN_MESSAGE_FLOW_OBJECT", "key");
			messageFlowObjectType.setAbbstract(true);
			messageFlowObjectType.setReadOnly(false);
			messageFlowObjectType.update();

			// создаём свойства входящих и исходящих для объекта потока сообщения
			PropertyType messageFlowObjectFlowObjectPropertyTypeIncoming = PropertyType.create("BPMN_MESSAGE_FLOW_OBJECT__INCOMING", "key", messageFlowObjectType, 0, Long.MAX_VALUE);
			PropertyType messageFlowObjectFlowObjectPropertyTypeOutgoing = PropertyType.create("BPMN_MESSAGE_FLOW_OBJECT__OUTGOING", "key", messageFlowObjectType, 0, Long.MAX_VALUE);
			messageFlowObjectFlowObjectPropertyTypeIncoming.setSucceeding(0);
			messageFlowObjectFlowObjectPropertyTypeIncoming.update();



			/**********************/
			/* чистим старые связи потока сообщения */
			/**********************/

			// выпиываем старые связи от присоединений,  потока сообщения
			removeInheritance(messageFlowType, connectingObjectType);


			// создаём новые свойства
			PropertyType messageFlowSourceType = PropertyType.create("BPMN_MESSAGE_FLOW__SOURCE", "key", messageFlowType, 0, 1);
			PropertyType messageFlowDrainType = PropertyType.create("BPMN_MESSAGE_FLOW__DRAIN", "key", messageFlowType, 0, 1);


			// на свойства проставляем необходимые параметры
			messageFlowSourceType.setSucceeding(0);
			messageFlowSourceType.setDeleteObjectCascade(true);
			messageFlowSourceType.update();
			messageFlowDrainType.setDeleteObjectCascade(true);
			messageFlowDrainType.update();


			// для потока сообщения ссылаемся в зависимости от присутствия, какие типы нужны
			linkPropertyType(messageFlowType, messageFlowSourceType);
			linkPropertyType(messageFlowType, messageFlowDrainType);

			// добавляем связи в модель
			E3Range.create(messageFlowSourceType, messageFlowObjectFlowObjectPropertyTypeOutgoing);
			E3Range.create(messageFlowObjectFlowObjectPropertyTypeOutgoing, messageFlowSourceType);
			E3Range.create(messageFlowDrainType, messageFlowObjectFlowObjectPropertyTypeIncoming);
			E3Range.create(messageFlowObjectFlowObjectPropertyTypeIncoming, messageFlowDrainType);


			// связываем абстрактное соединение с типом бассейна
			ObjectTypeInheritance.create(messageFlowObjectType, poolType);
			// Restricting the location keeps pools in other presentation types free of message
			// flow properties.
			linkPropertyTypeToPresentations(poolType, messageFlowObjectFlowObjectPropertyTypeIncoming, presentationTypeCollaboration);
			linkPropertyTypeToPresentations(poolType, messageFlowObjectFlowObjectPropertyTypeOutgoing, presentationTypeCollaboration);



			// нужно всё ссылки со входящими адаптировать под нужные типы присутствий
			ObjectTypeInheritance.create(messageFlowObjectType, eventType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(eventType, messageFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(eventType, messageFlowObjectFlowObjectPropertyTypeOutgoing);


			ObjectTypeInheritance.create(messageFlowObjectType, activityType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(activityType, messageFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(activityType, messageFlowObjectFlowObjectPropertyTypeOutgoing);



			// нужно всё ссылки со входящими адаптировать под нужные типы присутствий
			ObjectType messageType = modelType.getObjectType("BPMN_MESSAGE", "key");
			// это абстракные типы потока сообщения
			ObjectTypeInheritance.create(messageFlowObjectType, messageType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(messageType, messageFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(messageType, messageFlowObjectFlowObjectPropertyTypeOutgoing);



			// нужно всё ссылки со входящими адаптировать под нужные типы присутствий
			ObjectTypeInheritance.create(messageFlowObjectType, choreographyType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(choreographyType, messageFlowObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(choreographyType, messageFlowObjectFlowObjectPropertyTypeOutgoing);


			// для всех видов связей, созданных по-умолчанию, контролируем привёденность на правильные связи
			fixMessageFlowConnections(messageFlowType);






			/**********************/
			/* создание ассоциации */
			/**********************/

			// создаём объект типа ассоциации
			ObjectType associationObjectType = ObjectType.create(modelType);
			associationObjectType.setName("BPMN_ASSOCIATION_OBJECT", "key");
			associationObjectType.setAbbstract(true);
			associationObjectType.setReadOnly(false);
			associationObjectType.update();

			// создаём свойства входящих и исходящих для объекта ассоциации
			PropertyType associationObjectFlowObjectPropertyTypeIncoming = PropertyType.create("BPMN_ASSOCIATION_OBJECT__INCOMING", "key", associationObjectType, 0, Long.MAX_VALUE);
			PropertyType associationObjectFlowObjectPropertyTypeOutgoing = PropertyType.create("BPMN_ASSOCIATION_OBJECT__OUTGOING", "key", associationObjectType, 0, Long.MAX_VALUE);
			associationObjectFlowObjectPropertyTypeIncoming.setSucceeding(0);
			associationObjectFlowObjectPropertyTypeIncoming.update();



			/**********************/
			/* чистим старые связи ассоциации */
			/**********************/

			// выпиываем старые связи от присоединений,  ассоциации
			removeInheritance(associationType, connectingObjectType);


			// создаём новые свойства
			PropertyType associationSourceType = PropertyType.create("BPMN_ASSOCIATION__SOURCE", "key", associationType, 0, 1);
			PropertyType associationDrainType = PropertyType.create("BPMN_ASSOCIATION__DRAIN", "key", associationType, 0, 1);


			// на свойства проставляем необходимые параметры
			associationSourceType.setSucceeding(0);
			associationSourceType.setDeleteObjectCascade(true);
			associationSourceType.update();
			associationDrainType.setDeleteObjectCascade(true);
			associationDrainType.update();


			// для ассоциации ссылаемся в зависимости от присутствия, какие типы нужны
			linkPropertyType(associationType, associationSourceType);
			linkPropertyType(associationType, associationDrainType);

			// добавляем связи в модель
			E3Range.create(associationSourceType, associationObjectFlowObjectPropertyTypeOutgoing);
			E3Range.create(associationObjectFlowObjectPropertyTypeOutgoing, associationSourceType);
			E3Range.create(associationDrainType, associationObjectFlowObjectPropertyTypeIncoming);
			E3Range.create(associationObjectFlowObjectPropertyTypeIncoming, associationDrainType);


			// нужно всё ссылки с исходящими адаптировать под нужные типы присутствий
			ObjectType dataObjectType = modelType.getObjectType("BPMN_DATA_OBJECT", "key");
			// это абстрактные типы ассоциации
			ObjectTypeInheritance.create(associationObjectType, dataObjectType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(dataObjectType, associationObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(dataObjectType, associationObjectFlowObjectPropertyTypeOutgoing);


			// нужно всё ссылки с исходящими адаптировать под нужные типы присутствий
			ObjectType dataStorageType = modelType.getObjectType("BPMN_DATA_STORAGE", "key");
			// это абстрактные типы ассоциации
			ObjectTypeInheritance.create(associationObjectType, dataStorageType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(dataStorageType, associationObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(dataStorageType, associationObjectFlowObjectPropertyTypeOutgoing);


			// нужно всё ссылки с исходящими адаптировать под нужные типы присутствий
			ObjectTypeInheritance.create(associationObjectType, activityType);
			// теперь, когда абстракции успокоились, прилинковываем
			linkPropertyType(activityType, associationObjectFlowObjectPropertyTypeIncoming);
			linkPropertyType(activityType, associationObjectFlowObjectPropertyTypeOutgoing);



			// для всех видов связей, созданных по-умолчанию, контролируем привёденность на правильные связи
			fixAssociationConnections(associationType);



			/**********************/
			/* правки старой модели */
			/**********************/

			// переименовываем тип и типы присутствия для хранилища
			dataStorageType.setName("BPMN_DATA_STORAGE_REFERENCE", "key");
			for (PresentationObjectType pot : dataStorageType.getPresentationObjectTypes())
				pot.setName("BPMN_DATA_STORAGE_REFERENCE", "key");

			// полное удаление артефактов
			ObjectType artefactType = modelType.getObjectType("BPMN_ARTEFACT", "key");
			// The whole artefact type is removed, with whatever cascades from it.
			artefactType.deleteCascade();


			// добавляем тип хранилища данных
			ObjectType newDatastorageObjectType = ObjectType.create(modelType);
			newDatastorageObjectType.setName("BPMN_DATA_STORAGE", "key");
			newDatastorageObjectType.setAbbstract(false);
			newDatastorageObjectType.setReadOnly(false);
			newDatastorageObjectType.update();

			// на всех языках
			newDatastorageObjectType.setName("Хранилище данных", "ru");
			newDatastorageObjectType.setName("Data Storage", "en");
			newDatastorageObjectType.setName("数据存储区", "zh-Hans");
			newDatastorageObjectType.setName("Almacén", "es");
			newDatastorageObjectType.setName("Datenspeicher", "de");
			newDatastorageObjectType.setName("Dépôt de données", "fr");


			// добавляем свойство ссылки на хранилище
			PropertyType dataObjectHasPropertyTypeStorage = PropertyType.create("BPMN_DATA_STORAGE", "key", dataStorageType, 0, 1);
			// на всех языках
			dataObjectHasPropertyTypeStorage.setName("Хранилище данных", "ru");
			dataObjectHasPropertyTypeStorage.setName("Data Storage", "en");
			dataObjectHasPropertyTypeStorage.setName("数据存储区", "zh-Hans");
			dataObjectHasPropertyTypeStorage.setName("Almacén", "es");
			dataObjectHasPropertyTypeStorage.setName("Datenspeicher", "de");
			dataObjectHasPropertyTypeStorage.setName("Dépôt de données", "fr");
			// на всех языках проставляем группу
			dataObjectHasPropertyTypeStorage.setGroup("", "ru");
			dataObjectHasPropertyTypeStorage.setGroup("", "en");
			dataObjectHasPropertyTypeStorage.setGroup("", "zh-Hans");
			dataObjectHasPropertyTypeStorage.setGroup("", "es");
			dataObjectHasPropertyTypeStorage.setGroup("", "de");
			dataObjectHasPropertyTypeStorage.setGroup("", "fr");


			// добавялем отношения
			E3Range.create(dataObjectHasPropertyTypeStorage, newDatastorageObjectType);


			// переименовываем тип и типы присутствия для объека данных
			dataObjectType.setName("BPMN_DATA_OBJECT_REFERENCE", "key");
			for (PresentationObjectType pot : dataObjectType.getPresentationObjectTypes())
				pot.setName("BPMN_DATA_OBJECT_REFERENCE", "key");


			// отвязываемся от архефактов
			removeInheritance(dataObjectType, artefactType);

			// делаем объект данных элементом дорожки
			ObjectTypeInheritance.create(swimlaneElementType, dataObjectType);


			// добавляем тип объекта данных
			ObjectType newDataObjectObjectType = ObjectType.create(modelType);
			newDataObjectObjectType.setName("BPMN_DATA_OBJECT", "key");
			newDataObjectObjectType.setAbbstract(false);
			newDataObjectObjectType.setReadOnly(false);

			// на всех языках
			newDataObjectObjectType.setName("Объект данных", "ru");
			newDataObjectObjectType.setName("Data Object", "en");
			newDataObjectObjectType.setName("数据对象", "zh-Hans");
			newDataObjectObjectType.setName("Dato de Entrada", "es");
			newDataObjectObjectType.setName("Datenobjekt", "de");
			newDataObjectObjectType.setName("Objet de données", "fr");


			// добавляем свойство ссылки на объект данных
			PropertyType dataObjectHasPropertyTypeDataObject = PropertyType.create("BPMN_DATA_OBJECT", "key", dataObjectType, 0, 1);
			// на всех языках
			dataObjectHasPropertyTypeDataObject.setName("Объект данных", "ru");
			dataObjectHasPropertyTypeDataObject.setName("Data Object", "en");
			dataObjectHasPropertyTypeDataObject.setName("数据对象", "zh-Hans");
			dataObjectHasPropertyTypeDataObject.setName("Dato de Entrada", "es");
			dataObjectHasPropertyTypeDataObject.setName("Datenobjekt", "de");
			dataObjectHasPropertyTypeDataObject.setName("Objet de données", "fr");
			// на всех языках проставляем группу
			dataObjectHasPropertyTypeDataObject.setGroup("", "ru");
			dataObjectHasPropertyTypeDataObject.setGroup("", "en");
			dataObjectHasPropertyTypeDataObject.setGroup("", "zh-Hans");
			dataObjectHasPropertyTypeDataObject.setGroup("", "es");
			dataObjectHasPropertyTypeDataObject.setGroup("", "de");
			dataObjectHasPropertyTypeDataObject.setGroup("", "fr");


			// добавялем отношения
			E3Range.create(dataObjectHasPropertyTypeDataObject, newDataObjectObjectType);


			// теперь надо на всех объектах из списка данных заменить старую ссылку на новую
			// ищем свойство для списка данных
			PropertyType listDataObjectPropertyType = dataObjectType.getPropertyType("BPMN_LIST_DATA_OBJECT", "key");

			// по всем объектам данных
			for (de.selvira.fentaro.e3.Object object : dataObjectType.getObjects()) {
				// теперь проходи по всему списку данных
				List listDataProperties = object.getE3Properties(listDataObjectPropertyType);
				// если список данных не пустой, то надо обработать
				if (listDataProperties.size() > 0) {
					// создаём новый объект на типе данных
					de.selvira.fentaro.e3.Object newDataObject = de.selvira.fentaro.e3.Object.create(newDataObjectObjectType, object.getModel());
					// переносим всю локализацию на новое
					for (LocalizedText local : object.getLocalized()) {
						// Names and information are copied per locale, so the new object reads the
						// same in every language.
						newDataObject.setInformation(local.getInformation(), local.getLocale());
						newDataObject.setName(local.getName(), local.getLocale());
					}

					// добавляем свойство ссылка на объект данных
					E3Property.create(object, dataObjectHasPropertyTypeDataObject, newDataObject);

					// а теперь все свойство списка данных редиректим на новый объект
					for (ObjectProperty childObject : (List<ObjectProperty>) listDataProperties) {
						// Each list entry moves from the reference to the new data object.
						childObject.setObject(newDataObject);
						childObject.update();
					}
				}
			}


			// перенаправляем свойство списка данных на новый тип
			listDataObjectPropertyType.setObjectType(newDataObjectObjectType);
			listDataObjectPropertyType.update();





			/**********************/
			/* Чистка головняка */
			/**********************/
			// стираем все старые
			ObjectType flowObject = modelType.getObjectType("BPMN_FLOW_OBJECT", "key");
			// Each subtype is detached from the flow object type before that type is deleted.
			removeInheritance(eventType, flowObject);
			removeInheritance(activityType, flowObject);
			removeInheritance(gatewayType, flowObject);
			removeInheritance(choreographyType, flowObject);
			removeInheritance(poolType, flowObject);
			removeInheritance(groupType, flowObject);
			removeInheritance(messageType, flowObject);
			removeInheritance(conversationType, flowObject);
			removeInheritance(dataStorageType, flowObject);


			// удаляем старый тип объекта потока
			flowObject.deleteCascade();

			// старые типы присоединений больше не нужны
			connectingObjectType.deleteCascade();
			// The old connecting end and start types are found by key name and deleted.
			modelType.getObjectType("BPMN_CONNECTING_END_OBJECT", "key").deleteCascade();
			modelType.getObjectType("BPMN_CONNECTING_START_OBJECT", "key").deleteCascade();


			// привязываем аннотацию
			ObjectTypeInheritance.create(annotatableObjectType, eventType);
			ObjectTypeInheritance.create(annotatableObjectType, groupType);
			ObjectTypeInheritance.create(annotatableObjectType, activityType);
			ObjectTypeInheritance.create(annotatableObjectType, gatewayType);
			ObjectTypeInheritance.create(annotatableObjectType, choreographyType);
			ObjectTypeInheritance.create(annotatableObjectType, messageType);
			ObjectTypeInheritance.create(annotatableObjectType, conversationType);
			ObjectTypeInheritance.create(annotatableObjectType, dataObjectType);
			ObjectTypeInheritance.create(annotatableObjectType, dataStorageType);

			// Setting 1.1.0 here lets the next block run in the same call.
			modelType.setVersion("1.1.0", "BPMN");
			modelType.update();
		}


		// Versions are checked one after another, not as alternatives. Each block ends by setting
		// the next version, so a model at 1.0.6 passes through every step up to 1.1.3 in a single
		// call.
		if (modelType.getVersion("BPMN").equals("1.1.0")) {
			ObjectType swimlaneElementType = modelType.getObjectType("BPMN_SWIMLANE_ELEMENT", "key");
			PropertyType swimlanePropertyType = swimlaneElementType.getPropertyType("BPMN_SWIMLANE", "key");

			swimlanePropertyType.setName("Дорожка", "ru");
			swimlanePropertyType.setName("Swimlane", "en");
			swimlanePropertyType.setName("道", "zh-Hans");
			swimlanePropertyType.setName("Compartimento", "es");
			swimlanePropertyType.setName("Schwimmbahn", "de");
			swimlanePropertyType.setName("Corridor", "fr");


			ObjectType groupType = modelType.getObjectType("BPMN_GROUP", "key");

			// A new group property on swimlane elements, with at most one value and the group type
			// as its range.
			PropertyType newPropertyType = PropertyType.create("BPMN_GROUP", "key", swimlaneElementType, 0, 1);
			newPropertyType.setName("Группа", "ru");
			newPropertyType.setName("Group", "en");
			newPropertyType.setName("组", "zh-Hans");
			newPropertyType.setName("Agrupación", "es");
			newPropertyType.setName("Gruppe", "de");
			newPropertyType.setName("Groupe", "fr");


			// на всех языках проставляем группу
			newPropertyType.setGroup("", "ru");
			newPropertyType.setGroup("", "en");
			newPropertyType.setGroup("", "zh-Hans");
			newPropertyType.setGroup("", "es");
			newPropertyType.setGroup("", "de");
			newPropertyType.setGroup("", "fr");


			E3Range e3_range = E3Range.create(newPropertyType, groupType);
			e3_range.setFromCurrentPresentation(true);
			e3_range.update();


			// по всем объектам группы
			for (de.selvira.fentaro.e3.Object object : groupType.getObjects()) {
				// дорожка, в которой лежит группа
				de.selvira.fentaro.e3.Object oldObjectValue = object.getFirstObjectValue("BPMN_SWIMLANE", "key");

				// по всем свойствам, входящим на старый объект из вне
				for (E3Property e3property : new ArrayList<E3Property>(object.getReferencingProperties())) {
					// нам нужно свойство, которое ведёт на дорожку
					if (e3property.getPropertyType() == swimlanePropertyType) {
						// добавляем от дорожки свойство в группу
						E3Property.create(e3property.getObject(), newPropertyType, object);

						if (oldObjectValue != null) {
							e3property.setObjectValue(oldObjectValue);
							e3property.update();
						}
						else
							e3property.deleteCascade();
					}
				}
			}


			// теперь нужно в примени дорожки убрать связь на группу
			for (TypedProperty range : new ArrayList<TypedProperty>(swimlanePropertyType.getRanges()))
				if (range instanceof E3Range && ((E3Range) range).getObjectTypeRange() == groupType)
					range.delete();


			modelType.setVersion("1.1.1", "BPMN");
			modelType.update();
		}



		if (modelType.getVersion("BPMN").equals("1.1.1")) {
			MetaTypeInstaller.addMetaTypes(modelType);

			modelType.setVersion("1.1.2", "BPMN");
			modelType.update();
		}



		if (modelType.getVersion("BPMN").equals("1.1.2")) {
			ObjectType activityType = modelType.getObjectType("BPMN_ACTIVITY", "key");
			PropertyType decompositionActivityPropertyType = activityType.getPropertyType("BPMN_REFINEMENT", "key");

			// Only the French name is changed in this step.
			decompositionActivityPropertyType.setName("Decomposition", "fr");

			modelType.setVersion("1.1.3", "BPMN");
			modelType.update();
		}

		// Puts back the language saved before the migration started.
		DatabaseSession.getInstance().language = savedKey;
	}
}
