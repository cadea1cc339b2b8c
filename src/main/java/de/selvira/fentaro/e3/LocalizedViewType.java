/*
 * Stores one locale's name and information text for a ViewType as a JPA entity in
 * LOCALIZED_VIEW_TYPE, tied to its owner through localizable. Deleting is soft by default:
 * deleteCascade sets the deleted flag, which saves through the inherited update(). delete() first
 * unlinks from the owner and then runs the inherited removal. The copy constructor and copyFrom
 * let a snapshot be taken and written back later. copyFrom sets the owner through setLocalizable
 * so that the owner's list follows the restored link.
 */
package de.selvira.fentaro.e3;

import fentaro.LocalizedText;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "LOCALIZED_VIEW_TYPE" ,
       indexes = {@Index(columnList = "deleted")} )
public class LocalizedViewType extends LocalizedText
    {
    @Id
    @GeneratedValue (strategy  = GenerationType.IDENTITY)
    @Basic (optional = false)
    @Column (unique = true, nullable = false)
    
    private Long id;
    @Basic
    
    private Boolean deleted;
    @Basic
    @Column(length = 32672)
    
    private String information;
    @Basic
    @Column(length = 32672)
    
    private String name;
    @Basic
    
    private String locale;
    @ManyToOne
    
    private ViewType localizable;

    public LocalizedViewType()
        {
        }

    // Copies every field, id included, into a new instance. This one-argument form, taking the
    // object's own class, is the constructor ManagedObject.simpleCopy looks up by reflection.
    public LocalizedViewType(final LocalizedViewType ORIG)
        {
        id = ORIG.id;
        deleted = ORIG.deleted;
        information = ORIG.information;
        name = ORIG.name;
        locale = ORIG.locale;
        localizable = ORIG.localizable;
        }

    // Writes another instance's state into this one; any argument that is not a LocalizedViewType
    // fails the cast with ClassCastException. The id is kept, and the owner goes through
    // setLocalizable so that both the old and the new ViewType lists are adjusted.
    @Override
    public void copyFrom(final ManagedObject o)
        {
        deleted = ((LocalizedViewType) o).deleted;
        information = ((LocalizedViewType) o).information;
        name = ((LocalizedViewType) o).name;
        locale = ((LocalizedViewType) o).locale;
        setLocalizable(((LocalizedViewType) o).localizable);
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


    @Override
    public String getInformation()
        {
        return information;
        }

    @Override
    public void setInformation(final String v)
        {
        information = v;
        }

    @Override
    public String getName()
        {
        return name;
        }

    @Override
    public void setName(final String v)
        {
        name = v;
        }

    @Override
    public String getLocale()
        {
        return locale;
        }

    @Override
    public void setLocale(final String v)
        {
        locale = v;
        }


    public ViewType getLocalizable()
        {
        return localizable;
        }

    // Keeps both sides of the link in step: this entity is taken out of the previous owner's list
    // before it is added to the new one. With null it is only detached. invalidate() is called
    // only when a new owner is set.
    public void setLocalizable(final ViewType v)
        {
        if (localizable != null)
            {
            localizable.remove(this);
            }
        localizable = v;
        if (localizable != null)
            {
            localizable.add(this);
            localizable.invalidate();
            }
        }


    // Removes this entity from the owner's list before the inherited delete. Without this the
    // ViewType would keep listing an entity that is being removed.
    @Override
    public void delete()
        {
        if (getLocalizable() != null)
            {
            getLocalizable().remove(this);
            }
        super.delete();
        }

    public void deleteCascade()
        {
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
        // A null flag counts as not deleted.
        return deleted == null ? false : deleted.booleanValue();
        }

    @Override
    public void setDeleted(final boolean v)
        {
        // The write is skipped only when the stored flag already equals v. A null flag is always
        // written, so setDeleted(false) on a new object still stores false and calls update().
        if ((deleted != null) && (deleted.booleanValue() == v))
            {
            return;
            }
        deleted = v;
        update();
        }


    }
