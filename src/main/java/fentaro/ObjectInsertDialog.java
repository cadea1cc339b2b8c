/*
 * Hosts the insert panel in a resizable window and carries out the edit the user picks: creating a
 * new object, attaching one to a target renderer, or splitting a connector with a new node.
 * showDialog fills an ObjectInsertPanel, either from the given renderers or, when there is neither
 * source nor target, from every presentation object type that has a renderer class. The panel then
 * calls back into insertObject or attachObject on a click. Each edit first stores any pending
 * text-field entry through setToolBar and then closes the editor context. The field
 * inheritedProperty keeps its value between calls, so inheritProperties can pass a property from
 * one created object on to the next.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;

/**
 * Dialog host for picking and creating objects/properties via {@link ObjectInsertPanel}.
 */
public final class ObjectInsertDialog extends ResizableWindow {
    /** Current editor view used to create and show objects. */
    EditorView context;
    /** Property being used for inherited insertion. */
    private E3Property inheritedProperty = null;

    /**
     * Opens the insert panel for object relations.
     */
    public final void showDialog(PresentationObjectRenderer source, PresentationObjectRenderer target, PresentationObjectRenderer property, EditorView context, boolean temporary) {
        // A new panel is built on every call, so no item list or renderer carries over from an
        // earlier opening.
        final ObjectInsertPanel panel = new ObjectInsertPanel();
        // Set before loading because the panel's rebuild reads context from its host to look up
        // missing renderer classes.
        this.context = context;
        // A source renderer takes precedence; with only a target, loadItems gets null as source
        // and lists the target's own relations.
        if (source != null) {
            panel.loadItems(source, target, property, this);
        } else if (target != null) {
            panel.loadItems(null, target, property, this);
        } else {
            // With no renderer to anchor the dialog, the toolbar label is cleared.
            toolBar.setLabelText("");

            List<ObjectRelation> list = new ArrayList<>();
            HashMap<String, Class<? extends PresentationObjectRenderer>> rendererClasses = context.getDocument().getRendererClasses();

            // Only object types whose key name maps to a registered renderer class are offered; a
            // type whose key has no entry in rendererClasses is skipped.
            for (PresentationObjectType po : context.getDocument().presentation.getPresentationType().getAllPresentationObjectTypes()) {
                if(rendererClasses.get(po.getName("key")) != null) {
                    list.add(new ObjectRelation(po, rendererClasses.get(po.getName("key")), context.getDocument().presentation));
                }
            }

            // Offer every object type of the presentation, without a source object
            panel.host = this;
            // Clearing both renderers makes a click in the panel take the insertObject path, and a
            // null object makes rebuild skip populate.
            panel.sourceRenderer = null;
            panel.targetRenderer = null;
            panel.presentationObject = null;
            panel.object = null;
            panel.presentation = null;
            panel.items = new ArrayList<>(list);
            panel.rebuild();
        }

        // temporary is passed through unchanged; the modal host passes false and showRenderer
        // passes true.
        showPanel( panel, temporary );
    }

    /**
     * Resolves the renderer class for a presentation object type.
     */
    private Class<? extends PresentationObjectRenderer> getRendererClass(PresentationObjectType objectType) {
        // Delegates to the editor context, so context must already be set by showDialog.
        return context.getRendererClass(objectType);
    }

    /**
     * Inserts a new object for the chosen relation.
     */
    public final void insertObject(ObjectRelation relation) {
        // The new object is created in the relation's presentation before any property is attached
        // to it.
        PresentationObject p = PresentationObject.create(relation.presentation, relation.objectType);

        if(relation.propertyType != null) {
            PropertyType pt = relation.propertyType;

            // A link property to the relation's presentation object is added only while the new
            // object holds fewer than pt.getMax() properties of that type; with max 1 and one
            // already present, none is added.
            if(pt.getMax() > p.getObject().getProperties(pt).size()) {
                E3Property.create(p.getObject(), pt, relation.presentationObject.getObject());
            }

            // When this property type's succeeding value is 1 or 2, the carried-over
            // inheritedProperty is cleared, so a value left from an earlier insert is not applied
            // to this object.
            if(pt.getSucceeding() != null) {
                if(pt.getSucceeding() == 2 || pt.getSucceeding() == 1) {
                    inheritedProperty = null;
                }
            }

            // relation.presentationObject must be non-null whenever propertyType is set, because getObject
            // is called on it here.
            inheritProperties(p, relation.presentationObject.getObject());
        } else if(relation.presentationObject != null) {
            // Without a property type, presentation-level links are made between the relation's
            // presentation object and the new object, and inheritance then runs from the former's
            // object.
            PresentationProperty.createPresentationProperties(relation.presentationObject, relation.presentationProperty, p, relation.targetProperty);
            inheritProperties(p, relation.presentationObject.getObject());
        }

        // Fires the focused text field's action so its pending value is stored before the commit
        // below.
        setToolBar();
        context.close();
        DatabaseSession.getInstance().commit();

        // The renderer is looked up after the commit; when the document has none for the new
        // object, nothing is shown or scrolled.
        PresentationObjectRenderer newRenderer = context.getDocument().getRenderer(p);

        if(newRenderer != null) {
            // Reopens this dialog in temporary mode on the new renderer, listing that object's own
            // relations so a further object can be added next.
            showRenderer(newRenderer);
            // addObject maps the new object's bounds into view coordinates, and removeObject
            // scrolls them into view.
            FloatRect r = context.addObject(newRenderer.getBounds());
            context.removeObject(r);
        }

        // Pairs with the commit above, so the session is reopened for the next edit.
        DatabaseSession.getInstance().begin();
    }

    /**
     * Shows the renderer's insert dialog for the selected object.
     */
    final void showRenderer(PresentationObjectRenderer renderer) {
        ObjectInsertDialog dialog = this;
        // Passing the renderer as target with no source or property makes the panel list
        // target.getRelations().
        dialog.showDialog(null, renderer, null, context, true);
    }

    /**
     * Attaches an object to the target renderer using the chosen relation.
     */
    public final void attachObject(ObjectRelation relation, PresentationObjectRenderer Object) {
        // Unlike insertObject, the new object is linked to the relation's presentation object
        // first and then given a renderer built directly from relation.rendererClass.
        PresentationObject p = PresentationObject.create(relation.presentation, relation.objectType);
        PresentationProperty.createPresentationProperties(relation.presentationObject, relation.presentationProperty, p, relation.targetProperty);
        
        PresentationObjectRenderer newRenderer = RendererFactory.createRenderer(relation.rendererClass);

        // Assigned before initialize so the renderer is set up for the new object before its
        // relations are read.
        newRenderer.presentationObject = p;
        newRenderer.initialize();

        // Each relation of the new renderer whose object type matches the target's presentation
        // object type adds a link from the new object back to that target; two matching relations
        // give two links.
        for(ObjectRelation r : newRenderer.getRelations()) {
            if(r.objectType == Object.presentationObject.getPresentationObjectType()) {
                PresentationProperty.createPresentationProperties(p, r.presentationProperty, Object.presentationObject, r.targetProperty);
            }
        }

        // Unlike insertObject, no commit or begin happens here, and the window is hidden at the
        // end instead of reopening the dialog.
        setToolBar();
        this.context.close();
        PresentationObjectRenderer nnewRenderer = this.context.getDocument().getRenderer(p);

        if(nnewRenderer != null) {
            FloatRect r = this.context.addObject(nnewRenderer.getBounds());
            this.context.removeObject(r);
        }

        getWindow().hide();
    }

    /**
     * Replace/insert logic: Replaces the Connector by a node and restores the allocations previously associated source and targetobject
     */
    private void replaceObject(PresentationObjectRenderer connectorRenderer, ObjectRelation relation) {
        // Both stay null unless the connector has a link whose destination belongs to the
        // connector's target object.
        PresentationPropertyType sourceAllocation = null;
        PresentationPropertyType X = null;

        // Two new objects are made in the connector's presentation: the chosen node and a second
        // connector of the same type as the old one.
        PresentationObject child = PresentationObject.create(connectorRenderer.presentationObject.getPresentation(), relation.objectType);
        PresentationObject connector = PresentationObject.create(connectorRenderer.presentationObject.getPresentation(), connectorRenderer.presentationObject.getPresentationObjectType());

        PresentationObject t = ((ConnectorRenderer)connectorRenderer).getTargetObject(connectorRenderer.presentationObject);
        PresentationObject s = ((ConnectorRenderer)connectorRenderer).getSourceObject(connectorRenderer.presentationObject);

        // Delete old connections from connector
        List<PresentationProperty> list = new ArrayList<>(connectorRenderer.presentationObject.getPresentationProperties());

        // The loop walks a snapshot taken before any deletion.
        for(PresentationProperty pp : list) {
            PresentationProperty csd = pp.getDestination();

            // Only links pointing at the target object are cut; their type and their destination's
            // type are kept so the new connector can reproduce the link, and when several match,
            // the last one's types remain.
            if(csd != null && csd.getPresentationObject() == t) {
                sourceAllocation = pp.getPresentationPropertyType();
                X = csd.getPresentationPropertyType();
                pp.deleteWithoutCascade();
            }
        }

        // Create new allocations
        PresentationProperty.createPresentationProperties(connectorRenderer.presentationObject, relation.presentationProperty, child, relation.targetProperty);

        // The second connector takes over the link to the target only when such a link was found.
        if(X != null && sourceAllocation != null && t != null) {
            PresentationProperty.createPresentationProperties(connector, sourceAllocation, t, X);
        }

        // Each child relation links the second connector to the new node, with the two property
        // roles swapped relative to the relation.
        for(ObjectRelation r : relation.children) {
            PresentationProperty.createPresentationProperties(connector, r.targetProperty, child, r.presentationProperty);
        }

        // Inherited properties
        inheritProperties(connector, s.getObject());
        // The order matters: the second connector inherits from the source object first, and the
        // node then inherits from the second connector, with inheritedProperty carrying the value
        // between the two calls.
        inheritProperties(child, connector.getObject());

        setToolBar();
        context.close();
        DatabaseSession.getInstance().commit();

        PresentationObjectRenderer newRenderer = context.getDocument().getRenderer(child);

        if(newRenderer != null) {
            showRenderer(newRenderer);
            FloatRect r = context.addObject(newRenderer.getBounds());
            context.removeObject(r);
        }

        DatabaseSession.getInstance().begin();
    }

    /**
     * Commits a pending edit in the focused text field.
     */
    final void setToolBar() {
        // Only a focused ValidatedTextField gets the action event; any other focused node, or
        // none, needs nothing.
        Node node = getFocusOwner();

        if(node instanceof ValidatedTextField) {
            node.fireEvent(new ActionEvent(node, node));
        }
    }

    /**
     * Copies inherited properties from a source object to the target object.
     */
    public final void inheritProperties(PresentationObject po, de.selvira.fentaro.e3.Object root) {
        // First pass: every E3Property of the root whose type has succeeding 2 is assigned in
        // turn, so with several the last one found is kept.
        for(PropertyType pt : root.getObjectType().getAllPropertyTypes()) {
            if(pt.getSucceeding() != null) {
                if(pt.getSucceeding() == 2) {
                    for(ObjectProperty p : root.getProperties(pt)) {
                        if(p instanceof E3Property) {
                            E3Property ep = (E3Property)p;
                            inheritedProperty = ep;
                        }
                    }
                }
            }
        }

        // Also uses a value left from an earlier call when this call found none.
        if(inheritedProperty != null) {
            // Skipped when the target's object type does not include the inherited property's
            // type.
            if(po.getObject().getObjectType().getAllPropertyTypes().contains(inheritedProperty.getPropertyType())) {
                // Inherit only if no property of the root object has succeeding == 1
                boolean allowDerive = true;

                for(ObjectProperty p : root.getProperties()) {
                    if(p.getPropertyType().getSucceeding() != null) {
                        if(p.getPropertyType().getSucceeding() == 1) {
                            allowDerive = false;
                            break;
                        }
                    }
                }

                if(allowDerive) {
                    // A copy is made only while the target holds fewer properties of that type
                    // than its max; with max 1 and one already present, the notice is printed
                    // instead.
                    if(po.getObject().getProperties(inheritedProperty.getPropertyType()).size() < inheritedProperty.getPropertyType().getMax()) {
                        E3Property.create(po.getObject(), inheritedProperty.getPropertyType(), inheritedProperty.getValue());
                    } else {
                        System.out.println("No inherited property created; object.properties.count = propertyType.max");
                    }
                }
            }
        }

        // Fallback: when nothing was carried in or found, a property with succeeding 1 or 2 is
        // remembered for the next call but not applied now.
        if(inheritedProperty == null) {
            for(PropertyType pt : root.getObjectType().getAllPropertyTypes()) {
                if(pt.getSucceeding() != null) {
                    if(pt.getSucceeding() == 1 || pt.getSucceeding() == 2) {
                        for(ObjectProperty p : root.getProperties(pt)) {
                            if(p instanceof E3Property) {
                                E3Property e3p = (E3Property)p;
                                inheritedProperty = e3p;
                            }
                        }
                    }
                }
            }
        }
    }
}
