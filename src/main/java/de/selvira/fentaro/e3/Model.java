/*
 * Holds one model as a JPA entity in MODEL: its ModelType, its localized texts, its objects and
 * its views. The model side of each relation is a plain list that the children's setters keep up
 * to date through add and remove. getLocalized and getObjects hide soft-deleted entries, and the
 * name lookups build on that filtered list. deleteCascade soft-deletes the whole tree below the
 * model before marking the model itself. The copy constructor and copyFrom serve undo snapshots
 * and restores.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedObject2;
import fentaro.LocalizedText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "MODEL", indexes = @Index(columnList = "deleted"))
public class Model
    extends LocalizedObject2

    {

    @Id
    @GeneratedValue (strategy  = GenerationType.IDENTITY)
    @Basic (optional = false)
    @Column (unique = true, nullable = false)
    private Long id;
    @Basic
    private Boolean deleted;
    @ManyToOne
    private ModelType modelType;
    @OneToMany (mappedBy = "localizable")
    private List<LocalizedModel> localized = new ArrayList<>();
    /**
     * Object here is this package's own entity type, which shadows java.lang.Object. Its
     * isDeleted, getObjectType and deleteCascade are used below.
     */
    @OneToMany (mappedBy = "model")
    private List<Object> objects = new ArrayList<>();
    @OneToMany (mappedBy = "model")
    private List<View> views = new ArrayList<>();

    public Model()
        {
        }

    /**
     * The three lists are shared with the original, not copied. A snapshot made this way therefore
     * sees later additions and removals on them.
     */
    public Model(final Model ORIG)
        {
        id = ORIG.id;
        deleted = ORIG.deleted;
        modelType = ORIG.modelType;
        localized = ORIG.localized;
        objects = ORIG.objects;
        views = ORIG.views;
        }

    /**
     * Restores only the deleted flag and the model type. The child lists are left as they are.
     * setModelType moves this model between the two ModelType lists.
     */
    @Override
    public void copyFrom(final ManagedObject o)
        {
        deleted = ((Model) o).deleted;
        setModelType(((Model) o).modelType);
        }

    @PostPersist
    @Override
    protected void onPostPersist()
        {
        super.onPostPersist();
        }

    @PostLoad
    @Override
    protected void onPostLoad()
        {
        super.onPostLoad();
        }

    @PostRemove
    @Override
    protected void onPostRemove()
        {
        super.onPostRemove();
        }

    public Long getId()
        {
        return id;
        }

    public void setId(final Long id)
        {
        this.id = id;
        }


    public ModelType getModelType()
        {
        return modelType;
        }

    /**
     * Detaches this model from the old type's list and attaches it to the new one. A null argument
     * leaves the model without a type.
     */
    public void setModelType(final ModelType v)
        {
        if (modelType != null)
            {
            modelType.remove(this);
            }
        modelType = v;
        if (modelType != null)
            {
            modelType.add(this);
            }
        }


    @Override
    public List<LocalizedModel> getLocalized()
        {
        // Returns a new list of the non-deleted entries, so changing the result does not touch the
        // mapped collection.
        return localized.stream().
            filter(lm -> !lm.isDeleted()).
            collect(Collectors.toList());
        }

    public List<Object> getObjects()
        {
        return objects.stream().
            filter(lm -> !lm.isDeleted()).
            collect(Collectors.toList());
        }

    /**
     * Unlike the other getters, this returns the live mapped list, soft-deleted views included.
     * Changes to it change the model.
     */
    public List<View> getViews()
        {
        return views;
        }

    @Override
    public LocalizedText createLocalized(String locale)
        {
        // The new text is linked to this model and saved right away through update().
        LocalizedModel rval = new LocalizedModel();
        rval.setLocalizable(this);
        rval.update();
        return rval;
        }
    
    /**
     * Returns the first view of the model, or null if the model has no view.
     * @return 
     */
    public View getAnyView() {
        // getViews is unfiltered, so the view returned here can be a soft-deleted one.
        Iterator<View> it=getViews().iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }
    
    /**
     * Matches on the object type's name in the given locale, falling back to the session language
     * when locale is null. For example, with objectType "Actor" and locale "de", only non-deleted
     * objects whose type is called "Actor" in "de" are returned, in list order. objectType must
     * not be null.
     */
    public List<Object> getObjects(final String objectType,String locale)
        {
        List<Object> rval = new ArrayList<>();
        if (locale==null) {
            locale=DatabaseSession.getInstance().getLanguage();
        }
        for (Object object : getObjects())
            {
            if (objectType.equals(object.getObjectType().getName(locale)))
                {
                rval.add(object);
                }
            }
        return rval;
        }

    /**
     * Returns the first non-deleted object whose name in the locale equals key, or null when there
     * is none. key must not be null.
     */
    public Object getObject(String key,String locale)
        {
        if (locale==null) {
            locale=DatabaseSession.getInstance().getLanguage();
        }
        for (Object o : getObjects())
            {
            if (key.equals(o.getName(locale)))
                {
                return o;
                }
            }
        return null;
        }


    /**
     * These only change this side of the relation and do not check for duplicates. Callers such as
     * the children's setters are expected to update the back reference.
     */
    public void remove(View o)
        {
        views.remove(o);
        }

    public void add(View o)
        {
        views.add(o);
        }
    public void remove(Object o)
        {
        objects.remove(o);
        }

    public void add(Object o)
        {
        objects.add(o);
        }

    public void remove(LocalizedModel v)
        {
        localized.remove(v);
        }

    public void add(LocalizedModel v)
        {
        localized.add(v);
        }


    @Override
    public void delete()
        {
        if (getModelType() != null)
            {
            getModelType().remove(this);
            }
        super.delete();
        }

    /**
     * Each list is copied before iterating, so the loops do not depend on changes the children
     * make to these lists. Children are marked first and the model last. Only non-deleted objects
     * and localized texts are visited, but every view is visited.
     */
    public void deleteCascade()
        {
        new ArrayList<>(getViews()).forEach(View::deleteCascade);
        new ArrayList<>(getObjects()).forEach(Object::deleteCascade);
        new ArrayList<>(getLocalized()).forEach(LocalizedModel::deleteCascade);
        setDeleted(true);
        }

    @PostUpdate
    @Override
    protected void onPostUpdate()
        {
        super.onPostUpdate();
        }


    @Override
    public boolean isDeleted()
        {
        return deleted == null ? false : deleted.booleanValue();
        }

    @Override
    public void setDeleted(final boolean v)
        {
        // Same rule as in the other entities: the save is skipped only when a non-null flag
        // already equals v.
        if ((deleted != null) && (deleted.booleanValue() == v))
            {
            return;
            }
        deleted = v;
        update();
        }

    }
