/*
 * Places WobbleButton handles around the renderer found under a point of a PresentationCanvas and
 * turns taps and drags on them into edits. showFor hit-tests the point and builds one of two
 * layouts: a grid around a ConnectorRenderer2 selection, or two end handles plus a button row for
 * a ConnectorRenderer. For anything else it hides and opens the editor's dialog. While a handle is
 * dragged, onHandleDragged clamps it and colours a guide line by whether the renderer under it
 * could be linked. On release the listener classes call the relink methods, which change
 * PresentationProperty links inside a DatabaseSession transaction; showFor must run first because
 * every handler reads the state it sets.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;

public final class SelectionOverlay extends Group
{PresentationObjectRenderer renderer;private PresentationCanvas presentationCanvas;PresentationEditor editor;
/**
 * In the ConnectorRenderer2 layout this is the edge button, created only when the renderer has
 * connection types. In the ConnectorRenderer layout it sits on the start point. It stays null
 * otherwise, which onHandleDragged tests before reading its moved flag.
 */
WobbleButton edgeHandle;
/**
 * Sits on the end point in the ConnectorRenderer layout and on the clamped computeModelBounds
 * point for an ExtendedConnectorRenderer; onHandleDragged compares the dragged handle against it
 * to choose the guide line's start.
 */
WobbleButton moveHandle;
/**
 * Together with LINE_WIDTH this puts the connector button row 44 pixels below the lower end of the
 * connector.
 */
public static final int HANDLE_OFFSET = 40;
public static final int LINE_WIDTH = 4;
/**
 * Drawn from the fixed anchor of a drag to the probe point above the dragged handle; it stays
 * hidden until the first drag step.
 */
private Line guideLine=new Line();
/**
 * Transparent, stroke-less rectangle whose position and size are the drag limits that
 * onHandleDragged enforces; it starts as a 1x1 square at the origin.
 */
Rectangle boundsRect;
public SelectionOverlay()
{guideLine=new Line();
guideLine.setStrokeWidth(LINE_WIDTH);
guideLine.setStrokeLineCap(StrokeLineCap.ROUND);
guideLine.setVisible(false);
getChildren().add(guideLine);
// The overlay starts hidden, and every handler returns early while it is hidden, so nothing acts
// before showFor.
setVisible(false);
edgeHandle=null;
moveHandle=null;
boundsRect=new Rectangle(0,0,1,1);
boundsRect.setFill(Color.TRANSPARENT);
boundsRect.setStroke(null);
getChildren().add(boundsRect);
// Pins the overlay to all four edges when its parent is an AnchorPane.
AnchorPane.setLeftAnchor(this,0.0);
AnchorPane.setTopAnchor(this,0.0);
AnchorPane.setRightAnchor(this,0.0);
AnchorPane.setBottomAnchor(this,0.0);
// Any click that reaches the overlay itself hides it; consuming the event keeps the click from
// going further up the scene graph.
setOnMouseClicked(event->onMouseClicked(event));
}
/**
 * Centres a 40-pixel handle on the given parent-space point by subtracting 20 and rounding: centre
 * (100.4, 60) gives layout (80, 40). Adding it to the children means hide's clear removes it
 * again.
 */
private WobbleButton createHandle(MutablePoint center,String resourcePath,boolean highlighted)
{WobbleButton handle;
(handle=new WobbleButton(resourcePath)).setLayoutX(Math.round(center.x-20.0F));
handle.setLayoutY(Math.round(center.y-20.0F));
handle.highlighted=highlighted;
getChildren().add(handle);
return handle;
}
/**
 * Converts a model point to parent space, then limits each coordinate to 20 pixels inside the
 * layout bounds so a handle centred there stays fully visible. With bounds 0..500, x=5 becomes 20
 * and x=495 becomes 480. If the bounds are narrower than 40, the right and bottom limits win
 * because they are applied last.
 */
private MutablePoint clampToBounds(MutablePoint modelPoint)
{MutablePoint point=presentationCanvas.toParentPoint(modelPoint);
FloatRect layoutRect=layoutBoundsRect();
if(point.x<layoutRect.left+20.0F)point=new MutablePoint(layoutRect.left+20.0F,point.y);
if(point.y<layoutRect.top+20.0F)point=new MutablePoint(point.x,layoutRect.top+20.0F);
if(point.x>layoutRect.right-20.0F)point=new MutablePoint(layoutRect.right-20.0F,point.y);
if(point.y>layoutRect.bottom-20.0F)point=new MutablePoint(point.x,layoutRect.bottom-20.0F);
return point;
}
private FloatRect computeSelectionBounds()
{FloatRect selectionBounds=(renderer==null)?new FloatRect(0,0,0,0):presentationCanvas.addObject(renderer.getModelBounds());
FloatRect layoutRect=layoutBoundsRect();
// grow small selections so that the handles around them do not overlap
if(selectionBounds.getWidth()<84.0F)selectionBounds.inset(-(84.0F-selectionBounds.getWidth())/2,0);
if(selectionBounds.getHeight()<84.0F)selectionBounds.inset(0,-(84.0F-selectionBounds.getHeight())/2);
// The selection edges are then pulled 20 pixels inside the layout bounds, as in clampToBounds, so
// corner handles stay on screen; this can make the rectangle narrower than 84 again.
if(selectionBounds.left<layoutRect.left+20.0F)selectionBounds=new FloatRect(layoutRect.left+20.0F,selectionBounds.top,selectionBounds.right,selectionBounds.bottom);
if(selectionBounds.top<layoutRect.top+20.0F)selectionBounds=new FloatRect(selectionBounds.left,layoutRect.top+20.0F,selectionBounds.right,selectionBounds.bottom);
if(selectionBounds.right>layoutRect.right-20.0F)selectionBounds=new FloatRect(selectionBounds.left,selectionBounds.top,layoutRect.right-20.0F,selectionBounds.bottom);
if(selectionBounds.bottom>layoutRect.bottom-20.0F)selectionBounds=new FloatRect(selectionBounds.left,selectionBounds.top,selectionBounds.right,layoutRect.bottom-20.0F);
return selectionBounds;
}
/**
 * Resets both drag handles, hit-tests the point with LayoutKind.HIT_TEST and builds the handle
 * layout that matches the renderer's type.
 */
public final void showFor(PresentationCanvas presentationCanvas,PresentationEditor editor,MutablePoint point)
{setVisible(true);
this.presentationCanvas=presentationCanvas;
this.editor=editor;
edgeHandle=null;
moveHandle=null;
// rendererAt may give null, and null fails both instanceof tests below, so it ends in the final
// branch.
renderer=presentationCanvas.presentation.rendererAt(point,null,LayoutKind.HIT_TEST);
Object selectionBounds=computeSelectionBounds();
// Handles sit on the corners, edge midpoints and centre of the selection bounds. Copy, up, add
// with edge, left, right and down each depend on one renderer flag or test; trash and edit are
// always shown.
if(renderer instanceof ConnectorRenderer2)
{if(((ConnectorRenderer2)renderer).isVisible())
{WobbleButton copyHandle;
(new DragController(false,copyHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).left,((FloatRect)selectionBounds).top),"images/buttons/UIBarButtonCopy.png",false))).tapListener=this::onCopyClicked;
}
if(((ConnectorRenderer2)renderer).isFixed())
{WobbleButton upHandle;
(new DragController(false,upHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).centerX(),((FloatRect)selectionBounds).top),"images/buttons/UIBarButtonUp.png",false))).tapListener=this::onUpClicked;
}
if(renderer.getConnectionTypes().size()>0)
{WobbleButton addHandle;
(new DragController(false,addHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).centerX(),((FloatRect)selectionBounds).centerY()),"images/buttons/UIBarButtonAdd.png",false))).tapListener=this::onAddClicked;
edgeHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).right,((FloatRect)selectionBounds).top),"images/buttons/UIBarButtonEdge.png",false);
(new DragController(true,edgeHandle)).dragListener=new EdgeOwnerListener(this);
edgeHandle.startShake(false);
}
if(((ConnectorRenderer2)renderer).isEditable())
{WobbleButton leftHandle;
(new DragController(false,leftHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).left,((FloatRect)selectionBounds).centerY()),"images/buttons/UIBarButtonLeft.png",false))).tapListener=this::onLeftClicked;
}
if(((ConnectorRenderer2)renderer).isMovable())
{WobbleButton rightHandle;
(new DragController(false,rightHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).right,((FloatRect)selectionBounds).centerY()),"images/buttons/UIBarButtonRight.png",false))).tapListener=this::onRightClicked;
}
WobbleButton trashHandle;
(new DragController(false,trashHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).left,((FloatRect)selectionBounds).bottom),"images/buttons/UIBarButtonTrash.png",false))).tapListener=this::onDeleteClicked;
if(((ConnectorRenderer2)renderer).isLocked())
{WobbleButton downHandle;
(new DragController(true,downHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).centerX(),((FloatRect)selectionBounds).bottom),"images/buttons/UIBarButtonDown.png",false))).tapListener=this::onDownClicked;
}
WobbleButton editHandle;
(new DragController(false,editHandle=createHandle(new MutablePoint(((FloatRect)selectionBounds).right,((FloatRect)selectionBounds).bottom),"images/buttons/UIBarButtonEdit.png",false))).tapListener=this::onEditClicked;
if(renderer instanceof ExtendedConnectorRenderer)
{MutablePoint anchorPoint;
// computeModelBounds gives the point that clampToBounds pulls inside the layout. Releasing this
// handle relinks the input side via onLinkClicked.
moveHandle=createHandle(anchorPoint=clampToBounds(((ExtendedConnectorRenderer)renderer).computeModelBounds()),"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,moveHandle)).dragListener=new MoveHandleListener(this);
moveHandle.startShake(true);
}
return;
}
else
{if(renderer instanceof ConnectorRenderer)
{MutablePoint startPoint=clampToBounds(((ConnectorRenderer)renderer).getStartPoint());
MutablePoint endPoint=clampToBounds(((ConnectorRenderer)renderer).getEndPoint());
// the button row is placed below the lower end of the connector
MutablePoint rowPoint=new MutablePoint(0,Math.max(startPoint.y,endPoint.y)+HANDLE_OFFSET+LINE_WIDTH);
// The row starts under the lower end, or under the start point when both ends share a height. If
// that end is right of the other, the row shifts left by three 44-pixel steps when the flip button
// appears, or by two steps otherwise. Start (300,200), end (100,150), hit-testable: x becomes 168
// and the buttons sit at 168, 212, 256 and 300, ending under the start point.
if(endPoint.y<=startPoint.y)
{rowPoint.x=startPoint.x;
if(startPoint.x<=endPoint.x)rowPoint.x=startPoint.x;
else if(((ConnectorRenderer)renderer).isHitTestable())rowPoint.x=startPoint.x-132.0F;
else rowPoint.x=startPoint.x-88.0F;
}
else
{rowPoint.x=endPoint.x;
if(endPoint.x<=startPoint.x)rowPoint.x=endPoint.x;
else if(((ConnectorRenderer)renderer).isHitTestable())rowPoint.x=endPoint.x-132.0F;
else rowPoint.x=endPoint.x-88.0F;
}
// The start handle relinks the input side via onLinkClicked, and the end handle relinks the output
// side via onUnlinkClicked.
edgeHandle=createHandle(startPoint,"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,edgeHandle)).dragListener=new EdgeHandleListener(this);
edgeHandle.startShake(false);
WobbleButton trashHandle;
(new DragController(false,trashHandle=createHandle(rowPoint,"images/buttons/UIBarButtonTrash.png",false))).tapListener=this::onDeleteClicked;
WobbleButton splitHandle;
// rowPoint can be reused because createHandle reads its coordinates only once, when it sets the
// layout position.
rowPoint.x+=44;
(new DragController(false,splitHandle=createHandle(rowPoint,"images/buttons/UIBarButtonSplit.png",false))).tapListener=this::onSplitClicked;
rowPoint.x+=44;
// The flip button appears under the same condition that chose the 132 offset above, so the row
// still ends under the chosen end.
if(((ConnectorRenderer)renderer).isHitTestable())
{WobbleButton flipHandle;
(new DragController(false,flipHandle=createHandle(rowPoint,"images/buttons/UIBarButtonFlip.png",false))).tapListener=this::onFlipClicked;
rowPoint.x+=44;
}
WobbleButton editHandle;
(new DragController(false,editHandle=createHandle(rowPoint,"images/buttons/UIBarButtonEdit.png",false))).tapListener=this::onEditClicked;
moveHandle=createHandle(endPoint,"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,moveHandle)).dragListener=new MoveTargetListener(this);
moveHandle.startShake(true);
return;
}
else
{hide();
editor.showRendererDialog(null,null,null);
return;
}
}
}
/**
 * Called by every listener after onHandleDragged, so the editor scrolls to the handle's already
 * clamped position in parent space.
 */
void reportHandleBounds(WobbleButton handle)
{editor.scrollToBounds(handle.getBoundsInParent());
}
/**
 * Tap handlers do nothing once the overlay is hidden, so a second activation is ignored. hide()
 * leaves renderer, presentationCanvas and editor set, so each handler can still use them after hiding. The
 * action and presentationCanvas.close() then run with focus returned to the editor.
 */
private void onRightClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
// Only the renderer call runs inside the transaction; close and requestFocus run after
// runInTransaction returns.
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onRemove);
presentationCanvas.close();
editor.requestFocus();
}
private void onLeftClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onAttach);
presentationCanvas.close();
editor.requestFocus();
}
private void onDownClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onSelect);
presentationCanvas.close();
editor.requestFocus();
}
private void onUpClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onDeselect);
presentationCanvas.close();
editor.requestFocus();
}
private void onSplitClicked(WobbleButton button)
{if((!this.isVisible())||!(renderer instanceof ConnectorRenderer))return;
hide();
PresentationObject connectorObject=renderer.presentationObject;
PresentationObject inputObject=((ConnectorRenderer)renderer).getInputObject(connectorObject);
PresentationObject outputObject=((ConnectorRenderer)renderer).getOutputObject(connectorObject);
PresentationObjectRenderer inputRenderer=presentationCanvas.presentation.rendererFor(inputObject);
PresentationObjectRenderer outputRenderer=presentationCanvas.presentation.rendererFor(outputObject);
editor.showRendererDialog(renderer,inputRenderer,outputRenderer);
}
private void onFlipClicked(WobbleButton button)
{if((!this.isVisible())||!(renderer instanceof ConnectorRenderer))return;
hide();
DatabaseSession.getInstance().runInTransaction(()->((ConnectorRenderer)renderer).onReset());
presentationCanvas.close();
editor.requestFocus();
}
private void onDeleteClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
// Removal is handed to the editor with the renderer; no transaction is opened here.
editor.removeRenderedObject(renderer);
}
private void onEditClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
PresentationObject presentationObject=renderer.presentationObject;
computeSelectionBounds();
editor.editObjectProperties(presentationObject);
}
private void onCopyClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
editor.editObject(renderer.presentationObject);
}
/**
 * The target is the renderer under the released edge handle. If there is none, the overlay is only
 * hidden; otherwise the dialog opens with this renderer as source and the hit renderer as target.
 */
void connectToEdge()
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer targetRenderer;
if((targetRenderer=findRendererAt(edgeHandle.getBounds()))==null)return;
editor.showRendererDialog(null,renderer,targetRenderer);
}
private void onAddClicked(WobbleButton button)
{if(!this.isVisible())return;
hide();
// Opens the dialog with this renderer as the source and no target yet.
editor.showRendererDialog(null,renderer,null);
}
// looks up the renderer under the top centre of the handle, shifted up by half a handle
private PresentationObjectRenderer findRendererAt(FloatRect handleBounds)
{if(ShapeUtils.EMPTY_BOUNDS.equals(handleBounds))return null;
FloatRect probeRect=new FloatRect(handleBounds.left,handleBounds.top-20.0F,handleBounds.right,handleBounds.bottom-20.0F);
FloatRect modelRect=presentationCanvas.toLocalRect(probeRect);
MutablePoint probePoint=new MutablePoint(modelRect.centerX(),modelRect.top);
return presentationCanvas.presentation.rendererAt(probePoint,null,LayoutKind.HIT_TEST);
}
/**
 * Linear scan for the first property whose destination belongs to target; returns null when none
 * does. A null target matches a destination whose presentation object is null.
 */
private static PresentationProperty findPropertyBetween(PresentationObject source,PresentationObject target)
{Iterator it=source.getPresentationProperties().iterator();
while(it.hasNext())
{PresentationProperty property;PresentationProperty destination;if((destination=(property=(PresentationProperty)it.next()).getDestination())!=null&&destination.getPresentationObject()==target)return property;
}
return null;
}
/**
 * Checks the input side: false when there is no target or the target already is the current input
 * peer. Otherwise canRelink decides, with the output peer as the other end.
 */
private boolean canConnect(PresentationObjectRenderer connectorRenderer,PresentationObjectRenderer targetRenderer)
{if(targetRenderer==null)return false;
Object connectorObject=connectorRenderer.presentationObject;
Object currentPeer=inputObjectOf(renderer);
Object newPeer=targetRenderer.presentationObject;
Object otherPeer=outputObjectOf(renderer);
if((currentPeer!=newPeer)&&canRelink((PresentationObject)connectorObject,(PresentationObject)currentPeer,(PresentationObject)newPeer,(PresentationObject)otherPeer))return true;
return false;
}
/**
 * The mirror of canConnect for the output side, with the input peer as the other end.
 */
final boolean canConnectReversed(PresentationObjectRenderer connectorRenderer,PresentationObjectRenderer targetRenderer)
{if(targetRenderer==null)return false;
Object connectorObject=connectorRenderer.presentationObject;
Object currentPeer=outputObjectOf(renderer);
Object newPeer=targetRenderer.presentationObject;
Object otherPeer=inputObjectOf(renderer);
if((currentPeer!=newPeer)&&canRelink((PresentationObject)connectorObject,(PresentationObject)currentPeer,(PresentationObject)newPeer,(PresentationObject)otherPeer))return true;
return false;
}
private static PresentationObject outputObjectOf(PresentationObjectRenderer objectRenderer)
{if(objectRenderer instanceof ConnectorRenderer)return((ConnectorRenderer)objectRenderer).getOutputObject(objectRenderer.presentationObject);
return null;
}
private static PresentationObject inputObjectOf(PresentationObjectRenderer objectRenderer)
{if(objectRenderer instanceof ConnectorRenderer)return((ConnectorRenderer)objectRenderer).getInputObject(objectRenderer.presentationObject);
// For an ExtendedConnectorRenderer the input peer comes from createPresentation rather than from
// an existing link.
if(objectRenderer instanceof ExtendedConnectorRenderer)return((ExtendedConnectorRenderer)objectRenderer).createPresentation(objectRenderer.presentationObject);
return null;
}
/**
 * Checks the renderer under the released handle again and changes nothing when the check fails.
 * The relink and presentationCanvas.close() share one transaction.
 */
void onLinkClicked(WobbleButton handle)
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer targetRenderer;
// The peers are recomputed after the check rather than passed on. An invalid target leaves the
// overlay hidden without closing the canvas or moving focus.
if(canConnect(renderer,targetRenderer=findRendererAt(handle.getBounds())))
{PresentationObject connectorObject=renderer.presentationObject;
PresentationObject currentPeer=inputObjectOf(renderer);
PresentationObject newPeer=targetRenderer.presentationObject;
PresentationObject otherPeer=outputObjectOf(renderer);
DatabaseSession.getInstance().runInTransaction(()->{relinkProperties(connectorObject,currentPeer,newPeer,otherPeer);presentationCanvas.close();});
editor.requestFocus();
}
}
void onUnlinkClicked(WobbleButton handle)
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer targetRenderer;
if(canConnectReversed(renderer,targetRenderer=findRendererAt(handle.getBounds())))
{PresentationObject connectorObject=renderer.presentationObject;
PresentationObject currentPeer=outputObjectOf(renderer);
PresentationObject newPeer=targetRenderer.presentationObject;
PresentationObject otherPeer=inputObjectOf(renderer);
DatabaseSession.getInstance().runInTransaction(()->{relinkProperties(connectorObject,currentPeer,newPeer,otherPeer);presentationCanvas.close();});
editor.requestFocus();
}
}
/**
 * Reuses the type of the current link to currentPeer. If there is none, it takes the first type
 * toward newPeer that differs from the type already linking otherPeer, so both sides never get the
 * same type. The old link and its reverse are detached and cascade-deleted before the new pair is
 * created with the first matching reverse type.
 */
private static void relinkProperties(PresentationObject object,PresentationObject currentPeer,PresentationObject newPeer,PresentationObject otherPeer)
{PresentationProperty currentLink;
PresentationPropertyType linkType;
if((currentLink=findPropertyBetween(object,currentPeer))!=null)linkType=currentLink.getPresentationPropertyType();
else
{PresentationProperty otherLink;
List<PresentationPropertyType> linkTypes;
if((linkTypes=findPropertyTypes(object,newPeer,null,(otherLink=findPropertyBetween(object,otherPeer))==null?null:otherLink.getPresentationPropertyType())).size()==0)return;
linkType=linkTypes.get(0);
}
if(currentLink!=null){currentLink.setPresentationObject(null);PresentationProperty reverseLink;if((reverseLink=currentLink.getDestination())!=null)reverseLink.setPresentationObject(null);
currentLink.deleteCascade();
}
List<PresentationPropertyType> reverseTypes;
if((reverseTypes=findPropertyTypes(newPeer,object,linkType,null)).size()==0)return;
PresentationProperty.createPresentationProperties(object,linkType,newPeer,reverseTypes.get(0));
}
/**
 * Makes the same type choice as relinkProperties and then allows the link only while newPeer's
 * property count for the reverse type is below that type's max. With max 1 and one existing
 * property it returns false. Links to currentPeer are not subtracted from that count.
 */
private static boolean canRelink(PresentationObject object,PresentationObject currentPeer,PresentationObject newPeer,PresentationObject otherPeer)
{PresentationProperty currentLink;
PresentationPropertyType linkType;
if((currentLink=findPropertyBetween(object,currentPeer))!=null)linkType=currentLink.getPresentationPropertyType();
else
{PresentationProperty otherLink;
List<PresentationPropertyType> linkTypes;
if((linkTypes=findPropertyTypes(object,newPeer,null,(otherLink=findPropertyBetween(object,otherPeer))==null?null:otherLink.getPresentationPropertyType())).size()==0)return false;
linkType=linkTypes.get(0);
}
List<PresentationPropertyType> reverseTypes;
if((reverseTypes=findPropertyTypes(newPeer,object,linkType,null)).size()==0)return false;
PresentationPropertyType reverseType=reverseTypes.get(0);
int size=newPeer.getObject().getProperties(reverseType.getPropertyType()).size();
if(reverseType.getPropertyType().getMax()>size)return true;
return false;
}
/**
 * For each property type of the object's type, every non-null range type is tested. It must equal
 * requiredType's property type when one is given, and the peer's object type must have it along
 * with at least one presentation property type for it. Each match adds all of the object's
 * presentation property types for that property type except excludedType. Several matching ranges
 * add the same types again; callers only use the first entry.
 */
private static List<PresentationPropertyType> findPropertyTypes(PresentationObject object,PresentationObject peer,PresentationPropertyType requiredType,PresentationPropertyType excludedType)
{ArrayList result=new ArrayList();
Iterator it=object.getObject().getObjectType().getAllPropertyTypes().iterator();
while(it.hasNext())
{PropertyType propertyType=(PropertyType)it.next();
Iterator rangeIt=propertyType.getE3Ranges().iterator();
while(rangeIt.hasNext())
{PropertyType rangeType;
List<PresentationPropertyType> peerTypes;
if((rangeType=((E3Range)rangeIt.next()).getPropertyTypeRange())!=null&&(requiredType==null||rangeType==requiredType.getPropertyType())&&peer.getPresentationObjectType().getObjectType().hasPropertyType(rangeType)&&(peerTypes=peer.getPresentationObjectType().getPresentationPropertyTypes(rangeType))!=null&&peerTypes.size()!=0)result.addAll(object.getPresentationObjectType().getPresentationPropertyTypes(propertyType).stream().filter(type->{if(type!=excludedType)return true;return false;}).collect(Collectors.toList()));
}
}
return result;
}
/**
 * Stops every handle shaking and hides all of them except shownHandle; onHandleDragged runs the
 * same loop inline.
 */
private void hideOtherHandles(Node shownHandle)
{Iterator it=getChildren().iterator();
Node child;
while(it.hasNext())if((child=(Node)it.next())==shownHandle)((WobbleButton)child).stopShake();
else if((child)instanceof WobbleButton){((WobbleButton)child).stopShake();child.setVisible(false);
}
}
public final void onHandleDragged(WobbleButton handle)
{if(handle.getLayoutX()<boundsRect.getX()+15.0)handle.setLayoutX(boundsRect.getX()+15.0);
if(handle.getLayoutY()<boundsRect.getY()+30.0)handle.setLayoutY(boundsRect.getY()+30.0);
if(handle.getLayoutX()+handle.getWidth()>boundsRect.getX()+boundsRect.getWidth()+15.0)handle.setLayoutX(boundsRect.getX()+boundsRect.getWidth()+15.0-handle.getWidth());
if(handle.getLayoutY()+handle.getHeight()>boundsRect.getY()+boundsRect.getHeight()+15.0)handle.setLayoutY(boundsRect.getY()+boundsRect.getHeight()+15.0-handle.getHeight());
FloatRect handleBounds=handle.getBounds();
Object draggedHandle=handle;
Iterator it=getChildren().iterator();
Node child;
while(it.hasNext())if((child=(Node)it.next())==draggedHandle)((WobbleButton)child).stopShake();
else if((child)instanceof WobbleButton){((WobbleButton)child).stopShake();child.setVisible(false);
}
guideLine.setVisible(true);
PresentationObjectRenderer targetRenderer;
boolean hasTarget=(targetRenderer=findRendererAt(handleBounds))!=null;
boolean isConnector=renderer instanceof ConnectorRenderer;
boolean isExtendedConnector=renderer instanceof ExtendedConnectorRenderer;
boolean accepted=false;
// No target means rejected. A renderer that is neither connector type needs connection types to
// the target, and an ExtendedConnectorRenderer checks the input side. A ConnectorRenderer checks
// the output side unless edgeHandle exists and has its moved flag set, in which case it checks the
// input side.
if(hasTarget)if(!isConnector)if(isExtendedConnector)accepted=canConnect(renderer,targetRenderer);
else accepted=renderer.getConnectionTypesTo(targetRenderer).size()>0;
else if((edgeHandle==null)||(!edgeHandle.moved))accepted=canConnectReversed(renderer,targetRenderer);
else accepted=canConnect(renderer,targetRenderer);
// The line normally starts at the selection centre. For a connector it starts at the end that is
// not being dragged, so it shows the link that release would make.
FloatRect selectionBounds=computeSelectionBounds();
MutablePoint lineStart=new MutablePoint(selectionBounds.centerX(),selectionBounds.centerY());
if(edgeHandle==handle)if(renderer instanceof ConnectorRenderer)lineStart=presentationCanvas.toParentPoint(((ConnectorRenderer)renderer).getEndPoint());
else if(renderer instanceof ExtendedConnectorRenderer)lineStart=presentationCanvas.toParentPoint(((ExtendedConnectorRenderer)renderer).computeModelBounds());
if((moveHandle==handle)&&(renderer instanceof ConnectorRenderer))lineStart=presentationCanvas.toParentPoint(((ConnectorRenderer)renderer).getStartPoint());
guideLine.setStartX(lineStart.x);
guideLine.setStartY(lineStart.y);
guideLine.setEndX(handleBounds.centerX());
guideLine.setEndY(handleBounds.top-20.0F);
// Green when release would be accepted, red otherwise, both at 40% opacity.
if(accepted)guideLine.setStroke(new Color(0,1,0,0.4));else guideLine.setStroke(new Color(1,0,0,0.4));
}
public final void hide()
{if(!this.isVisible())return;
if(edgeHandle!=null)edgeHandle.stopShake();
if(moveHandle!=null)moveHandle.stopShake();
// Removes every child, the guide line and boundsRect included, then detaches the overlay from a
// Pane or Group parent.
getChildren().clear();
setVisible(false);
javafx.scene.Parent parentNode;
if((parentNode=getParent())instanceof Pane)((Pane)parentNode).getChildren().removeAll(new Node[]{this});
else if((Object)parentNode instanceof Group)((Group)(Object)parentNode).getChildren().removeAll(new Node[]{this});
}
public final void onMouseClicked(MouseEvent event)
{hide();
event.consume();
}
private void updateBounds(javafx.geometry.Bounds bounds)
{boundsRect.setX(Math.ceil(bounds.getMinX()));
boundsRect.setY(Math.ceil(bounds.getMinY()));
boundsRect.setWidth(Math.floor(bounds.getWidth()));
boundsRect.setHeight(Math.floor(bounds.getHeight()));
}
private FloatRect layoutBoundsRect()
{javafx.geometry.Bounds bounds;
bounds=getLayoutBounds();
// Converts the overlay's layout bounds into left, top, right and bottom floats for both clamping
// methods.
return new FloatRect((float)bounds.getMinX(),(float)bounds.getMinY(),(float)bounds.getMaxX(),(float)bounds.getMaxY());
}
private void setRectSize(double width,double height)
{boundsRect.setX(Math.ceil(0));
boundsRect.setY(Math.ceil(0));
boundsRect.setWidth(Math.floor(width));
boundsRect.setHeight(Math.floor(height));
}
}
