package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Model node representing a group.
 * <p>
 * Membership of other model elements is derived from their BPMN_GROUP object values.
 */
public class GroupNode extends ChildListNode {

	/**
	 * Standard constructor. Parameters delegated to super-type.
	 * @param node The corresponding Node in yFiles
	 * @param presentationObject The presentation objects of the model element.
	 */
	public GroupNode(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}
	
	@Override
	public List<ConnectorRenderer2> listChildren(Layouter2 controller) {
		// Only members whose renderer is a ConnectorRenderer2 are returned; other members are
		// dropped.
		List<ConnectorRenderer2> nr = new ArrayList<ConnectorRenderer2>();
		List<PresentationObject> children = getGroupedObjects(presentationObject);
		PresentationObjectRenderer spor;
		for(PresentationObject pobj : children){
			spor = controller.getRenderer(pobj);
			if(spor instanceof ConnectorRenderer2){
				nr.add((ConnectorRenderer2) spor);
			}
		}
		return nr;
	}

	/**
	 * Sets up the instance.
	 */
	@Override
	public void initialize() {
		super.initialize();
		applyNamedValue(13, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		
		// Sets the padding the layouter keeps between the group border and its members.
		applyValue(new Insets2(30, 20, 20, 20), GroupingKeys.GROUP_NODE_INSETS_KEY);
		
		setFillColor(0);
		setStrokeColor(ColorConverter.rgbFromSquared(229, 51, 51));
		
		// The label is replaced with a fresh TextBox2, so label settings made by super.initialize
		// do not carry over.
		label = new TextBox2();
		label.setTextColor(ColorConverter.contrastColor(Integer.valueOf(fillColor)).intValue());
		label.setHorizontalAlignment(HorizontalAlignment.LEFT);
		label.setVerticalPlacement(VerticalPlacement.BELOW);
		label.setText(getLabelText());
		// The label bounds are taken before setSize below, so they reflect the node bounds before
		// the 100x50 size is applied.
		label.setBounds(getNodeBounds());
		
		setSize(new Size2(100, 50));
	}

	@Override
	public VectorPath createShape() {
		return ShapeFactory.roundedRect(getNodeBounds(), 5);
	}
	
	@Override
	public Brush getLabelLayout() {
		Brush lw = super.getLabelLayout();
		lw.setGradient2(4, 2, 0);
		return lw;
	}

	@Override
	public int getNodeType() {
		return 3;
	}
	
	/**
	 * Checks if the presentationObject of the model element is a Group.
	 */
	public static boolean isGroup(PresentationObject pobject){
		return "BPMN_GROUP".equals(pobject.getPresentationObjectType().getName("key"));
	}
	
	/**
	 * Finds the group presentation object, within the same presentation, that the object is a member of.
	 * @param object Object which is inside a group
	 * @return the group's presentation object, or null
	 */
	public static PresentationObject findGroupPresentation(PresentationObject object) {
		if(object == null || object.getObject() == null) return null;
		List<ObjectProperty> objProps = object.getObject().getProperties();
		for(ObjectProperty objProp : objProps){
			// Only E3Property values are checked. The first BPMN_GROUP value with a presentation
			// object in the same presentation wins, so an object in several groups reports only
			// the first one.
			if(objProp instanceof E3Property){
				de.selvira.fentaro.e3.Object value = ((E3Property) objProp).getObjectValue();
				if(value != null && value.getObjectType().getName("key").equals("BPMN_GROUP")){
					for(PresentationObject checkGroup : value.getPresentationObjects()){
						// Presentations are compared by identity, so group shapes in other
						// presentations are ignored.
						if(object.getPresentation() == checkGroup.getPresentation()){
							return checkGroup;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds all model elements that are member of the group.
	 * @param object The group's presentation object
	 * @return the member objects; empty if object is null
	 */
	private static List<PresentationObject> getGroupedObjects(PresentationObject object) {
		List<PresentationObject> spos = new ArrayList<>();
		if(object == null) return spos;
		
		PresentationObject po;
		// This calls findGroupPresentation for every object in the presentation. Membership is
		// compared by identity with the given group object.
		for(PresentationObject iter : object.getPresentation().getPresentationObjects()){
			po = iter;
			if(findGroupPresentation(po) == object){
				spos.add(po);
			}
		}
		return spos;
	}
	
	/**
	 * Finds the swimlane of the group, or else of the first of its members that has one.
	 * @param pobject The group's presentation object
	 * @return the swimlane, or null
	 */
	public static PresentationObject findContainer(PresentationObject pobject) {
		// search in swimlanes
		PresentationObject result = SwimlaneRenderer.findSwimlane(pobject);
		// The group's own swimlane takes precedence; otherwise the first member with one, in
		// presentation order, decides.
		if (result != null) {
			return result;
		}

		// search in swimlanes grouped with pobject
		List<PresentationObject> children = getGroupedObjects(pobject);
		for (PresentationObject child : children) {
			result = SwimlaneRenderer.findSwimlane(child);
			if (result != null) {
				return result;
			}
		}
		
		return null;
	}

	@Override
	public void handleNodeEvent(VsmContainerBase vsm) {
		// adapt relationship
		PresentationObject parent = vsm == null ? null : vsm.presentationObject;
		
		// adapt relationship based on the underlying data model
		PropertyType propertyType = presentationObject.getObject().getObjectType().getPropertyType("BPMN_SWIMLANE", "key");
		// has existing relationship?
		Object[] list = new ArrayList<>(presentationObject.getObject().getE3Properties(propertyType)).toArray();
		// Every path through the loop body returns, so only the first existing swimlane property
		// is acted on.
		for (Object p1 : list) {
			E3Property property = (E3Property) p1;

			// Detaching removes the swimlane link from the group and from every member.
			if (parent == null) {
				property.deleteCascade();
				
				List<PresentationObject> children = getGroupedObjects(this.presentationObject);
				for (PresentationObject child : children) {
					propertyType = child.getObject().getObjectType().getPropertyType("BPMN_SWIMLANE", "key");
					// The members' properties are copied before deleting them, for the same reason
					// as above.
					for (ObjectProperty prop : new ArrayList<ObjectProperty>(child.getObject().getProperties(propertyType))) {
						prop.deleteCascade();
					}
				}

				// nothing left to be done
				return;
			} else if ("BPMN_SWIMLANE".equals(parent.getObject().getObjectType().getName("key"))) {
				// Only a swimlane parent is accepted; any other parent leaves the existing
				// relationship unchanged.
				property.setObjectValue(parent.getObject());
				
				List<PresentationObject> children = getGroupedObjects(this.presentationObject);
				for (PresentationObject child : children) {
					propertyType = child.getObject().getObjectType().getPropertyType("BPMN_SWIMLANE", "key");
					for (E3Property temp : child.getObject().getE3Properties(propertyType)) {
						temp.setObjectValue(parent.getObject());
					}
				}
			}

			// nothing left to be done
			return;
		}

		// With no existing link, the group and each member get a new swimlane link. A parent that
		// is not a swimlane creates nothing.
		if (parent != null && "BPMN_SWIMLANE".equals(parent.getObject().getObjectType().getName("key"))) {
			E3Property.create(presentationObject.getObject(), propertyType, parent.getObject());
			
			List<PresentationObject> children = getGroupedObjects(this.presentationObject);
			for (PresentationObject child : children) {
				propertyType = child.getObject().getObjectType().getPropertyType("BPMN_SWIMLANE", "key");
				E3Property.create(child.getObject(), propertyType, parent.getObject());
			}
		}
	}
}
