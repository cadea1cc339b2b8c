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

/**
 * Overlay that shows tap and drag handles around the renderer hit at a point. hide() clears the
 * handles and removes the overlay from its parent, so it is shown again only through showFor.
 */
public final class SelectionOverlay extends Group
{PresentationObjectRenderer renderer;private PresentationCanvas model;PresentationEditor canvas;
WobbleButton edgeHandle;
WobbleButton moveHandle;
public static final int HANDLE_OFFSET = 40;
public static final int LINE_WIDTH = 4;
private Line guideLine=new Line();
Rectangle boundsRect;
public SelectionOverlay()
{guideLine=new Line();
guideLine.setStrokeWidth(LINE_WIDTH);
guideLine.setStrokeLineCap(StrokeLineCap.ROUND);
guideLine.setVisible(false);
getChildren().add(guideLine);
setVisible(false);
edgeHandle=null;
moveHandle=null;
boundsRect=new Rectangle(0,0,1,1);
boundsRect.setFill(Color.TRANSPARENT);
boundsRect.setStroke(null);
getChildren().add(boundsRect);
// All four anchors at zero stretch the overlay over an AnchorPane parent.
AnchorPane.setLeftAnchor(this,0.0);
AnchorPane.setTopAnchor(this,0.0);
AnchorPane.setRightAnchor(this,0.0);
AnchorPane.setBottomAnchor(this,0.0);
// A click that reaches the overlay itself, rather than a handle, dismisses it.
setOnMouseClicked(event->onMouseClicked(event));
}
/**
 * The point is the handle centre. The button is shifted 20 px left and up (half of HANDLE_OFFSET)
 * and rounded to whole pixels, e.g. (100.4, 50) gives layout (80, 30).
 */
private WobbleButton createHandle(MutablePoint paramPointMut,String paramString,boolean paramBoolean)
{WobbleButton localWobbleButton;
(localWobbleButton=new WobbleButton(paramString)).setLayoutX(Math.round(paramPointMut.x-20.0F));
localWobbleButton.setLayoutY(Math.round(paramPointMut.y-20.0F));
localWobbleButton.highlighted=paramBoolean;
getChildren().add(localWobbleButton);
return localWobbleButton;
}
/**
 * Maps a model point into overlay coordinates and keeps it at least 20 px inside the layout
 * bounds, so a centred handle stays on screen. The right and bottom checks run last, so they win
 * when the bounds are narrower than 40 px.
 */
private MutablePoint clampToBounds(MutablePoint paramPointMut)
{MutablePoint localPointMut=model.toParentPoint(paramPointMut);
FloatRect localFloatRect=layoutBoundsRect();
if(localPointMut.x<localFloatRect.left+20.0F)localPointMut=new MutablePoint(localFloatRect.left+20.0F,localPointMut.y);
if(localPointMut.y<localFloatRect.top+20.0F)localPointMut=new MutablePoint(localPointMut.x,localFloatRect.top+20.0F);
if(localPointMut.x>localFloatRect.right-20.0F)localPointMut=new MutablePoint(localFloatRect.right-20.0F,localPointMut.y);
if(localPointMut.y>localFloatRect.bottom-20.0F)localPointMut=new MutablePoint(localPointMut.x,localFloatRect.bottom-20.0F);
return localPointMut;
}
/**
 * The selection box in overlay coordinates, or an empty box at the origin when there is no
 * renderer. It is clipped to 20 px inside the layout bounds after growing, so a box near an edge
 * can end up smaller than 84 px.
 */
private FloatRect computeSelectionBounds()
{FloatRect localFloatRect=(renderer==null)?new FloatRect(0,0,0,0):model.addObject(renderer.getModelBounds());
FloatRect localFloatRect2=layoutBoundsRect();
// grow small selections so that the handles around them do not overlap
if(localFloatRect.getWidth()<84.0F)localFloatRect.inset(-(84.0F-localFloatRect.getWidth())/2,0);
if(localFloatRect.getHeight()<84.0F)localFloatRect.inset(0,-(84.0F-localFloatRect.getHeight())/2);
if(localFloatRect.left<localFloatRect2.left+20.0F)localFloatRect=new FloatRect(localFloatRect2.left+20.0F,localFloatRect.top,localFloatRect.right,localFloatRect.bottom);
if(localFloatRect.top<localFloatRect2.top+20.0F)localFloatRect=new FloatRect(localFloatRect.left,localFloatRect2.top+20.0F,localFloatRect.right,localFloatRect.bottom);
if(localFloatRect.right>localFloatRect2.right-20.0F)localFloatRect=new FloatRect(localFloatRect.left,localFloatRect.top,localFloatRect2.right-20.0F,localFloatRect.bottom);
if(localFloatRect.bottom>localFloatRect2.bottom-20.0F)localFloatRect=new FloatRect(localFloatRect.left,localFloatRect.top,localFloatRect.right,localFloatRect2.bottom-20.0F);
return localFloatRect;
}
/**
 * Both handle fields are reset before any handle is built, so listeners never see handles from an
 * earlier showing.
 */
public final void showFor(PresentationCanvas paramPresentationCanvas,PresentationEditor paramPresentationEditor,MutablePoint paramPointMut)
{setVisible(true);
model=paramPresentationCanvas;
canvas=paramPresentationEditor;
edgeHandle=null;
moveHandle=null;
renderer=model.presentation.rendererAt(paramPointMut,null,LayoutKind.HIT_TEST);
// Computed before the type checks; computeSelectionBounds tolerates a null renderer.
Object localObject1=computeSelectionBounds();
// Handles sit on the corners, edge midpoints and centre of the grown box; the 84 px minimum keeps
// them apart. Trash and edit are always present.
if(renderer instanceof ConnectorRenderer2)
{if(((ConnectorRenderer2)renderer).isVisible())
{WobbleButton localWobbleButton;
(new DragController(false,localWobbleButton=createHandle(new MutablePoint(((FloatRect)localObject1).left,((FloatRect)localObject1).top),"images/buttons/UIBarButtonCopy.png",false))).tapListener=this::onCopyClicked;
}
if(((ConnectorRenderer2)renderer).isFixed())
{WobbleButton localWobbleButton2;
(new DragController(false,localWobbleButton2=createHandle(new MutablePoint(((FloatRect)localObject1).centerX(),((FloatRect)localObject1).top),"images/buttons/UIBarButtonUp.png",false))).tapListener=this::onUpClicked;
}
// The add and edge handles exist only when there are connection types. Otherwise edgeHandle stays
// null, which onHandleDragged checks.
if(renderer.getConnectionTypes().size()>0)
{WobbleButton localWobbleButton3;
(new DragController(false,localWobbleButton3=createHandle(new MutablePoint(((FloatRect)localObject1).centerX(),((FloatRect)localObject1).centerY()),"images/buttons/UIBarButtonAdd.png",false))).tapListener=this::onAddClicked;
edgeHandle=createHandle(new MutablePoint(((FloatRect)localObject1).right,((FloatRect)localObject1).top),"images/buttons/UIBarButtonEdge.png",false);
(new DragController(true,edgeHandle)).dragListener=new EdgeOwnerListener(this);
edgeHandle.startShake(false);
}
if(((ConnectorRenderer2)renderer).isEditable())
{WobbleButton localWobbleButton4;
(new DragController(false,localWobbleButton4=createHandle(new MutablePoint(((FloatRect)localObject1).left,((FloatRect)localObject1).centerY()),"images/buttons/UIBarButtonLeft.png",false))).tapListener=this::onLeftClicked;
}
if(((ConnectorRenderer2)renderer).isMovable())
{WobbleButton localWobbleButton5;
(new DragController(false,localWobbleButton5=createHandle(new MutablePoint(((FloatRect)localObject1).right,((FloatRect)localObject1).centerY()),"images/buttons/UIBarButtonRight.png",false))).tapListener=this::onRightClicked;
}
WobbleButton localWobbleButton6;
(new DragController(false,localWobbleButton6=createHandle(new MutablePoint(((FloatRect)localObject1).left,((FloatRect)localObject1).bottom),"images/buttons/UIBarButtonTrash.png",false))).tapListener=this::onDeleteClicked;
if(((ConnectorRenderer2)renderer).isLocked())
{WobbleButton localWobbleButton7;
(new DragController(true,localWobbleButton7=createHandle(new MutablePoint(((FloatRect)localObject1).centerX(),((FloatRect)localObject1).bottom),"images/buttons/UIBarButtonDown.png",false))).tapListener=this::onDownClicked;
}
WobbleButton localWobbleButton8;
(new DragController(false,localWobbleButton8=createHandle(new MutablePoint(((FloatRect)localObject1).right,((FloatRect)localObject1).bottom),"images/buttons/UIBarButtonEdit.png",false))).tapListener=this::onEditClicked;
// Extended connectors also get a highlighted move handle at their clamped anchor point. Releasing
// it runs onLinkClicked.
if(renderer instanceof ExtendedConnectorRenderer)
{MutablePoint localPointMut;
moveHandle=createHandle(localPointMut=clampToBounds(((ExtendedConnectorRenderer)renderer).computeModelBounds()),"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,moveHandle)).dragListener=new MoveHandleListener(this);
moveHandle.startShake(true);
}
return;
}
else
{if(renderer instanceof ConnectorRenderer)
{MutablePoint localPointMut1=clampToBounds(((ConnectorRenderer)renderer).getStartPoint());
MutablePoint localPointMut2=clampToBounds(((ConnectorRenderer)renderer).getEndPoint());
// the button row is placed below the lower end of the connector
MutablePoint localPointMut3=new MutablePoint(0,Math.max(localPointMut1.y,localPointMut2.y)+HANDLE_OFFSET+LINE_WIDTH);
// With y growing downwards, the row hangs under the lower end. When that end lies to the right of
// the other, the row is shifted left by its own width so it ends there. E.g. start (300,200), end
// (100,100) with flip: trash 168, split 212, flip 256, edit 300.
if(localPointMut2.y<=localPointMut1.y)
{localPointMut3.x=localPointMut1.x;
if(localPointMut1.x<=localPointMut2.x)localPointMut3.x=localPointMut1.x;
else if(((ConnectorRenderer)renderer).isHitTestable())localPointMut3.x=localPointMut1.x-132.0F;
else localPointMut3.x=localPointMut1.x-88.0F;
}
else
{localPointMut3.x=localPointMut2.x;
if(localPointMut2.x<=localPointMut1.x)localPointMut3.x=localPointMut2.x;
else if(((ConnectorRenderer)renderer).isHitTestable())localPointMut3.x=localPointMut2.x-132.0F;
else localPointMut3.x=localPointMut2.x-88.0F;
}
// The start-point handle becomes edgeHandle and its release runs onLinkClicked. The end-point
// handle below becomes moveHandle and its release runs onUnlinkClicked.
edgeHandle=createHandle(localPointMut1,"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,edgeHandle)).dragListener=new EdgeHandleListener(this);
edgeHandle.startShake(false);
WobbleButton localWobbleButton9;
(new DragController(false,localWobbleButton9=createHandle(localPointMut3,"images/buttons/UIBarButtonTrash.png",false))).tapListener=this::onDeleteClicked;
WobbleButton localWobbleButton;
// Each button in the row sits 44 px right of the previous one.
localPointMut3.x+=44;
(new DragController(false,localWobbleButton=createHandle(localPointMut3,"images/buttons/UIBarButtonSplit.png",false))).tapListener=this::onSplitClicked;
localPointMut3.x+=44;
// The flip button appears under the same isHitTestable condition that chose the 132 px rather than
// 88 px shift above; keep the two in step.
if(((ConnectorRenderer)renderer).isHitTestable())
{WobbleButton localWobbleButton10;
(new DragController(false,localWobbleButton10=createHandle(localPointMut3,"images/buttons/UIBarButtonFlip.png",false))).tapListener=this::onFlipClicked;
localPointMut3.x+=44;
}
WobbleButton localWobbleButton2;
(new DragController(false,localWobbleButton2=createHandle(localPointMut3,"images/buttons/UIBarButtonEdit.png",false))).tapListener=this::onEditClicked;
moveHandle=createHandle(localPointMut2,"images/buttons/UIBarButtonMove.png",true);
(new DragController(true,moveHandle)).dragListener=new MoveTargetListener(this);
moveHandle.startShake(true);
return;
}
else
{hide();
canvas.showRendererDialog(null,null,null);
return;
}
}
}
/**
 * Keeps the dragged handle visible by scrolling the editor to it.
 */
void reportHandleBounds(WobbleButton paramWobbleButton)
{canvas.scrollToBounds(paramWobbleButton.getBoundsInParent());
}
/**
 * Tap handlers do nothing once the overlay is hidden, so a second activation is ignored. hide()
 * leaves renderer, model and canvas set, so each handler can still use them after hiding. The
 * action and model.close() then run with focus returned to the editor.
 */
private void onRightClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onRemove);
model.close();
canvas.requestFocus();
}
private void onLeftClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onAttach);
model.close();
canvas.requestFocus();
}
private void onDownClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onSelect);
model.close();
canvas.requestFocus();
}
private void onUpClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
if(renderer instanceof ConnectorRenderer2)DatabaseSession.getInstance().runInTransaction(((ConnectorRenderer2)renderer)::onDeselect);
model.close();
canvas.requestFocus();
}
/**
 * Only opens the dialog with the connector and the renderers of its input and output; nothing runs
 * in a transaction here.
 */
private void onSplitClicked(WobbleButton paramWobbleButton)
{if((!this.isVisible())||!(renderer instanceof ConnectorRenderer))return;
hide();
PresentationObject localPresentationObject1=renderer.presentationObject;
PresentationObject localPresentationObject2=((ConnectorRenderer)renderer).getInputObject(localPresentationObject1);
PresentationObject localPresentationObject3=((ConnectorRenderer)renderer).getOutputObject(localPresentationObject1);
PresentationObjectRenderer localPresentationObjectRenderer1=model.presentation.rendererFor(localPresentationObject2);
PresentationObjectRenderer localPresentationObjectRenderer2=model.presentation.rendererFor(localPresentationObject3);
canvas.showRendererDialog(renderer,localPresentationObjectRenderer1,localPresentationObjectRenderer2);
}
private void onFlipClicked(WobbleButton paramWobbleButton)
{if((!this.isVisible())||!(renderer instanceof ConnectorRenderer))return;
hide();
DatabaseSession.getInstance().runInTransaction(()->((ConnectorRenderer)renderer).onReset());
model.close();
canvas.requestFocus();
}
/**
 * Removal is left entirely to the editor; the model is not closed here.
 */
private void onDeleteClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
canvas.removeRenderedObject(renderer);
}
private void onEditClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
PresentationEditor localPresentationEditor=canvas;
PresentationObject localPresentationObject=renderer.presentationObject;
computeSelectionBounds();
localPresentationEditor.editObjectProperties(localPresentationObject);
}
private void onCopyClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
canvas.editObject(renderer.presentationObject);
}
/**
 * On release of the edge handle, the renderer under it becomes the dialog target. Nothing happens
 * when no renderer is found there.
 */
void connectToEdge()
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer localPresentationObjectRenderer2;
if((localPresentationObjectRenderer2=findRendererAt(edgeHandle.getBounds()))==null)return;
canvas.showRendererDialog(null,renderer,localPresentationObjectRenderer2);
}
private void onAddClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
canvas.showRendererDialog(null,renderer,null);
}
// looks up the renderer under the top centre of the handle, shifted up by half a handle
private PresentationObjectRenderer findRendererAt(FloatRect paramFloatRectref)
{if(ShapeUtils.EMPTY_BOUNDS.equals(paramFloatRectref))return null;
FloatRect localFloatRectref=new FloatRect(paramFloatRectref.left,paramFloatRectref.top-20.0F,paramFloatRectref.right,paramFloatRectref.bottom-20.0F);
FloatRect localFloatRect2=model.toLocalRect(localFloatRectref);
MutablePoint localPointMut=new MutablePoint(localFloatRect2.centerX(),localFloatRect2.top);
return model.presentation.rendererAt(localPointMut,null,LayoutKind.HIT_TEST);
}
/**
 * Returns the first property of the first object whose destination property belongs to the second
 * object, compared by identity, or null.
 */
private static PresentationProperty findPropertyBetween(PresentationObject paramPresentationObject1,PresentationObject paramPresentationObject2)
{Iterator localIterator=paramPresentationObject1.getPresentationProperties().iterator();
while(localIterator.hasNext())
{PresentationProperty localPresentationProperty1;PresentationProperty localPresentationProperty2;if((localPresentationProperty2=(localPresentationProperty1=(PresentationProperty)localIterator.next()).getDestination())!=null&&localPresentationProperty2.getPresentationObject()==paramPresentationObject2)return localPresentationProperty1;
}
return null;
}
/**
 * Forward check: the target must differ from the connector's current input, and canRelink must
 * allow replacing that input with it. A null target fails.
 */
private boolean canConnect(PresentationObjectRenderer paramPresentationObjectRenderer1,PresentationObjectRenderer paramPresentationObjectRenderer2)
{if(paramPresentationObjectRenderer2==null)return false;
Object localObject1=paramPresentationObjectRenderer1.presentationObject;
Object localObject2=inputObjectOf(renderer);
Object localObject3=paramPresentationObjectRenderer2.presentationObject;
Object localObject4=outputObjectOf(renderer);
if((localObject2!=localObject3)&&canRelink((PresentationObject)localObject1,(PresentationObject)localObject2,(PresentationObject)localObject3,(PresentationObject)localObject4))return true;
return false;
}
/**
 * Same check with input and output swapped.
 */
final boolean canConnectReversed(PresentationObjectRenderer paramPresentationObjectRenderer1,PresentationObjectRenderer paramPresentationObjectRenderer2)
{if(paramPresentationObjectRenderer2==null)return false;
Object localObject1=paramPresentationObjectRenderer1.presentationObject;
Object localObject2=outputObjectOf(renderer);
Object localObject3=paramPresentationObjectRenderer2.presentationObject;
Object localObject4=inputObjectOf(renderer);
if((localObject2!=localObject3)&&canRelink((PresentationObject)localObject1,(PresentationObject)localObject2,(PresentationObject)localObject3,(PresentationObject)localObject4))return true;
return false;
}
/**
 * Only ConnectorRenderer has an output here; other renderers give null.
 */
private static PresentationObject outputObjectOf(PresentationObjectRenderer paramPresentationObjectRenderer)
{if(paramPresentationObjectRenderer instanceof ConnectorRenderer)return((ConnectorRenderer)paramPresentationObjectRenderer).getOutputObject(paramPresentationObjectRenderer.presentationObject);
return null;
}
/**
 * Both connector kinds have an input; other renderers give null.
 */
private static PresentationObject inputObjectOf(PresentationObjectRenderer paramPresentationObjectRenderer)
{if(paramPresentationObjectRenderer instanceof ConnectorRenderer)return((ConnectorRenderer)paramPresentationObjectRenderer).getInputObject(paramPresentationObjectRenderer.presentationObject);
if(paramPresentationObjectRenderer instanceof ExtendedConnectorRenderer)return((ExtendedConnectorRenderer)paramPresentationObjectRenderer).createPresentation(paramPresentationObjectRenderer.presentationObject);
return null;
}
/**
 * Checks the renderer under the released handle again and changes nothing when the check fails.
 * The relink and model.close() share one transaction.
 */
void onLinkClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer localPresentationObjectRenderer2;
if(canConnect(renderer,localPresentationObjectRenderer2=findRendererAt(paramWobbleButton.getBounds())))
{PresentationObject localObject1=renderer.presentationObject;
PresentationObject localObject2=inputObjectOf(renderer);
PresentationObject localObject3=localPresentationObjectRenderer2.presentationObject;
PresentationObject localObject4=outputObjectOf(renderer);
DatabaseSession.getInstance().runInTransaction(()->{relinkProperties(localObject1,localObject2,localObject3,localObject4);model.close();});
canvas.requestFocus();
}
}
/**
 * Reverse of onLinkClicked: the connector's output is replaced instead of its input.
 */
void onUnlinkClicked(WobbleButton paramWobbleButton)
{if(!this.isVisible())return;
hide();
PresentationObjectRenderer localPresentationObjectRenderer2;
if(canConnectReversed(renderer,localPresentationObjectRenderer2=findRendererAt(paramWobbleButton.getBounds())))
{PresentationObject localObject1=renderer.presentationObject;
PresentationObject localObject2=outputObjectOf(renderer);
PresentationObject localObject3=localPresentationObjectRenderer2.presentationObject;
PresentationObject localObject4=inputObjectOf(renderer);
DatabaseSession.getInstance().runInTransaction(()->{relinkProperties(localObject1,localObject2,localObject3,localObject4);model.close();});
canvas.requestFocus();
}
}
/**
 * Arguments are the object, its current peer, the new peer and the other peer. The property type
 * comes from the existing link to the current peer. Failing that, it is the first type linking to
 * the new peer, excluding the type already used towards the other peer. Returns without change
 * when no type is found.
 */
private static void relinkProperties(PresentationObject paramPresentationObjectref,PresentationObject paramPresentationObject1,PresentationObject paramPresentationObject2,PresentationObject paramPresentationObject3)
{PresentationProperty localPresentationProperty;
PresentationPropertyType localPresentationPropertyType;
if((localPresentationProperty=findPropertyBetween(paramPresentationObjectref,paramPresentationObject1))!=null)localPresentationPropertyType=localPresentationProperty.getPresentationPropertyType();
else
{PresentationProperty localPresentationProperty3;
List<PresentationPropertyType> localList;
if((localList=findPropertyTypes(paramPresentationObjectref,paramPresentationObject2,null,(localPresentationProperty3=findPropertyBetween(paramPresentationObjectref,paramPresentationObject3))==null?null:localPresentationProperty3.getPresentationPropertyType())).size()==0)return;
localPresentationPropertyType=localList.get(0);
}
// Both halves of the pair are detached from their objects before deleteCascade.
if(localPresentationProperty!=null){localPresentationProperty.setPresentationObject(null);PresentationProperty localPresentationProperty2;if((localPresentationProperty2=localPresentationProperty.getDestination())!=null)localPresentationProperty2.setPresentationObject(null);
localPresentationProperty.deleteCascade();
}
List<PresentationPropertyType> localList2;
if((localList2=findPropertyTypes(paramPresentationObject2,paramPresentationObjectref,localPresentationPropertyType,null)).size()==0)return;
PresentationProperty.createPresentationProperties(paramPresentationObjectref,localPresentationPropertyType,paramPresentationObject2,localList2.get(0));
}
/**
 * Mirrors the lookups in relinkProperties without changing anything. It also requires the new peer
 * to hold fewer properties of the reverse type than its maximum, e.g. a maximum of 1 with one
 * present gives false.
 */
private static boolean canRelink(PresentationObject paramPresentationObjectref,PresentationObject paramPresentationObject1,PresentationObject paramPresentationObject2,PresentationObject paramPresentationObject3)
{PresentationProperty localPresentationProperty;
PresentationPropertyType localPresentationPropertyType;
if((localPresentationProperty=findPropertyBetween(paramPresentationObjectref,paramPresentationObject1))!=null)localPresentationPropertyType=localPresentationProperty.getPresentationPropertyType();
else
{PresentationProperty localPresentationProperty3;
List<PresentationPropertyType> localList;
if((localList=findPropertyTypes(paramPresentationObjectref,paramPresentationObject2,null,(localPresentationProperty3=findPropertyBetween(paramPresentationObjectref,paramPresentationObject3))==null?null:localPresentationProperty3.getPresentationPropertyType())).size()==0)return false;
localPresentationPropertyType=localList.get(0);
}
List<PresentationPropertyType> localList2;
if((localList2=findPropertyTypes(paramPresentationObject2,paramPresentationObjectref,localPresentationPropertyType,null)).size()==0)return false;
PresentationPropertyType localPresentationPropertyType2=localList2.get(0);
int size=paramPresentationObject2.getObject().getProperties(localPresentationPropertyType2.getPropertyType()).size();
if(localPresentationPropertyType2.getPropertyType().getMax()>size)return true;
return false;
}
/**
 * Collects the first object's presentation property types whose range type the second object
 * supports and presents. When a type is given, the range must be that type's property type. The
 * excluded type is dropped. Order follows getAllPropertyTypes, duplicates are possible, and
 * callers take the first entry.
 */
private static List<PresentationPropertyType> findPropertyTypes(PresentationObject paramPresentationObject1,PresentationObject paramPresentationObject2,PresentationPropertyType paramPresentationPropertyType1,PresentationPropertyType paramPresentationPropertyType2)
{ArrayList localArrayList=new ArrayList();
Iterator localIterator=paramPresentationObject1.getObject().getObjectType().getAllPropertyTypes().iterator();
while(localIterator.hasNext())
{PropertyType localPropertyType1=(PropertyType)localIterator.next();
Iterator localIterator2=localPropertyType1.getE3Ranges().iterator();
while(localIterator2.hasNext())
{PropertyType localPropertyType2;
List<PresentationPropertyType> localList;
if((localPropertyType2=((E3Range)localIterator2.next()).getPropertyTypeRange())!=null&&(paramPresentationPropertyType1==null||localPropertyType2==paramPresentationPropertyType1.getPropertyType())&&paramPresentationObject2.getPresentationObjectType().getObjectType().hasPropertyType(localPropertyType2)&&(localList=paramPresentationObject2.getPresentationObjectType().getPresentationPropertyTypes(localPropertyType2))!=null&&localList.size()!=0)localArrayList.addAll(paramPresentationObject1.getPresentationObjectType().getPresentationPropertyTypes(localPropertyType1).stream().filter(paramPresentationPropertyType->{if(paramPresentationPropertyType!=paramPresentationPropertyType2)return true;return false;}).collect(Collectors.toList()));
}
}
return localArrayList;
}
private void hideOtherHandles(Node paramNode)
{Iterator localIterator=getChildren().iterator();
Node localNode;
while(localIterator.hasNext())if((localNode=(Node)localIterator.next())==paramNode)((WobbleButton)localNode).stopShake();
else if((localNode)instanceof WobbleButton){((WobbleButton)localNode).stopShake();localNode.setVisible(false);
}
}
/**
 * Keeps the handle inside boundsRect: left ≥ x+15, top ≥ y+30, right and bottom at most 15 px past
 * the far edges. The far-edge checks run last and win on a small rect.
 */
public final void onHandleDragged(WobbleButton paramWobbleButtonref)
{if(paramWobbleButtonref.getLayoutX()<boundsRect.getX()+15.0)paramWobbleButtonref.setLayoutX(boundsRect.getX()+15.0);
if(paramWobbleButtonref.getLayoutY()<boundsRect.getY()+30.0)paramWobbleButtonref.setLayoutY(boundsRect.getY()+30.0);
if(paramWobbleButtonref.getLayoutX()+paramWobbleButtonref.getWidth()>boundsRect.getX()+boundsRect.getWidth()+15.0)paramWobbleButtonref.setLayoutX(boundsRect.getX()+boundsRect.getWidth()+15.0-paramWobbleButtonref.getWidth());
if(paramWobbleButtonref.getLayoutY()+paramWobbleButtonref.getHeight()>boundsRect.getY()+boundsRect.getHeight()+15.0)paramWobbleButtonref.setLayoutY(boundsRect.getY()+boundsRect.getHeight()+15.0-paramWobbleButtonref.getHeight());
FloatRect localObject1=paramWobbleButtonref.getBounds();
Object localObject2=paramWobbleButtonref;
// Stops every shake and hides every other handle, leaving only the dragged one.
Iterator localIterator=getChildren().iterator();
Node localNode;
while(localIterator.hasNext())if((localNode=(Node)localIterator.next())==localObject2)((WobbleButton)localNode).stopShake();
else if((localNode)instanceof WobbleButton){((WobbleButton)localNode).stopShake();localNode.setVisible(false);
}
guideLine.setVisible(true);
PresentationObjectRenderer localPresentationObjectRenderer;
boolean bool1=(localPresentationObjectRenderer=findRendererAt(localObject1))!=null;
boolean bool2=renderer instanceof ConnectorRenderer;
boolean bool3=renderer instanceof ExtendedConnectorRenderer;
boolean bool=false;
// A target under the handle is required. Extended connectors use canConnect, other non-connectors
// use their connection types, and connectors use the reversed check until edgeHandle has moved.
if(bool1)if(!bool2)if(bool3)bool=canConnect(renderer,localPresentationObjectRenderer);
else bool=renderer.getConnectionTypesTo(localPresentationObjectRenderer).size()>0;
else if((edgeHandle==null)||(!edgeHandle.moved))bool=canConnectReversed(renderer,localPresentationObjectRenderer);
else bool=canConnect(renderer,localPresentationObjectRenderer);
FloatRect localFloatRect=computeSelectionBounds();
MutablePoint localObject3=new MutablePoint(localFloatRect.centerX(),localFloatRect.centerY());
// The line starts at the box centre. The edge handle anchors at the connector's end point, or the
// extended anchor point, and a connector's move handle anchors at its start point.
if(edgeHandle==paramWobbleButtonref)if(renderer instanceof ConnectorRenderer)localObject3=model.toParentPoint(((ConnectorRenderer)renderer).getEndPoint());
else if(renderer instanceof ExtendedConnectorRenderer)localObject3=model.toParentPoint(((ExtendedConnectorRenderer)renderer).computeModelBounds());
if((moveHandle==paramWobbleButtonref)&&(renderer instanceof ConnectorRenderer))localObject3=model.toParentPoint(((ConnectorRenderer)renderer).getStartPoint());
guideLine.setStartX(localObject3.x);
guideLine.setStartY(localObject3.y);
guideLine.setEndX(localObject1.centerX());
// Ends at the same probe point findRendererAt tests, 20 px above the handle's top centre.
guideLine.setEndY(localObject1.top-20.0F);
// 40% opaque green when the drop is accepted, red otherwise.
if(bool)guideLine.setStroke(new Color(0,1,0,0.4));else guideLine.setStroke(new Color(1,0,0,0.4));
}
/**
 * No-op when already hidden, so handler and click can both call it. Shaking stops before the
 * children are cleared.
 */
public final void hide()
{if(!this.isVisible())return;
if(edgeHandle!=null)edgeHandle.stopShake();
if(moveHandle!=null)moveHandle.stopShake();
getChildren().clear();
setVisible(false);
javafx.scene.Parent localParent;
if((localParent=getParent())instanceof Pane)((Pane)localParent).getChildren().removeAll(new Node[]{this});
else if((Object)localParent instanceof Group)((Group)(Object)localParent).getChildren().removeAll(new Node[]{this});
}
public final void onMouseClicked(MouseEvent paramMouseEvent)
{hide();
paramMouseEvent.consume();
}
/**
 * Rounds the origin up and the size down, e.g. minX 10.3 and width 99.8 give x 11 and width 99.
 */
private void updateBounds(javafx.geometry.Bounds paramBounds)
{boundsRect.setX(Math.ceil(paramBounds.getMinX()));
boundsRect.setY(Math.ceil(paramBounds.getMinY()));
boundsRect.setWidth(Math.floor(paramBounds.getWidth()));
boundsRect.setHeight(Math.floor(paramBounds.getHeight()));
}
/**
 * Converts layout bounds to a left, top, right, bottom FloatRect, narrowing to float.
 */
private FloatRect layoutBoundsRect()
{javafx.geometry.Bounds localBounds;
localBounds=getLayoutBounds();
return new FloatRect((float)localBounds.getMinX(),(float)localBounds.getMinY(),(float)localBounds.getMaxX(),(float)localBounds.getMaxY());
}
private void setRectSize(double paramDouble1,double paramDouble2)
{boundsRect.setX(Math.ceil(0));
boundsRect.setY(Math.ceil(0));
boundsRect.setWidth(Math.floor(paramDouble1));
boundsRect.setHeight(Math.floor(paramDouble2));
}
}
