/*
 * Rewires a chain of presentation objects linked through named properties around the current
 * object, driven by lifecycle callbacks. Subclasses supply the forward and backward connection
 * keys, the property names to swap or relink, the link type name to match, and how to step to the
 * next or previous object. findIncoming and findOutgoing locate the link objects on either side.
 * getLabel and hasBackwardNeighbour feed the four state checks, which are split by whether the
 * layout runs left to right. onSelect and onRemove run getSize, and onDeselect and onAttach run
 * getDiagram; both rewrite links through swapPropertyValues, linkProperties or
 * PresentationLinkRewirer.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;

import java.util.ArrayList;

public abstract class PropertySwapTool extends ConnectorRenderer2 {

   public PropertySwapTool(Node2 tree, PresentationObject node) {
      super(tree, node);
   }

   @Override
   public boolean isLocked() {
      // With a non-left-to-right layout the backward check means locked, with left-to-right it
      // means movable; isFixed and isEditable split the forward check the same way.
      return !this.isHorizontalLayout() && this.hasBackwardNeighbour();
   }

   @Override
   public boolean isMovable() {
      return this.isHorizontalLayout() && this.hasBackwardNeighbour();
   }

   @Override
   public boolean isFixed() {
      return !this.isHorizontalLayout() && this.getLabel();
   }

   @Override
   public boolean isEditable() {
      return this.isHorizontalLayout() && this.getLabel();
   }

   public boolean isHorizontalLayout() {
      return this.presentationObject.getPresentation().isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT);
   }

   public abstract String getForwardKey();

   public abstract String getBackwardKey();

   public abstract String getSwapPropertyName();

   public abstract String computeModelBounds();

   public abstract String computeViewBounds();

   public abstract PresentationObject getNext(PresentationObject current);

   public abstract PresentationObject getPrevious(PresentationObject current);

   public abstract boolean isLinkable(PresentationObject current);

   private void getDiagram() {
      PresentationObject presPrevIn;
      // Nothing changes unless an incoming link exists and getNext finds an object after it.
      if((presPrevIn = this.findIncoming(this.presentationObject)) != null) {
         PresentationObject presNextIn;
         if((presNextIn = this.getNext(presPrevIn)) != null) {
            PresentationObject presCurrIn = this.findIncoming(presNextIn);
            PresentationObject presNextCurrIn = this.getNext(presCurrIn);
            PresentationObject presCurrOut = this.findOutgoing(this.presentationObject);
            PresentationObject presPrevCurrOut = this.getPrevious(presCurrOut);
            // Four cases depend on whether the next object's incoming link has a successor and
            // whether the outgoing link has a predecessor: both present swaps twice, one present
            // swaps and relinks the missing side, neither hands the incoming link to
            // PresentationLinkRewirer.
            if(presNextCurrIn != null) {
               if(presPrevCurrOut != null) {
                  swapPropertyValues(this.computeModelBounds(), presCurrIn, presPrevIn);
                  swapPropertyValues(this.computeModelBounds(), presCurrIn, presCurrOut);
               } else {
                  swapPropertyValues(this.computeModelBounds(), presCurrIn, presPrevIn);
                  linkProperties(presCurrIn, this.computeModelBounds(), this.presentationObject, this.getBackwardKey());
               }
            } else if(presPrevCurrOut != null) {
               swapPropertyValues(this.computeModelBounds(), presCurrOut, presPrevIn);
               linkProperties(presPrevIn, this.getSwapPropertyName(), presNextIn, this.getForwardKey());
            } else {
               PresentationLinkRewirer.swapLinkedDestinations(presPrevIn);
            }
         }
      }

   }

   private void getSize() {
      PresentationObject presCurrOut;
      PresentationObject presPrevCurrOut;
      // Mirror of getDiagram working backwards: it needs an outgoing link with a previous object,
      // then branches on whether that object's own outgoing link has a predecessor and whether the
      // current incoming link has a successor.
      if((presCurrOut = this.findOutgoing(this.presentationObject)) != null && (presPrevCurrOut = this.getPrevious(presCurrOut)) != null) {
         PresentationObject presCurrIn = this.findIncoming(this.presentationObject);
         PresentationObject presNextCurrIn = this.getNext(presCurrIn);
         PresentationObject presPrevPrevOut = this.findOutgoing(presPrevCurrOut);
         PresentationObject presPrevPrevPrevOut = this.getPrevious(presPrevPrevOut);
         if(presPrevPrevPrevOut != null) {
            if(presNextCurrIn != null) {
               // Both swaps use the same property name, so presPrevPrevOut's property is exchanged
               // first with presCurrOut and then with presCurrIn.
               swapPropertyValues(this.getSwapPropertyName(), presPrevPrevOut, presCurrOut);
               swapPropertyValues(this.getSwapPropertyName(), presPrevPrevOut, presCurrIn);
            } else {
               swapPropertyValues(this.getSwapPropertyName(), presPrevPrevOut, presCurrOut);
               linkProperties(presPrevPrevOut, this.getSwapPropertyName(), this.presentationObject, this.getForwardKey());
            }
         } else if(presNextCurrIn != null) {
            swapPropertyValues(this.getSwapPropertyName(), presCurrIn, presCurrOut);
            linkProperties(presCurrOut, this.computeModelBounds(), presPrevCurrOut, this.getBackwardKey());
         } else {
            PresentationLinkRewirer.swapLinkedDestinations(presCurrOut);
         }
      }

   }

   @Override
   public void onSelect() {
      this.getSize();
   }

   @Override
   public void onDeselect() {
      this.getDiagram();
   }

   @Override
   public void onRemove() {
      this.getSize();
   }

   @Override
   public void onAttach() {
      this.getDiagram();
   }

   private boolean getLabel() {
      PresentationObject presCurrIn;
      // True only when an incoming link exists and its next object passes isLinkable.
      if((presCurrIn = this.findIncoming(this.presentationObject)) != null) {
         PresentationObject presNextIn;
         if((presNextIn = this.getNext(presCurrIn)) != null && this.isLinkable(presNextIn)) {
            return true;
         }
      }

      return false;
   }

   private boolean hasBackwardNeighbour() {
      PresentationObject presCurrOut;
      if((presCurrOut = this.findOutgoing(this.presentationObject)) != null) {
         PresentationObject presPrevCurrOut;
         if((presPrevCurrOut = this.getPrevious(presCurrOut)) != null && this.isLinkable(presPrevCurrOut)) {
            return true;
         }
      }

      return false;
   }

   private PresentationObject findIncoming(PresentationObject current) {
      // Returns the first connection under the forward key whose type name equals
      // computeViewBounds(), or null when none matches.
      for(PresentationObject link : current.getConnections(this.getForwardKey(), "key")) {
         if(this.computeViewBounds().equals(link.getPresentationObjectType().getName("key"))) {
            return link;
         }
      }

      return null;
   }

   private PresentationObject findOutgoing(PresentationObject presCurr) {
      // Same search as findIncoming, but under the backward key.
      for(PresentationObject link : presCurr.getConnections(this.getBackwardKey(), "key")) {
         if(this.computeViewBounds().equals(link.getPresentationObjectType().getName("key"))) {
            return link;
         }
      }

      return null;
   }

   private static void linkProperties(PresentationObject from, String fromPropName, PresentationObject to, String toPropName) {
      // Iterates a copy of the property list so deletions cannot disturb the loop; every property
      // named fromPropName is removed before one new linked pair from fromPropName to toPropName
      // is created.
      for(PresentationProperty presProp : new ArrayList<>(from.getPresentationProperties())) {
         if(fromPropName.equals(presProp.getPresentationPropertyType().getName("key"))) {
            presProp.deleteWithoutCascade();
         }
      }

      PresentationProperty.createPresentationProperties(from, from.getPresentationObjectType().getPresentationPropertyType(fromPropName, "key"), to, to.getPresentationObjectType().getPresentationPropertyType(toPropName, "key"));
   }

   private static void swapPropertyValues(String propName, PresentationObject firstPresObj, PresentationObject secondPresObj) {
      // The nested loops swap every pairing of same-named properties on the two objects; with one
      // match on each side this is a single exchange.
      for(PresentationProperty firstProp : firstPresObj.getPresentationProperties()) {
         if(propName.equals(firstProp.getPresentationPropertyType().getName("key"))) {
            for(PresentationProperty secondProp : secondPresObj.getPresentationProperties()) {
               if(propName.equals(secondProp.getPresentationPropertyType().getName("key"))) {
                  // Both original destinations are read before any rewiring, because the steps
                  // below overwrite them.
                  PresentationProperty firstOrigDest = firstProp.getDestination();
                  PresentationProperty secondOrigDest = secondProp.getDestination();
                  E3Property firstP = firstProp.getE3Property().getPropertyValue();
                  E3Property secondP = secondProp.getE3Property().getPropertyValue();
                  // Each E3 link is repointed, the old target's back-reference removed and the
                  // changed property updated, so each property ends up referring to the other's
                  // old destination.
                  firstProp.getE3Property().setPropertyValue(secondOrigDest.getE3Property());
                  secondOrigDest.getE3Property().removeReferencing(firstProp.getE3Property());
                  firstProp.getE3Property().update();
                  firstP.setPropertyValue(secondProp.getE3Property());
                  secondProp.getE3Property().removeReferencing(firstP);
                  firstP.update();
                  secondProp.getE3Property().setPropertyValue(firstOrigDest.getE3Property());
                  firstOrigDest.getE3Property().removeReferencing(secondProp.getE3Property());
                  secondProp.getE3Property().update();
                  secondP.setPropertyValue(firstProp.getE3Property());
                  firstProp.getE3Property().removeReferencing(secondP);
                  secondP.update();
                  // The presentation-level destinations are then crossed the same way, each side
                  // pointing back at its new partner, with every changed property updated.
                  firstProp.setDestination(secondOrigDest);
                  firstProp.update();
                  secondOrigDest.setDestination(firstProp);
                  secondOrigDest.update();
                  secondProp.setDestination(firstOrigDest);
                  secondProp.update();
                  firstOrigDest.setDestination(secondProp);
                  firstOrigDest.update();
               }
            }
         }
      }

   }

   @Override
   public final void detach() {
      PresentationObject presCurrOut;
      PresentationObject presCurrIn;
      // Swaps only when there is an outgoing link with a predecessor and an incoming link with a
      // successor, and does so before super.detach runs.
      if((presCurrOut = this.findOutgoing(this.presentationObject)) != null && this.getPrevious(presCurrOut) != null && (presCurrIn = this.findIncoming(this.presentationObject)) != null && this.getNext(presCurrIn) != null) {
         swapPropertyValues(this.getSwapPropertyName(), presCurrIn, presCurrOut);
      }

      super.detach();
   }
}
