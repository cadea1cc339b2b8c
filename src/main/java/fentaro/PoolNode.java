package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;

/** 
 * Model node representing a pool.
 * 
 * A pool and its swimlanes are arranged according to the layout orientation of the presentation.
 */
public class PoolNode extends VsmContainerBase {
	
	/**
	 * Constructor. Parameters are delegated to super-type.
	 * @param node The corresponding Node in yFiles
	 * @param presentationObject The presentation objects of the model element.
	 */
	public PoolNode(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}

	@Override
	public void getSelectionBounds(FloatRect rect) {
		applyBounds(rect);
		
		// restrict the selection area to the header band of the pool
		if(rect.getHeight() > 50.0f && vertical){
			rect.setBounds(rect.left, rect.top, rect.left + 50.0f, rect.bottom);
			rect.inset(-10.0f, -10.0f);
		} else if(rect.getWidth() > 50.0f && !vertical){
			rect.setBounds(rect.left, rect.top, rect.right, rect.top + 50.0f);
			rect.inset(-10.0f, -10.0f);
		} else {
			rect.inset(-10.0f, -10.0f);
		}
	}

	@Override
	public List<PresentationObject> getSiblingObjects() {
		List<PresentationObject> siblings = new ArrayList<>();
	
		// Siblings are the pools and swimlanes of this presentation that resolve to the same pool,
		// including this object itself.
		PresentationObject pool = PoolRenderer.findPool(this.presentationObject);
		
		PresentationObject o;
		for(PresentationObject iter : presentationObject.getPresentation().getPresentationObjects()){
			o = iter;
			if((PoolRenderer.isPool(o) || SwimlaneRenderer.isSwimlane(o)) 
					&& PoolRenderer.findPool(o) == pool){
				siblings.add(o);
			}
		}
		
		return siblings;
	}
	
	/**
	 * Adapts the pool relationship of the model element to the new parent.
	 */
	@Override
	public void handleNodeEvent(VsmContainerBase vsm) {
		PresentationObject parent = vsm == null ? null : vsm.presentationObject;
		
		// When dropped on a swimlane, the parent becomes that swimlane's pool. If it has none, the
		// relationship is left as is and only reordering happens.
		if(vsm instanceof SwimlaneRenderer){
			// try to determine parent object
			parent = PoolRenderer.findPool(parent);
			
			if(parent == null){
				computeModelBounds();
				
				// done
				return;
			}
		}
		
		// adapt relationship based on the underlying data model
		PropertyType propertyType = presentationObject.getObject().getObjectType().getPropertyType("BPMN_POOL", "key");
		// has existing relationship?
		Object[] list = new ArrayList<>(presentationObject.getObject().getE3Properties(propertyType)).toArray();
		for(Object temp1 : list){
			E3Property temp = (E3Property) temp1;
			
			if(parent == null){
				temp.deleteCascade();
				
				computeModelBounds();
				
				return;
			} else if("BPMN_POOL".equals(parent.getObject().getObjectType().getName("key"))){
				temp.setObjectValue(parent.getObject());
				
				computeModelBounds();
				return;
			}

			// A parent that is not a pool keeps the existing link.
			computeModelBounds();
			return;
		}
		
		if(parent != null && "BPMN_POOL".equals(parent.getObject().getObjectType().getName("key"))){
			E3Property.create(presentationObject.getObject(), propertyType, parent.getObject());
		}
		
		computeModelBounds();
	}

	/**
	 * Pools and swimlanes are re-sorted together along the presentation's layout orientation.
	 * Every exit of handleNodeEvent runs this.
	 */
	private void computeModelBounds() {
		List<PresentationObject> pObjects = new ArrayList<>(presentationObject.getPresentation().getPresentationObjects("BPMN_POOL", "key"));
		pObjects.addAll(presentationObject.getPresentation().getPresentationObjects("BPMN_SWIMLANE", "key"));
		
		sortByPosition(pObjects, presentationObject.getPresentation().getLayoutOrientation());
	}
}
