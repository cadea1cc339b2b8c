/*
 * Represents a model type as a JPA entity in MODEL_TYPE: the project it belongs to, its object
 * types, view types, models and localized texts, plus version data. Versions are stored as two
 * comma-separated lists, keys in the "key" name and values in languageVersion, and the version
 * methods parse and rebuild that map. merge folds this type's versions, object types, view types,
 * models' objects and views into the first model type and model of another project, matching
 * objects by their "key" name. deleteCascade soft-deletes the whole tree, starting with the
 * models.
 */
package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.LocalizedBaseObject;
import fentaro.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
@Table(name = "MODEL_TYPE" ,
       indexes = {@Index(columnList = "deleted")} )
public class ModelType
    extends LocalizedBaseObject
    {
    @Id
    @GeneratedValue (strategy  = GenerationType.IDENTITY)
    @Basic (optional = false)
    @Column (unique = true, nullable = false)
    
    private Long id;
    @Basic
    
    private Boolean deleted;
    @Basic
    
    private String fentaroBuild;
    @Basic
    
    private String fentaroVersion;
    @Basic
    
    private String languageVersion;
    @ManyToOne
    
    private Project project;
    @OneToMany (mappedBy = "localizable")
    
    private List<LocalizedModelType> localized = new ArrayList<>();
    @OneToMany (mappedBy = "modelType")
    
    private List<ObjectType> objectTypes = new ArrayList<>();
    @OneToMany (mappedBy = "modelType")
    
    private List<ViewType> viewTypes = new ArrayList<>();
    @OneToMany (mappedBy = "modelType")
    
    private List<Model> models = new ArrayList<>();

    public ModelType()
        {
        super();
        }

    // Like Model's copy constructor, this shares the four lists with the original instead of
    // copying them.
    public ModelType(final ModelType ORIG)
        {
        id = ORIG.id;
        deleted = ORIG.deleted;
        fentaroBuild = ORIG.fentaroBuild;
        fentaroVersion = ORIG.fentaroVersion;
        languageVersion = ORIG.languageVersion;
        project = ORIG.project;
        localized = ORIG.localized;
        objectTypes = ORIG.objectTypes;
        viewTypes = ORIG.viewTypes;
        models = ORIG.models;
        }

    // Restores the scalar fields and the project. setProject keeps both Project lists in step, and
    // the child lists are not touched.
    @Override
    public void copyFrom(ManagedObject o)
        {
        deleted = ((ModelType) o).deleted;
        fentaroBuild = ((ModelType) o).fentaroBuild;
        fentaroVersion = ((ModelType) o).fentaroVersion;
        languageVersion = ((ModelType) o).languageVersion;
        setProject(((ModelType) o).project);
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


    public String getFentaroBuild()
        {
        return fentaroBuild;
        }

    public void setFentaroBuild(final String v)
        {
        fentaroBuild = v;
        }

    public String getFentaroVersion()
        {
        return fentaroVersion;
        }

    public void setFentaroVersion(final String v)
        {
        fentaroVersion = v;
        }

    public String getLanguageVersion()
        {
        return languageVersion;
        }

    public void setLanguageVersion(final String v)
        {
        languageVersion = v;
        }

    public Project getProject()
        {
        return project;
        }

    // Takes this type out of the old project's list and adds it to the new one. With null it is
    // only detached.
    public void setProject(final Project v)
        {
        if (project != null)
            {
            project.remove(this);
            }
        project = v;
        if (project != null)
            {
            project.add(this);
            }
        }


    // This getter and the three below return new lists that leave out soft-deleted entries.
    @Override
    public List<LocalizedModelType> getLocalized()
        {
        return localized.stream().
            filter(lmt -> !lmt.isDeleted()).
            collect(Collectors.toList());
        }

    public List<ObjectType> getObjectTypes()
        {
        return objectTypes.stream().
            filter(lmt -> !lmt.isDeleted()).
            collect(Collectors.toList());
        }

    public List<ViewType> getViewTypes()
        {
        return viewTypes.stream().
            filter(lmt -> !lmt.isDeleted()).
            collect(Collectors.toList());
        }

    public List<Model> getModels()
        {
        return models.stream().
            filter(lmt -> !lmt.isDeleted()).
            collect(Collectors.toList());
        }

    @Override
    public LocalizedText createLocalized(String locale)
        {
        LocalizedModelType rval = new LocalizedModelType();
        rval.setLocalizable(this);
        rval.update();
        return rval;
        }

    // Collects presentation types depth first: a view type's own entries come before those of its
    // nested view types. The top level uses only non-deleted view types, and nested levels use
    // whatever vt.getViewTypes returns.
    public List<PresentationType> getPresentationTypes()
        {
        ArrayList<PresentationType> rval =
            new ArrayList<>();
        for (ViewType vt : getViewTypes())
            {
            collectPresentationTypes(vt, rval);
            }
        return rval;
        }

    // Appends to target rather than building a new list, so the results of one walk end up in a
    // single list.
    private void collectPresentationTypes(ViewType vt,
                                          List<PresentationType> target)
        {
        for (PresentationType pt : vt.getPresentationTypes())
            {
            target.add(pt);
            }
        for (ViewType vt2 : vt.getViewTypes())
            {
            collectPresentationTypes(vt2, target);
            }
        }

    // Returns the first non-deleted object type whose name in the locale equals key, or null. A
    // null locale falls back to the session language.
    public ObjectType getObjectType(final String key,String locale)
        {
        if (locale==null) {
            locale=DatabaseSession.getInstance().getLanguage();
        }
        for (ObjectType o : getObjectTypes())
            {
            if (key.equals(o.getName(locale)))
                {
                return o;
                }
            }
        return null;
        }


    // These methods change only this side of each relation and do not check for duplicates. The
    // children's setters are expected to call them.
    public void remove(ViewType viewType)
        {
        viewTypes.remove(viewType);
        }

    public void add(ViewType ot)
        {
        viewTypes.add(ot);
        }

    public void remove(ObjectType ot)
        {
        objectTypes.remove(ot);
        }

    public void add(ObjectType ot)
        {
        objectTypes.add(ot);
        }

    public void remove(LocalizedModelType v)
        {
        localized.remove(v);
        }

    public void add(LocalizedModelType v)
        {
        localized.add(v);
        }

    public void remove(Model v)
        {
        models.remove(v);
        }

    public void add(Model v)
        {
        models.add(v);
        }


    @Override
    public void delete()
        {
        if (getProject() != null)
            {
            getProject().remove(this);
            }
        super.delete();
        }

    // Each list is copied before iterating, so a child's cascade cannot disturb the loop. Every
    // child's setDeleted calls update(), and the type itself is marked last.
    public void deleteCascade()
        {
        // first models
        List<Model> ml = new ArrayList<>(getModels());
        ml.forEach(Model::deleteCascade);

        new ArrayList<>(getViewTypes()).forEach(ViewType::deleteCascade);
        new ArrayList<>(getObjectTypes()).forEach(ObjectType::deleteCascade);
        new ArrayList<>(getLocalized()).forEach(
            LocalizedModelType::deleteCascade);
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
        if ((deleted != null) && (deleted.booleanValue() == v))
            {
            return;
            }
        deleted = v;
        update();
        }

    public HashMap<String, String> getVersions()
        {
        HashMap<String, String> rval = new HashMap<>();
        // Both the "key" name and languageVersion must be non-null, or split throws. Note that
        // split drops trailing empty parts, so "a,b," yields two keys.
        String[] keys = getName("key").split(",");
        String[] versions = this.getLanguageVersion().split(",");
        // Pairs keys and versions by index. Keys without a matching version are skipped, and extra
        // versions are ignored.
        for (int i = 0; i < keys.length; i++)
            {
            if (versions.length <= i)
                {
                continue;
                }
            // With keys "a,2.0" and versions "1.0,b", index 0 gives a→1.0. At index 1 the key
            // "2.0" starts with a digit, so the two are swapped and the entry becomes b→2.0.
            if ((keys[i].length() > 0) &&
                Character.isDigit(keys[i].charAt(0)))
                {
                // the beginning of the key is a digit: swap it with the version
                String tmp = keys[i];
                keys[i] = versions[i];
                versions[i] = tmp;
                }
            rval.put(keys[i], versions[i]);
            }

        return rval;
        }

    // Writes keys and values in the same map iteration order, so the index pairing holds when
    // getVersions reads them back. An empty map stores two empty strings. Keys and values must not
    // contain commas. Nothing is saved here, so callers call update().
    public void setVersions(HashMap<String, String> versions)
        {
        String keys = "";
        String vs = "";
        for (String key : versions.keySet())
            {
            if (keys.length() > 0)
                {
                keys += ",";
                vs += ",";
                }
            keys += key;
            vs += versions.get(key);
            }
        setName(keys, "key");
        setLanguageVersion(vs);
        }

    // Parses the whole map, replaces or adds the one key and writes everything back. Entry order
    // may change because it follows HashMap order.
    public void setVersion(String version, String key)
        {
        HashMap<String, String> map = getVersions();
        map.put(key, version);
        setVersions(map);
        }

    public String getVersion(String key)
        {
        return getVersions().get(key);
        }

    /**
     * merges the types and models of this model type into the first model
     * type and the first model of the given project. Objects whose key
     * already exists in that model are not moved; instead, the properties
     * referencing them are redirected to the existing object.
     *
     * @param other
     */
    public void merge(Project other)
        {
        // get the first model and modelType
        Model firstModel = other.getAnyModel();
        // The other project must have at least one model type, or get(0) throws.
        ModelType firstModelType = other.getModelTypes().get (0);

        // merge the versions
        HashMap<String,String> hs=new HashMap<>(firstModelType.getVersions());
        // On a key clash this type's version wins: first {a:1} merged with this {a:2, b:3} gives
        // {a:2, b:3}.
        for (Map.Entry<String, String> entry:getVersions().entrySet()) {
            hs.put(entry.getKey(),entry.getValue());
        }
        firstModelType.setVersions(hs);
        firstModelType.update();

        // scan and transform object types of this modeltype
        for (ObjectType ot : new ArrayList<>(getObjectTypes()))
            {
            // Each object type merges itself into firstModelType. The loop runs on a copy, so
            // changes to this type's list during the merge do not disturb it.
            ot.merge(firstModelType);
            }
        // scan and transform view types of this modeltype
        for (ViewType ot : new ArrayList<>(getViewTypes()))
            {
            ot.merge(firstModelType);
            }

        // for each model of this
        for (Model model : new ArrayList<>(getModels()))
            {
            // find the first view of the first model 
            View firstView=firstModel.getViews().stream().
                filter(v -> !v.isDeleted()).
                findFirst().orElse(firstModel.getAnyView());
                
            // scan and transform objects of that model
            for (Object o : new ArrayList<>(model.getObjects()))
                {
                // search for the object of "o" in the firstModel
                String key = o.getName("key");
                // An object without a "key" name cannot be matched, so it is moved to firstModel
                // as it is.
                if (key == null)
                    {
                    o.setModel(firstModel);
                    o.update();
                    }
                else
                    {
                    // The lookup passes "key" as the locale, the same one getName("key") used
                    // above.
                    Object x = firstModel.getObject(key, "key");
                    if (x == null)
                        {
                        o.setModel(firstModel);
                        o.update();
                        }
                    else
                        {
                        // A matching object already exists, so only the properties that point at o
                        // are redirected to it. o itself stays in its old model.
                        for (E3Property p : o.getReferencingProperties())
                            {
                            p.setObjectValue(x);
                            p.update();
                            }
                        }
                    }
                }
            // scan and transform views of the model
            for (View v : model.getViews())
                {
                // move all views from v to firstView
                for (View view : new ArrayList<>(v.getViews()))
                    {
                    // firstView is the first non-deleted view of firstModel, else its first view
                    // of any state, or null when it has none. That null is then passed to setView.
                    // Child views of every view, deleted or not, are reparented, but the views v
                    // themselves are not moved.
                    view.setView(firstView);
                    view.update();
                    }
                // move all presentations from v to firstView
                for (Presentation p : new ArrayList<>(v.getPresentations()))
                    {
                    p.setView(firstView);
                    p.update();
                    }
                }

            }
        }

    }
