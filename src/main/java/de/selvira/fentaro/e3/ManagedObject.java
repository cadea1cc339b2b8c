package de.selvira.fentaro.e3;

import fentaro.DatabaseSession;
import fentaro.DeleteUndoAction;
import fentaro.Log;
import fentaro.RestoreUndoAction;

/**
 * Base for entities that keep a snapshot, taken after load, persist or update, which serves both
 * as undo state and as the persistence marker.
 */
public abstract class ManagedObject
    {

    private ManagedObject undoObject;

    /**
     * delete this object by removing it from the entity manager.
     */
    public void delete()
        {
        DatabaseSession.getInstance().entityManager.remove(this);
        }

    /**
     * Needs a public constructor taking the object's own class. Any failure is logged and yields
     * null, which makes isPersistent false.
     */
    private ManagedObject simpleCopy()
        {
        try
            {
            return getClass().getConstructor (getClass()).
                newInstance(this);
            }
        catch (Throwable t)
            {
            Log.reportWarning("can not copy", t);
            }
        return null;
        }

    /**
     * copy all data of object into this object.
     * @param o
     */
    public abstract void copyFrom(ManagedObject o);
    

    public ManagedObject getUndoObject()
        {
        return undoObject;
        }

    protected void onPostUpdate()
        {
        undoObject = simpleCopy();
        }

    protected void onPostPersist()
        {
        undoObject = simpleCopy();
        }

    protected void onPostLoad()
        {
        undoObject = simpleCopy();
        }

    protected void onPostRemove()
        {
        }

    /**
     * the object is persistent once a copy for undo has been taken
     * (after persist, load or update).
     * @return
     */
    public boolean isPersistent()
        {
        if (undoObject == null)
            {
            return false;
            }
        return true;
        }


    public abstract boolean isDeleted();

    public abstract void setDeleted(boolean v);

    /**
     * persists the current object and, while recording, registers the
     * matching undo action.
     */
    public void update()
        {
        DatabaseSession session = DatabaseSession.getInstance();
        ManagedObject mo = this;
        // Marks the session modified even when no undo is being recorded.
        session.modified = true;

        // A known object gets an undo that restores it. A new one is persisted first and gets an
        // undo that deletes it.
        if (mo.isPersistent())
            {
            if (session.recording)
                {
                session.currentStack.peek().add
                    (new RestoreUndoAction(mo));
                }

            session.entityManager.persist(mo);
            }
        else
            {

            session.entityManager.persist(mo);
            if (session.recording)
                {
                session.currentStack.peek().add(
                    new DeleteUndoAction(mo));
                }
            }
        }
    }
