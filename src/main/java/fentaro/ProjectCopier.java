/*
 * Builds copies of a project's entities by reacting to the hooks of ProjectVisitor. Each isValid*
 * override creates a new entity, points it at the copies of its parents through isNonNull, and
 * records the pair in copies, while the on* overrides add links that need several copies at once.
 * The map and the presentation field live on the instance, so one copier keeps its state across
 * calls. Once visitPresentation sets presentation, hooks return false for views, presentations,
 * objects and properties outside that presentation. References between objects are redirected to
 * copies in later passes, through isNonNullRef and relinkReferences.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.LocalizedPropertyType;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationTypeInheritance;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;
import de.selvira.fentaro.e3.StringRange;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/*
 * Creates a deep copy of a project or of a single presentation together with the objects and
 * properties it references.
 */

public final class ProjectCopier extends ProjectVisitor {
  
  // Maps each original entity to its copy.
  private HashMap<Object, Object> copies = new HashMap<Object, Object>();
  // When set, only entities belonging to this presentation are copied.
  private Presentation presentation = null;
  
  public final Project visitPresentation(Presentation p) {
    // Presentation mode is switched on before the walk, so the filters in the isValid* hooks apply
    // to the whole traversal of the owning project.
    this.presentation = p;
    // The owning project is reached through view, model and model type, so the walk starts at the
    // root and the presentation's ancestors get copied first.
    Project pr = p.getView().getModel().getModelType().getProject();
    visitProject(pr);
    // isValidProject stored the new project under pr, so this lookup yields the copy, which is
    // then named after the presentation.
    Project result = (Project) isNonNull(pr);
    result.setName(p.getName());
    result.setInformation(pr.getInformation());
    return result;
  }

  public final Project refreshProject(Project pr) {
    // Walks the whole project; it is filtered only if an earlier visitPresentation call on this
    // instance left presentation set.
    visitProject(pr);
    Project result = (Project) isNonNull(pr);
    result.setInformation(pr.getInformation());
    result.update();
    return result;
  }
  
  public final Presentation copyPresentation(Presentation p) {
    // Copy the presentation, then its objects with their presentation objects and properties, then
    // relink references to the copies.
    isValidPresentation(p);
    
    // Several presentation objects may show one object; the set makes each object get a single
    // copy and be handled once by the loops below.
    Set<de.selvira.fentaro.e3.Object> objects = new HashSet<de.selvira.fentaro.e3.Object>();
    for (PresentationObject po : p.getPresentationObjects()) {
      if (!objects.contains(po.getObject())) {
        isValidObject(po.getObject());
        objects.add(po.getObject());
      }
      isValidPresentationObject(po);
    }
    // Properties are handed to visitProperty only after every shown object is in copies, so an
    // owner lookup for any of them finds the copy.
    for (de.selvira.fentaro.e3.Object o : objects) {
      for (ObjectProperty op : o.getProperties()) {
        visitProperty(op);
      }
    }
    // References are redirected in a separate pass, after all property copies exist; with
    // presentation unset, a reference to an object that was not copied ends up pointing at the
    // original.
    for (de.selvira.fentaro.e3.Object o : objects) {
      isNonNullRef(o);
    }
    for (PresentationObject po : p.getPresentationObjects()) {
      relinkReferences(po);
    }

    // Only the presentation, its objects and their properties are copied here, so on a fresh
    // copier the view resolves to itself and the copy sits beside p in the same view. If this
    // copier is in presentation mode for a different presentation, isValidPresentation returned
    // false and this lookup yields p itself.
    Presentation copy = (Presentation) isNonNull(p);
    for (LocalizedText lt : p.getLocalized()) {
      copy.setName(lt.getName(), lt.getLocale());
    }
    return copy;
  }
  
  /**
   * Copies one presentation object with its object, then the presentation links it owns, then its
   * other properties, and finally relinks references.
   */
  public final PresentationObject visitPresentationObject(PresentationObject po) {
    isValidObject(po.getObject());
    isValidPresentationObject(po);
    for (PresentationProperty pp : po.getPresentationProperties()) {
      // A link is recreated only when the destination's property type still has room and is
      // simple. With max 3 and two existing properties, 2 < 3 passes; with max 2 and two
      // properties it fails. The type must also have at most one range and an object type without
      // subtypes.
      PresentationProperty ppDestination = pp.getDestination();
      // Because of short-circuit evaluation, destination is assigned only when ppDestination is
      // not null.
      ObjectProperty destination = null;
      if (ppDestination != null && (destination = ppDestination.getE3Property()) != null
          && destination.getPropertyType().getProperties().size()
          < destination.getPropertyType().getMax()
          && destination.getPropertyType().getRanges().size() <= 1
          && destination.getPropertyType().getObjectType().getSubObjectTypes().size() <= 0) {
        // The destination's presentation object resolves to its copy when one is recorded and
        // otherwise to the original, so the new link may end at an uncopied presentation object.
        PresentationProperty.createPresentationProperties(
          (PresentationObject) isNonNull(po), pp.getPresentationPropertyType(),
          (PresentationObject) isNonNull(ppDestination.getPresentationObject()),
          ppDestination.getPresentationPropertyType());
      }
    }
    // Properties with presentation links were covered above, so only non-reference values and
    // references without links are visited here.
    for (ObjectProperty op : po.getObject().getProperties()) {
      if (!(op instanceof E3Property) || ((E3Property) op).getPresentationProperties().size() <= 0) 
        visitProperty(op);
    }
    PresentationObject copy = (PresentationObject) isNonNull(po);
    isNonNullRef(po.getObject());
    relinkReferences(po);
    return copy;
  }

  /*
   * If the argument has been copied, then the map to be searched contains a copied instance of the
   * argument. Otherwise, the argument itself will be returned.
   */
  private Object isNonNull(Object in) {
    // Example: a project copied to a new project P resolves to P, while a view that has no copy
    // resolves to itself. A parent must therefore be copied before its children, or a child copy
    // is linked to the original parent.
    Object out = copies.get(in);
    if (out == null) {
      out = in;
    }
    return out;
  }
  
  /**
   * For each localized text of the source, copies its name and information into the same locale of
   * the target.
   */
  private static void copyLocalized(LocalizedObject2 in, LocalizedObject2 out) {
    for (LocalizedText lt : in.getLocalized()) {
      out.setInformation(lt.getInformation(), lt.getLocale());
      out.setName(lt.getName(), lt.getLocale());
    }
  }

  /**
   * Creates the root copy with the source's name; every other hook reaches it through isNonNull on
   * the source project.
   */
  @Override
  public final boolean isValidProject(Project pr) {
    Project copy = new Project();
    copy.setName(pr.getName());
    copy.update();
    copies.put(pr, copy);
    return true;
  }
  
  @Override
  public final void onProject(Project pr) {
    Project copy = (Project) isNonNull(pr);
    // A copy of one presentation opens on it; a whole copy on the source's stored presentation.
    Presentation current = presentation != null ? presentation : pr.getPresentation();
    // A missing or deleted presentation is not set on the copy; otherwise the copy opens on the
    // presentation's copy, or on the original if it was not copied.
    if (current != null && !current.isDeleted()) {
      copy.setPresentation((Presentation) isNonNull(current));
    }
    copy.setScreenshot(pr.getScreenshot());
    // The copy records the moment of copying as its modification time, not the source's.
    copy.setModifiedAt(new Date());
    copy.update();
  }

  @Override
  public final boolean isValidModelType(ModelType mt) {
    // Build and version fields are taken over, and the copy is attached to the copied project.
    Project project = (Project) isNonNull(mt.getProject());
    ModelType copy = new ModelType();
    copy.setProject(project);
    copy.setFentaroBuild(mt.getFentaroBuild());
    copy.setFentaroVersion(mt.getFentaroVersion());
    copy.setLanguageVersion(mt.getLanguageVersion());
    copies.put(mt, copy);
    copy.update();
    copyLocalized(mt, copy);
    return true;
  }
  
  @Override
  public final void onModelType(ModelType mt) {
    for (ObjectType ot : mt.getObjectTypes()) {
      for (PropertyType pt : ot.getPropertyTypes()) {
        // A property type is handled only under the object type that owns it, so one reached
        // through another type's list gets no second set of ranges.
        if (pt.getObjectType() == ot) {
          for (E3Range er : pt.getE3Ranges()) {
            PropertyType property = (PropertyType) isNonNull(pt);
            E3Range copy = new E3Range();
            copy.setPropertyType(property);
            // Each range copy points from the copied property type to the copy of its target type,
            // or to the original when that type has no copy.
            copy.setE3TypeRange((LocalizedBaseObject) isNonNull(er.getE3TypeRange()));
            copy.update();
          }
        }
      }
    }
  }
  
  @Override
  public final boolean isValidViewType(ViewType vt) {
    // A nested view type is attached to its parent's copy, and a top-level one to the copied model
    // type.
    if (vt.getViewType() != null) {
      ViewType copy = new ViewType();
      copy.setViewType((ViewType) isNonNull(vt.getViewType()));
      copies.put(vt, copy);
      copy.update();
      copyLocalized(vt, copy);
    } else {
      ViewType copy = new ViewType();
      copy.setModelType((ModelType) isNonNull(vt.getModelType()));
      copies.put(vt, copy);
      copy.update();
      copyLocalized(vt, copy);
    }
    return true;
  }

  @Override
  public final boolean isValidPresentationType(PresentationType pt) {
    ViewType viewType = (ViewType) isNonNull(pt.getViewType());
    PresentationType copy = new PresentationType();
    copy.setViewType(viewType);
    copies.put(pt, copy);
    copy.setAbbstract(pt.getAbbstract());
    copy.setIsStandardPresentation(pt.getIsStandardPresentation());
    copy.setSupportedLayoutOrientations(pt.getSupportedLayoutOrientations());
    copy.update();
    copyLocalized(pt, copy);
    // Each inheritance link points to the super type's copy, or to the original if that super type
    // has not been copied yet.
    for (PresentationType spt : pt.getSuperPresentationTypes()) {
      PresentationTypeInheritance ptInheritance = new PresentationTypeInheritance();
      ptInheritance.setSubPresentationType(copy);
      ptInheritance.setSuperPresentationType((PresentationType) isNonNull(spt));
      ptInheritance.update();
    }
    return true;
  }
  
  @Override
  public final boolean isValidObjectType(ObjectType ot) {
    ModelType modelType = (ModelType) isNonNull(ot.getModelType());
    ObjectType copy = new ObjectType();
    copy.setModelType(modelType);
    copies.put(ot, copy);
    copy.setAbbstract(ot.getAbbstract());
    copy.setReadOnly(ot.getReadOnly());
    copy.setCopyName(ot.getCopyName());
    copy.update();
    copyLocalized(ot, copy);
    // Same rule as for presentation types: a super object type that is not yet copied is linked as
    // the original.
    for (ObjectType sot : ot.getSuperObjectTypes()) {
      ObjectTypeInheritance otInheritance = new ObjectTypeInheritance();
      otInheritance.setSubObjectType(copy);
      otInheritance.setSuperObjectType((ObjectType) isNonNull(sot));
      otInheritance.update();
    }
    return true;
  }
  
  @Override
  public final boolean isValidPresentationObjectType(PresentationObjectType pot) {
    // The copy binds to the copied object type and presentation type and takes over the styling
    // fields.
    ObjectType objectType = (ObjectType) isNonNull(pot.getObjectType());
    PresentationType presentationType = (PresentationType) isNonNull(pot.getPresentationType());
    PresentationObjectType copy = new PresentationObjectType();
    copy.setPresentationType(presentationType);
    copy.setObjectType(objectType);
    copy.setFill(pot.getFill());
    copy.setStroke(pot.getStroke());
    copy.setStrokeWidth(pot.getStrokeWidth());
    copy.setGradient(pot.getGradient());
    copy.setGlossy(pot.getGlossy());
    copies.put(pot, copy);
    copy.update();
    copyLocalized(pot, copy);
    return true;
  }
  
  @Override
  public final boolean isValidPropertyType(PropertyType pt) {
    ObjectType objectType = (ObjectType) isNonNull(pt.getObjectType());
    PropertyType copy = new PropertyType();
    copy.setObjectType(objectType);
    copy.setMin(pt.getMin());
    copy.setMax(pt.getMax());
    copies.put(pt, copy);
    copy.setIndexx(pt.getIndexx());
    copy.setImportant(pt.getImportant());
    copy.setSucceeding(pt.getSucceeding());
    copy.setDeleteObjectCascade(pt.getDeleteObjectCascade());
    copy.update();
    // Groups are stored per locale from the localized property type entries, in addition to names
    // and information.
    for (LocalizedPropertyType lpt : pt.getLocalized()) {
      copy.setGroup(lpt.getGroupp(), lpt.getLocale());
    }
    copyLocalized(pt, copy);
    return true;
  }
  
  /**
   * Creates a range of the same kind for the copied property type. Only string, int, double and
   * date ranges take their bounds along; boolean, duration, link and color ranges get just their
   * type. An unknown kind creates nothing, yet true is still returned. Range copies are not
   * recorded in copies.
   */
  @Override
  public final boolean isValidRange(TypedProperty tr) {
    PropertyType pt = (PropertyType) isNonNull(tr.getPropertyType());
    if (tr instanceof BooleanRange) {
      BooleanRange copy = new BooleanRange();
      copy.setPropertyType(pt);
      copy.update();
    } else if (tr instanceof StringRange) {
      StringRange copy = new StringRange();
      copy.setPropertyType(pt);
      copy.setMinLength(((StringRange) tr).getMinLength());
      copy.setMaxLength(((StringRange) tr).getMaxLength());
      copy.update();
    } else if (tr instanceof IntRange) {
      IntRange copy = new IntRange();
      copy.setPropertyType(pt);
      copy.setMinValue(((IntRange) tr).getMinValue());
      copy.setMaxValue(((IntRange) tr).getMaxValue());
      copy.update();
    } else if (tr instanceof DoubleRange) {
      DoubleRange copy = new DoubleRange();
      copy.setPropertyType(pt);
      copy.setMinValue(((DoubleRange) tr).getMinValue());
      copy.setMaxValue(((DoubleRange) tr).getMaxValue());
      copy.update();
    } else if (tr instanceof DateRange) {
      DateRange copy = new DateRange();
      copy.setPropertyType(pt);
      copy.setMinDate(((DateRange) tr).getMinDate());
      copy.setMaxDate(((DateRange) tr).getMaxDate());
      copy.update();
    } else if (tr instanceof DurationRange) {
      DurationRange copy = new DurationRange();
      copy.setPropertyType(pt);
      copy.update();
    } else if (tr instanceof LinkRange) {
      LinkRange copy = new LinkRange();
      copy.setPropertyType(pt);
      copy.update();
    } else if (tr instanceof ColorRange) {
      ColorRange copy = new ColorRange();
      copy.setPropertyType(pt);
      copy.update();
    }
    return true;
  }
  
  @Override
  public final boolean isValidPresentationPropertyType(PresentationPropertyType ppt) {
    // Both the presentation object type and the property type resolve to their copies, or to the
    // originals when not copied.
    PresentationObjectType presentationObjectType = (PresentationObjectType) 
        isNonNull(ppt.getPresentationObjectType());
    PropertyType propertyType = (PropertyType) isNonNull(ppt.getPropertyType());
    PresentationPropertyType copy = new PresentationPropertyType();
    copy.setPresentationObjectType(presentationObjectType);
    copy.setPropertyType(propertyType);
    copies.put(ppt, copy);
    copy.update();
    copyLocalized(propertyType, copy);
    return true;
  }

  @Override
  public final boolean isValidModel(Model m) {
    // The model is copied under the copied model type.
    ModelType modelType = (ModelType) isNonNull(m.getModelType());
    Model copy = new Model();
    copy.setModelType(modelType);
    copies.put(m, copy);
    copy.update();
    copyLocalized(m, copy);
    return true;
  }

  @Override
  public final boolean isValidView(View v) {
    // In presentation mode only views on the path to the presentation are copied. If view A holds
    // view B, which holds p, and view C is A's sibling, then A and B pass while C returns false.
    if (presentation != null && !containsPresentation(v, presentation)) {
      return false;
    }
    ViewType viewType = (ViewType) isNonNull(v.getViewType());
    // A nested view hangs off its parent's copy, and a top-level one off the copied model.
    if (v.getView() != null) {
      View copy = new View();
      copy.setView((View) isNonNull(v.getView()));
      copy.setViewType(viewType);
      copies.put(v, copy);
      copy.update();
      copyLocalized(v, copy);
    } else {
      Model model = (Model) isNonNull(v.getModel());
      View copy = new View();
      copy.setModel(model);
      copy.setViewType(viewType);
      copies.put(v, copy);
      copy.update();
      copyLocalized(v, copy);
    }
    return true;
  }
  
  private boolean containsPresentation(View view, Presentation presentation) {
    // Searches depth-first, first the view's own presentations and then each nested view,
    // comparing by identity.
    for (Presentation p : view.getPresentations()) {
      if (p == presentation) {
        return true;
      }
    }
    for (View v : view.getViews()) {
      if (containsPresentation(v, presentation)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public final boolean isValidPresentation(Presentation p) {
    // In presentation mode only the chosen presentation passes.
    if (presentation != null && p != presentation) {
      return false;
    }
    // View and presentation type resolve to copies when recorded; otherwise the copy is placed in
    // the original view.
    View view = (View) isNonNull(p.getView());
    PresentationType presentationType = (PresentationType) 
        isNonNull(p.getPresentationType());
    Presentation copy = new Presentation();
    copy.setPresentationType(presentationType);
    copy.setView(view);
    copy.setLayoutOrientation(p.getLayoutOrientation());
    copies.put(p, copy);
    copy.update();
    copyLocalized(p, copy);
    return true;
  }
  
  @Override
  public final boolean isValidObject(de.selvira.fentaro.e3.Object o) {
    // In presentation mode, an object shown in some presentation but not in this one, and whose
    // getName("key") is null, is copied only if an object referencing it is shown here. For
    // example, X shown only elsewhere but referenced by Y in p is copied; without such a Y it
    // returns false. Objects shown nowhere, or with a non-null key name, always pass.
    if (presentation != null && o.getPresentationObjects().size() > 0 && o.getName("key") == null) {
      if (presentation.getPresentationObjects(o).size() == 0) {
        boolean presentationContainsReferencing = false;
        for (E3Property refProp : o.getReferencingProperties()) {
          if (presentation.getPresentationObjects(refProp.getObject()).size() > 0) {
            presentationContainsReferencing = true;
            break;
          }
        }
        if (!presentationContainsReferencing) {
          return false;
        }
      }
    }
    ObjectType objectType = (ObjectType) isNonNull(o.getObjectType());
    Model model = (Model) isNonNull(o.getModel());
    de.selvira.fentaro.e3.Object copy = new de.selvira.fentaro.e3.Object();
    copy.setObjectType(objectType);
    copy.setModel(model);
    copies.put(o, copy);
    copy.update();
    copyLocalized(o, copy);
    return true;
  }

  @Override
  public final boolean isValidPresentationObject(PresentationObject po) {
    // In presentation mode only presentation objects of the chosen presentation are copied.
    if (presentation != null && po.getPresentation() != presentation) {
      return false;
    }
    Presentation presentation = (Presentation) isNonNull(po.getPresentation());
    PresentationObjectType presentationObjectType = (PresentationObjectType) 
        isNonNull(po.getPresentationObjectType());
    de.selvira.fentaro.e3.Object object = (de.selvira.fentaro.e3.Object) isNonNull(po.getObject());
    PresentationObject copy = new PresentationObject();
    copy.setObject(object);
    copy.setPresentation(presentation);
    copy.setPresentationObjectType(presentationObjectType);
    // Layout indices, bounds and styling are taken over unchanged.
    copy.setHorizontalIndex(po.getHorizontalIndex());
    copy.setVerticalIndex(po.getVerticalIndex());
    copy.setBounds(po.getBounds());
    copy.setFill(po.getFill());
    copy.setStroke(po.getStroke());
    copy.setStrokeWidth(po.getStrokeWidth());
    copy.setGradient(po.getGradient());
    copy.setGlossy(po.getGlossy());
    copies.put(po, copy);
    copy.update();
    return true;
  }

  @Override
  public final boolean isValidProperty(ObjectProperty op) {
    de.selvira.fentaro.e3.Object object = (de.selvira.fentaro.e3.Object) isNonNull(op.getObject());
    // In presentation mode a property is copied only if its owner has a copy; when isNonNull
    // returns the original, the owner was filtered out. A whole-project copy proceeds regardless.
    if (presentation != null && object == op.getObject()) {
      return false;
    }
    PropertyType propertyType = (PropertyType) isNonNull(op.getPropertyType());
    if (op instanceof E3Property) { // value is set when references are relinked
      E3Property copy = new E3Property();
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof BooleanProperty) {
      BooleanProperty copy = new BooleanProperty();
      copy.setValue(((BooleanProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof StringProperty) {
      StringProperty copy = new StringProperty();
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
      copy.setValue(((StringProperty) op).getValue());
    } else if (op instanceof IntProperty) {
      IntProperty copy = new IntProperty();
      copy.setValue(((IntProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof DoubleProperty) {
      DoubleProperty copy = new DoubleProperty();
      copy.setValue(((DoubleProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof DateProperty) {
      DateProperty copy = new DateProperty();
      copy.setValue(((DateProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof DurationProperty) {
      DurationProperty copy = new DurationProperty();
      copy.setValue(((DurationProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof LinkProperty) {
      LinkProperty copy = new LinkProperty();
      copy.setValue(((LinkProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    } else if (op instanceof ColorProperty) {
      ColorProperty copy = new ColorProperty();
      copy.setValue(((ColorProperty) op).getValue());
      copy.setObject(object);
      copy.setPropertyType(propertyType);
      copies.put(op, copy);
      copy.update();
    }
    return true;
  }

  @Override
  public final boolean isValidPresentationProperty(PresentationProperty pp) {
    // In presentation mode, presentation properties whose presentation object belongs to another
    // presentation return false.
    if (presentation != null && pp.getPresentationObject()
        .getPresentation() != presentation) {
      return false;
    }
    PresentationPropertyType presentationPropertyType = (PresentationPropertyType) 
        isNonNull(pp.getPresentationPropertyType());
    // The linked reference property and presentation object resolve to their copies when recorded,
    // or otherwise to the originals.
    E3Property e3Property = (E3Property) isNonNull(pp.getE3Property());
    PresentationObject presentationObject = (PresentationObject) 
        isNonNull(pp.getPresentationObject());
    PresentationProperty copy = new PresentationProperty();
    copy.setPresentationPropertyType(presentationPropertyType);
    copy.setE3Property(e3Property);
    copy.setPresentationObject(presentationObject);
    copies.put(pp, copy);
    copy.update();
    return true;
  }

  /*
   * After all instances have been copied, the object properties are visited once more and if they
   * represent references, they are relinked so as to point to the corresponding copies. This cannot
   * be done during the first copying pass, as the referenced elements may not yet have been copied.
   */
  
  @Override
  public final void onModel(Model m) {
    // Runs the relinking pass for every object of the model.
    for (de.selvira.fentaro.e3.Object o : m.getObjects()) {
      isNonNullRef(o);
    }
  }
  
  /**
   * For each reference property with a recorded copy, sets the copy's value to the target's copy
   * and redirects its presentation links. Example: in a whole copy, a property pointing at Z,
   * where Z was copied to Z', gets Z' on its copy; if Z has no copy, the copy keeps Z itself.
   */
  private void isNonNullRef(de.selvira.fentaro.e3.Object o) {
    for (ObjectProperty op : o.getProperties()) {
      if (op instanceof E3Property) {
        E3Property copy = (E3Property) copies.get(op);
        // Only a copied property is relinked, so an original keeps its reference. Relinking
        // happens when the reference is empty, when the whole project is copied, or when
        // the referenced object has a copy. In presentation mode a reference to an object outside
        // the copy is left unset on the copied property.
        if (copy != null && (((E3Property) op).getValue() == null || presentation == null 
            || copies.get(((E3Property) op).getValue()) != null)) {
          Object value = ((E3Property) op).getValue();
          // An empty reference leaves the copy's value unset, but its presentation links are still
          // redirected below.
          if (value != null) {
            copy.setValue(isNonNull(value));
            copy.update();
          }
          for (PresentationProperty pp : ((E3Property) op).getPresentationProperties()) {
            PresentationProperty presentationPropertyCopy = (PresentationProperty) isNonNull(pp);
            PresentationProperty destination = pp.getDestination();
            // A destination without a copy stays pointing at the original presentation property.
            if (destination != null) {
              presentationPropertyCopy.setDestination(
                  (PresentationProperty) isNonNull(destination));
              presentationPropertyCopy.update();
            }
          }
        }
      }
    }
  }
  
  /**
   * Handles each reference property of the object that has referencing properties but no
   * presentation links. It copies every referencing object with its properties, relinks them, and
   * then visits the property itself. In presentation mode the filters in isValidObject and
   * isValidProperty still apply, so a referencing object outside the presentation can stay
   * uncopied.
   */
  private void relinkReferences(PresentationObject po) {
    for (E3Property ep : po.getObject().getE3Properties()) {
      if (ep.getReferencingProperties().size() > 0 && ep.getPresentationProperties().size() <= 0) {
        for (E3Property r : ep.getReferencingProperties()) {
          isValidObject(r.getObject());
          for (ObjectProperty op : r.getObject().getProperties()) {
            isValidProperty(op);
          }
          isNonNullRef(r.getObject());
        }
        visitProperty(ep);
      }
    }
  }
  
}
