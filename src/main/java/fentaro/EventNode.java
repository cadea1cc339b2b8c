/*
 * Models a BPMN event node, drawn as a circle with a marker icon chosen by event type. initialize
 * must run before drawing. It reads the trigger type, event type and interrupted flag from the
 * presentation object and classifies the event by its incoming and outgoing sequence flows. It
 * then picks the marker and colors and publishes node type values for layout. draw, getLabelLayout
 * and getDecoratorLayout read these cached fields rather than the model, while the static
 * predicates classify any presentation object without an instance.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Model node representing event node (start, end, intermediate).
 * <p>
 * An event can also be attached to an activity.
 */
public class EventNode extends SwimlaneNode {

	/**
	 * True only when the trigger type key is BPMN_EVENT_TRIGGER_TYPE_THROWING; together with
	 * endEvent it selects the altered decorator in getDecoratorLayout.
	 */
	private boolean throwing;
	private boolean interrupted;
	private String eventType;
	private boolean endEvent;
	
	private boolean attachedEvent;
	
	/**
	 * Read only by getLabelLayout to decide whether the label gets a gradient.
	 */
	private boolean onActivity, processLevel;

	
	/**
	 * Stays null when the event type matches none of the known keys, and draw then paints no
	 * marker.
	 */
	private IconPainter marker;
	
	private static FloatRect scratchBounds = new FloatRect();
	
	/**
	 * Constructor.
	 * @param node The corresponding Node in yFiles
	 * @param presentationObject The presentation objects of the model element.
	 */
	public EventNode(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}

	/**
	 * Sets up the instance.
	 */
	@Override
	public void initialize() {
		super.initialize();
		
		// Without a presentation object every flag stays false and eventType stays null, so the
		// node gets the green colors and the BPMN node type value 7.
		if(presentationObject != null){
			throwing = "BPMN_EVENT_TRIGGER_TYPE_THROWING".equals(presentationObject.getObject().getFirstObjectValueName("BPMN_EVENT_TRIGGER_TYPE", "key"));
			interrupted = isInterrupted(presentationObject);
			eventType = presentationObject.getObject().getFirstObjectValueName("BPMN_EVENT_TYPE", "key");
			endEvent = isEndEvent(presentationObject);
			attachedEvent = isAttachedEvent(presentationObject);
			
			onActivity = hasActivity(presentationObject);
			processLevel = isProcessLevel(presentationObject);
			
			// CANCEL and PARALLEL_MULTIPLE share FilledCrossIcon; draw rotates it by 45 only for
			// CANCEL.
			if("BPMN_EVENT_TYPE_CANCEL".equals(this.eventType)){
				this.marker = FilledCrossIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_COMPENSATION".equals(this.eventType)){
				this.marker = DoubleTriangleIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_CONDITION".equals(this.eventType)){
				this.marker = DocumentIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_ERROR".equals(this.eventType)){
				this.marker = FlashIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_ESCALATION".equals(this.eventType)){
				this.marker = ArrowDown.getInstance();
			} else if("BPMN_EVENT_TYPE_LINK".equals(this.eventType)){
				this.marker = ArrowRightShapeFactory.getInstance();
			} else if("BPMN_EVENT_TYPE_MESSAGE".equals(this.eventType)){
				this.marker = LetterIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_MULTIPLE".equals(this.eventType)){
				this.marker = PentagonShape.getInstance();
			} else if("BPMN_EVENT_TYPE_PARALLEL_MULTIPLE".equals(this.eventType)){
				this.marker = FilledCrossIcon.getInstance();
			} else if("BPMN_EVENT_TYPE_SIGNAL".equals(this.eventType)){
				this.marker = ArrowUp.getInstance();
			} else if("BPMN_EVENT_TYPE_TERMINATE".equals(this.eventType)){
				this.marker = CircleShapeFactory.getInstance();
			} else if("BPMN_EVENT_TYPE_TIMER".equals(this.eventType)){
				this.marker = GearShapeFactory.getInstance();
			}
		}
		
		// The end-event colors take precedence over the attached-event colors, but a LINK event
		// always gets the yellow colors, even when it is an end event.
		if(endEvent && !"BPMN_EVENT_TYPE_LINK".equals(eventType)){
			//red colors
			setFillColor(ColorConverter.rgbFromSquared(253, 190, 180));
			setStrokeColor(ColorConverter.rgbFromSquared(192, 72, 7));
			setStrokeWidth(4);
			
		} else if(attachedEvent || "BPMN_EVENT_TYPE_LINK".equals(eventType)){
			//yellow colors
			setFillColor(ColorConverter.rgbFromSquared(253, 247, 169));
			setStrokeColor(ColorConverter.rgbFromSquared(156, 149, 52));
			
		} else {
			//green colors
			setFillColor(ColorConverter.rgbFromSquared(230, 238, 215));
			setStrokeColor(ColorConverter.rgbFromSquared(134, 149, 105));
		}
		
		label.setTextWithinWidth(getLabelText(), 75);
		
		applyIntValue(1, BpmnConstants.NODE_TYPE_KEY);
		// An event with an incoming flow, no outgoing flow and an activity value is both end and
		// attached; it gets 9 because endEvent is checked first.
		if(endEvent){
			applyNamedValue(9, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		} else if(attachedEvent){
			applyNamedValue(1, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		} else {
			applyNamedValue(7, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");		
		}
		
		updateConnection(99, -2.0);
		setSize(new Size2(30.000002f, 30.000002f));
    }

	@Override
	public void getSelectionBounds(FloatRect rect) {
		applyBounds(rect);
		fillBounds(scratchBounds);
		// Grows the node bounds by 10 on every side, so a 30x30 event selects within 50x50.
		rect.inset(-10.0f, -10.0f);
	}
	
	@Override
	public VectorPath createShape() {
		return ShapeFactory.circle(getNodeBounds());
	}
	
	public static boolean isEndEvent(PresentationObject bpmnUI){
		//End-event has no outgoing flow-connection and does have a incoming flow connection
		if(relinkProperty(bpmnUI) && !hasOutgoingFlow(bpmnUI)){
			return true;
		}
		return false;
	}

	public static boolean isStartEvent(PresentationObject bpmnUI){
		// Start event has no incoming flow connection and a outgoing flow connection
		if(!relinkProperty(bpmnUI) && hasOutgoingFlow(bpmnUI)){
			return true;
		}
		return false;
	}

	/**
	 * Returns true as soon as one incoming connection has type key BPMN_SEQUENCE_FLOW; other
	 * connection types are ignored, and an empty list gives false.
	 */
	private static boolean relinkProperty(PresentationObject bpmnUI) {
		for(PresentationObject target : bpmnUI.getConnections("BPMN_SEQUENCE_FLOW_OBJECT__INCOMING", "key")){
			if("BPMN_SEQUENCE_FLOW".equals(target.getPresentationObjectType().getName("key"))){
				return true;
			}		
		}
		return false;
	}

	/**
	 * Counterpart for outgoing connections, with the same filtering on BPMN_SEQUENCE_FLOW.
	 */
	private static boolean hasOutgoingFlow(PresentationObject bpmnUI) {
		for(PresentationObject link : bpmnUI.getConnections("BPMN_SEQUENCE_FLOW_OBJECT__OUTGOING", "key")){
			if("BPMN_SEQUENCE_FLOW".equals(link.getPresentationObjectType().getName("key"))){
				return true;
			}		
		}
		return false;
	}

	public static boolean hasActivity(PresentationObject bpmnUI) {
		de.selvira.fentaro.e3.Object bpmnDI = bpmnUI.getObject();
		if(bpmnDI.getFirstObjectValue("BPMN_ACTIVITY", "key") != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Only start events can be process level, and only when their presentation's type key is
	 * BPMN_PROCESS.
	 */
	private static boolean isProcessLevel(PresentationObject bpmnUI) {
		if(isStartEvent(bpmnUI)){
			return bpmnUI.getPresentation().getPresentationType().getName("key").equals("BPMN_PROCESS");
		}
		return false;
	}

	public static boolean isInterrupted(PresentationObject bpmnUI) {
		de.selvira.fentaro.e3.Object bpmnDI = bpmnUI.getObject();
		return bpmnDI.isProperty("BPMN_EVENT_DETAILS_INTERRUPTED", true, "key");
	}
	
	/**
	 * An event counts as attached when it has an activity value, or when it has both incoming and
	 * outgoing sequence flows; so an intermediate event inside a flow is attached too.
	 */
	public static boolean isAttachedEvent(PresentationObject bpmnUI){
		if(hasActivity(bpmnUI)){
			return true;
		} else if(relinkProperty(bpmnUI) && hasOutgoingFlow(bpmnUI)){
			return true;
		}
		return false;
	}
	
	@Override
	public Brush getLabelLayout() {
		Brush lw = super.getLabelLayout();
		if(presentationObject == null){
			return lw;
		}
		// Non-interrupted events that sit on an activity or are process-level starts get the
		// gradient; interrupted ones keep the base layout.
		if((onActivity && !interrupted) || (processLevel && !interrupted)){
			lw.setGradient2(4, 4, 0);
		}
		return lw;
	}

	private IconPainter getLabel(){
		if("BPMN_EVENT_TYPE_CANCEL".equals(this.eventType)){
			return FilledCrossIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_COMPENSATION".equals(this.eventType)){
			return DoubleTriangleIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_CONDITION".equals(this.eventType)){
			return DocumentIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_ERROR".equals(this.eventType)){
			return FlashIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_ESCALATION".equals(this.eventType)){
			return ArrowDown.getInstance();
		} else if("BPMN_EVENT_TYPE_LINK".equals(this.eventType)){
			return ArrowRightShapeFactory.getInstance();
		} else if("BPMN_EVENT_TYPE_MESSAGE".equals(this.eventType)){
			return LetterIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_MULTIPLE".equals(this.eventType)){
			return PentagonShape.getInstance();
		} else if("BPMN_EVENT_TYPE_PARALLEL_MULTIPLE".equals(this.eventType)){
			return FilledCrossIcon.getInstance();
		} else if("BPMN_EVENT_TYPE_SIGNAL".equals(this.eventType)){
			return ArrowUp.getInstance();
		} else if("BPMN_EVENT_TYPE_TERMINATE".equals(this.eventType)){
			return CircleShapeFactory.getInstance();
		} else if("BPMN_EVENT_TYPE_TIMER".equals(this.eventType)){
			return GearShapeFactory.getInstance();
		}
		return null;
	}

	/**
	 * For most types the decorator changes only when the event throws or ends. TERMINATE always
	 * changes, and MESSAGE additionally sets the index to fillColor. CONDITION, TIMER,
	 * PARALLEL_MULTIPLE and unknown types keep the base layout.
	 */
	@Override
	protected Brush getDecoratorLayout() {
		Brush lw = super.getDecoratorLayout();
		if("BPMN_EVENT_TYPE_CANCEL".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_COMPENSATION".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_ERROR".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_ESCALATION".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_LINK".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_MESSAGE".equals(this.eventType)){
			if(throwing || endEvent){
				lw.setIndex(fillColor);
				lw.setRotation(lineColor);
			}
		} else if("BPMN_EVENT_TYPE_MULTIPLE".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_SIGNAL".equals(this.eventType)){
			if(throwing || endEvent)
				lw.setRotation(lineColor);
		} else if("BPMN_EVENT_TYPE_TERMINATE".equals(this.eventType)){
			lw.setRotation(lineColor);
		}
		return lw;
	}
	
	@Override
	public void draw(PaintAdapter paint, boolean selected){
		super.draw(paint, selected);
		FloatRect bounds = getNodeBounds();
		MutablePoint origin = new MutablePoint(bounds.centerX(), bounds.centerY());
		// Attached and link events get an extra circle at 90% of the node, centred on it; for
		// 30x30 bounds it is 27x27 with its corner 13.5 left of and above the centre.
		if(attachedEvent || "BPMN_EVENT_TYPE_LINK".equals(eventType)){
			Size2 size = new Size2(bounds.getWidth() * 0.9f, bounds.getHeight() * 0.9f);
			CircleShapeFactory.getInstance().drawIcon(paint, new MutablePoint(origin.x - (size.width / 2.0f), 
					origin.y - (size.height / 2.0f)), size, false, new Matrix(), getFillBrush());
		}
		// The marker takes 70% of the node; for 30x30 bounds it is 21x21 with its corner 10.5 left
		// of and above the centre.
		Size2 size = new Size2(bounds.getWidth() * 0.7f, bounds.getHeight() * 0.7f);
		MutablePoint pos = new MutablePoint(origin.x - (size.width / 2.0f), origin.y - (size.height / 2.0f));
		Matrix m = new Matrix();
		if("BPMN_EVENT_TYPE_CANCEL".equals(this.eventType)){
			m = ShapeUtils.rotationAbout(size, 45);
		} else if("BPMN_EVENT_TYPE_COMPENSATION".equals(this.eventType)){
			// Compensation shifts the marker left by 0.6 of its width (12.6 instead of 10.5);
			// escalation and signal shift it up by 0.6 and 0.55 of its height instead.
			pos = new MutablePoint(origin.x - (size.width * 0.6f), origin.y - (size.height / 2.0f));
		} else if("BPMN_EVENT_TYPE_ESCALATION".equals(this.eventType)){
			pos = new MutablePoint(origin.x - (size.width / 2.0f), origin.y - (size.height * 0.6f));
		} else if("BPMN_EVENT_TYPE_SIGNAL".equals(this.eventType)){
			pos= new MutablePoint(origin.x - (size.width / 2.0f), origin.y - (size.height * 0.55f));
		}
		
		if(marker != null){
			marker.drawIcon(paint, pos, size, true, m, getFillBrush());
		}
		
	}

	/**
	 * Unlike the other predicates, this one needs no flow or object values, only the presentation
	 * object type key BPMN_EVENT.
	 */
	public static boolean isEventNode(PresentationObject bpmnUI) {
		return "BPMN_EVENT".equals(bpmnUI.getPresentationObjectType().getName("key"));
	}
	
	@Override
	public int getNodeType() {
		return 7;
	}
	
}
