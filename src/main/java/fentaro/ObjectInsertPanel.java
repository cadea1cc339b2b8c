/*
 * Lists insertable relations grouped into sections and turns a click on one of them into an edit
 * of the document. loadItems or loadList set the source, target and presentation state and then
 * call rebuild. rebuild sorts the relations by object type name, fills in missing renderer classes
 * from the host's context and adds each relation under a section heading. handleItemClick chooses
 * the edit from that state: with a source renderer it splits the connector in place, otherwise it
 * asks the host dialog to insert or attach. The host must be an ObjectInsertDialog whose context
 * is set before rebuild runs.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.Button;

/**
 * Panel used to choose object types and insert them into the document.
 */
public final class ObjectInsertPanel extends ObjectDialog implements PaneContent {
    /** Connector renderer that is replaced by the chosen object. */
    PresentationObjectRenderer sourceRenderer;

    /** Target renderer used to attach the object. */
    PresentationObjectRenderer targetRenderer;

    /** Relations available for insertion. */
    ArrayList<ObjectRelation> items;

    /**
     * The cast throws ClassCastException if the host is any other kind of dialog.
     */
    private ObjectInsertDialog getObject() {
        return (ObjectInsertDialog)super.getHost();
    }

    /**
     * Builds the object type list for insertion targets and categorizes relations.
     */
    @Override
    public final void rebuild() {
        // Each rebuild installs a new cell factory bound to the current object, with clicks routed
        // to handleItemClick.
        ObjectTypeCellFactory cellFactory = new ObjectTypeCellFactory();
        cellFactory.model = ((ObjectDialog) this).object;
        cellFactory.itemClickListener = index -> handleItemClick(index);
        ((ItemListPane)this).model = (SectionedListModel)cellFactory;

        // populate runs only when an object is set, which loadItems does when given a source or a
        // target.
        if(object != null) {
            populate(true, object, presentation, presentationObject);
        }

        // items must be set before this call; the comparison ignores case, so "end" sorts before
        // "Gateway".
        Collections.sort(items, (ObjectRelation o1, ObjectRelation o2) -> o1.objectType.getName().compareToIgnoreCase(o2.objectType.getName()));

        // Relations without a presentation property, or whose property type has no name, fall
        // under the previous heading, starting with the localized "successor" heading.
        String section = Localizer.getString("successor");

        for(ObjectRelation allocation : items) {
            if(allocation.rendererClass == null) {
                // Missing renderer classes are resolved through the host's context, which
                // showDialog sets before loading.
                allocation.rendererClass = ((ObjectInsertDialog)super.getHost()).context.getRendererClass(allocation.objectType);
            }

            if(allocation.presentationProperty != null) {
                PropertyType propType = allocation.presentationProperty.getPropertyType();
                if(propType.getName() != null) {
                    // The heading is the property type's name in the default locale's language.
                    section = propType.getName(Localizer.getDefaultLocale().getLanguage());
                }
            }

            getListModel().addItem(allocation, section);
        }

        // The content is cleared and rebuilt only after the list model has been filled.
        clearContent();
        rebuildContent();
    }

    @Override
    public final boolean isResizable() {
        return( true );
    }

    /**
     * To open the dialog via the object.
     */
    public final void loadItems(PresentationObjectRenderer source, PresentationObjectRenderer target, PresentationObjectRenderer property, ObjectInsertDialog host) {
			// The object and presentation come from the source renderer when present, otherwise
			// from the target; with neither, they are left unchanged.
			if(source != null ) {
				this.presentationObject = source.presentationObject;
				this.object = this.presentationObject.getObject();
				this.presentation = this.presentationObject.getPresentation();
			} else if(target != null) {
				this.presentationObject = target.presentationObject;
				this.object = this.presentationObject.getObject();
				this.presentation = this.presentationObject.getPresentation();
			}

        this.host = host;
		this.sourceRenderer = source;
        // targetRenderer receives the property renderer, not the target, so a click attaches only
        // when a property renderer was passed.
        this.targetRenderer = property;
        // A source gives its replacement relations; otherwise a target with no property renderer
        // gives its relations, a target with one gives its relations for that property, and no
        // target gives an empty list.
        this.items = this.sourceRenderer != null ? (new ArrayList<ObjectRelation>(this.sourceRenderer.getReplacementRelations())) : (
                         this.targetRenderer == null ? (target == null ? (new ArrayList<ObjectRelation>()) : (new ArrayList<ObjectRelation>(target.getRelations()))) :
                         (target == null ? (new ArrayList<ObjectRelation>()) : new ArrayList<ObjectRelation>(target.getPropertyRelations(this.targetRenderer)))
                                                    );

		rebuild();
						}

	/**
	 * Resets all selection state so a click takes the insertObject path, then rebuilds from a copy
	 * of the given list.
	 */
	private void loadList(List<ObjectRelation> items, ObjectInsertDialog host) {
        this.host = host;
		this.sourceRenderer = null;
        this.targetRenderer = null;
        this.presentationObject = null;
        this.object = null;
        this.presentation = null;
		this.items = new ArrayList<>(items);
		rebuild();
	}


	/**
	 * Installs a cell factory as rebuild does, but adds no rows and does not redraw.
	 */
	private void openNewObjectView() {
        ObjectTypeCellFactory cellFactory = new ObjectTypeCellFactory();
        cellFactory.model = super.object;
        cellFactory.itemClickListener = this::handleItemClick;
        ((ItemListPane)this).model = (SectionedListModel)cellFactory;
	}

	@Override
	public final void handleItemClick(int index) {
		// A negative index means no row was hit and is ignored.
		if(index < 0) {
			return;
		}
        Object obj = getListModel().getRow(index);

		if(obj instanceof ObjectRelation) {
			// With a source renderer the click splits that connector: the link to the target is
			// cut, the old connector is linked to the new node, and the target link is recreated
			// on a second connector before inheritance and refresh.
			if(sourceRenderer != null) {
				// Replace the connector by the chosen object
				ObjectInsertDialog dialog = (ObjectInsertDialog)super.getHost();
				PresentationObjectRenderer connectorRenderer = this.sourceRenderer;
				ObjectRelation relation = (ObjectRelation)obj;

				PresentationObject child = PresentationObject.create(connectorRenderer.presentationObject.getPresentation(), relation.objectType);
				PresentationObject connector = PresentationObject.create(connectorRenderer.presentationObject.getPresentation(), connectorRenderer.presentationObject.getPresentationObjectType());

				// The cast requires the source renderer to be a ConnectorRenderer.
				PresentationObject t = ((ConnectorRenderer)connectorRenderer).getTargetObject(connectorRenderer.presentationObject);
				PresentationObject s = ((ConnectorRenderer)connectorRenderer).getSourceObject(connectorRenderer.presentationObject);

				PresentationPropertyType sourceAllocation = null;
				PresentationPropertyType X = null;

				List<PresentationProperty> list = new ArrayList<>(connectorRenderer.presentationObject.getPresentationProperties());

				for(PresentationProperty pp : list) {
					PresentationProperty csd = pp.getDestination();

					if(csd != null && csd.getPresentationObject() == t) {
						sourceAllocation = pp.getPresentationPropertyType();
						X = csd.getPresentationPropertyType();
						pp.deleteWithoutCascade();
					}
				}

				PresentationProperty.createPresentationProperties(connectorRenderer.presentationObject, relation.presentationProperty, child, relation.targetProperty);

				if(X != null && sourceAllocation != null && t != null) {
					PresentationProperty.createPresentationProperties(connector, sourceAllocation, t, X);
				}

				for(ObjectRelation r : relation.children) {
					PresentationProperty.createPresentationProperties(connector, r.targetProperty, child, r.presentationProperty);
				}

				// The source object s must be non-null here, because getObject is called on it.
				dialog.inheritProperties(connector, s.getObject());
				dialog.inheritProperties(child, connector.getObject());

				dialog.setToolBar();
				dialog.context.close();
				// The commit comes after close and before the renderer lookup, and begin at the
				// end reopens the session as in the dialog's insert path.
				DatabaseSession.getInstance().commit();

				PresentationObjectRenderer newRenderer = dialog.context.getDocument().getRenderer(child);

				if(newRenderer != null) {
					dialog.showRenderer(newRenderer);
					FloatRect r = dialog.context.addObject(newRenderer.getBounds());
					dialog.context.removeObject(r);
				}

				DatabaseSession.getInstance().begin();
			} else {
				// Without a property renderer the relation creates a standalone object; with one,
				// the new object is attached to that renderer.
				if(targetRenderer == null) {
					((ObjectInsertDialog)super.getHost()).insertObject((ObjectRelation)obj);
				} else {
					((ObjectInsertDialog)super.getHost()).attachObject((ObjectRelation)obj, targetRenderer);
				}
			}

		// Relation rows end here; any other kind of row goes to ObjectDialog's handling.
		return;
		}

		super.handleItemClick(index);
    }

	@Override
	public final List<Button> getRightButtons() {
			// Neither side gets extra buttons; each call returns a fresh empty list.
			return new ArrayList<>();
	}

	@Override
 	public final List<Button> getLeftButtons() {
		return new ArrayList<>();
	}

    @Override
    public final String hideSeparators() {
		// Returns the localized type name of the connector being replaced, otherwise that of the
		// loaded object, otherwise an empty string.
		String description = "";
		if(sourceRenderer != null) {
			description = sourceRenderer.presentationObject.getPresentationObjectType().getName(Localizer.getDefaultLocale().getLanguage());
		} else if(presentationObject  != null) {
			description = presentationObject.getPresentationObjectType().getName(Localizer.getDefaultLocale().getLanguage());
		}
		return description;
	}
}
