/*
 * Wraps another ValueGroupingManager so that queries and the grouping and group creation calls go
 * straight to it. Group deletion, renaming, subgroup and value moves, clearing and include/exclude
 * changes are instead queued as operations, each in its own transaction on the shared queue. The
 * constructor makes this wrapper the main manager of the wrapped one, so the wrapped manager
 * refers back here. Listeners are kept per grouping in this class. The first add or remove for a
 * grouping also registers the notification buffer with the wrapped manager, so
 * setNotificationBuffer needs to be called before that; otherwise the field passed then is null.
 */
package com.sellenia.knowledgebase.grouping;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.operation.AddSubgroup;
import com.sellenia.knowledgebase.grouping.operation.ClearValueGroup;
import com.sellenia.knowledgebase.grouping.operation.DeleteValueGroup;
import com.sellenia.knowledgebase.grouping.operation.IncludeDomain;
import com.sellenia.knowledgebase.grouping.operation.IncludeRange;
import com.sellenia.knowledgebase.grouping.operation.IncludeValue;
import com.sellenia.knowledgebase.grouping.operation.MoveSubgroup;
import com.sellenia.knowledgebase.grouping.operation.MoveValue;
import com.sellenia.knowledgebase.grouping.operation.RemoveSubgroup;
import com.sellenia.knowledgebase.grouping.operation.RenameValueGroup;
import com.sellenia.knowledgebase.imp.AllInOneNotificationBuffer;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransactionImp;
import com.sellenia.knowledgebase.transaction.Queue;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.ValueRange;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AdvancedValueGroupingManager implements ValueGroupingManager
{
    /**
     * Wrapped manager that receives every delegated query and direct create, delete and recreate
     * call.
     */
    private ValueGroupingManager realManager;
    /**
     * Queue given to each transaction built by requestCommit.
     */
    private Queue queue;
    /**
     * Maps each ValueGrouping to its ConcurrentlyModifiableCollection of listeners. An entry
     * exists once a listener has been added or removed for that grouping, and entries are never
     * taken out.
     */
    private Map listeners;
    /**
     * Listener handed to the wrapped manager for each grouping that gets an entry in listeners; it
     * is null until setNotificationBuffer is called.
     */
    private AllInOneNotificationBuffer buffer;
    
    public AdvancedValueGroupingManager(ValueGroupingManager realManager, Queue queue)
    {
        this.listeners = new HashMap();
        this.realManager = realManager;
        this.queue = queue;
        
        // The back-link is set only when a wrapped manager is given.
        if (realManager != null) {
            realManager.setMainManager(this);
        }
    }

    public void setNotificationBuffer(AllInOneNotificationBuffer buffer)
    {
        this.buffer = buffer;
    }
    
    /**
     * This wrapper keeps no main-manager reference of its own. Passing another manager here
     * repoints the wrapped manager and replaces the link to this wrapper made in the constructor.
     */
    @Override
    public void setMainManager(ValueGroupingManager mainManager)
    {
        // Pass the main manager on to the real manager
        realManager.setMainManager(mainManager);
    }

    /**
     * Wraps one operation in a fresh transaction on the shared queue and requests its commit.
     * Whether the change has been applied when this returns is decided by the transaction and
     * queue, not here.
     */
    private void requestCommit(KnowledgeBaseOperation oper)
    {
        KnowledgeBaseTransaction tr = new KnowledgeBaseTransactionImp(queue);
        tr.addOperation(oper);
        tr.requestCommit();
    }
    
    // Queries are delegated directly, modifications go through transactions
    
    @Override
    public ValueGrouping createGrouping(String name, Variable variable)
    {
        // Grouping creation and deletion bypass transactions and reach the wrapped manager at
        // once.
        return realManager.createGrouping(name, variable);
    }

    @Override
    public void deleteGrouping(String name)
    {
        realManager.deleteGrouping(name);
    }

    @Override
    public ValueGrouping getGrouping(String name)
    {
        return realManager.getGrouping(name);
    }

    @Override
    public Map getGroupings()
    {
        return realManager.getGroupings();
    }

    @Override
    public ValueGroup createGroup(ValueGrouping grouping, String groupName)
    {
        return realManager.createGroup(grouping, groupName);
    }

    @Override
    public void recreateGroup(ValueGroup group)
    {
        // Like createGroup, recreation is direct, whereas deleteGroup below is queued.
        realManager.recreateGroup(group); 
    }

    @Override
    public void deleteGroup(ValueGroup valueGroup)
    {
        requestCommit(new DeleteValueGroup(valueGroup));
    }

    @Override
    public ValueGroup findGroup(ValueGrouping grouping, String name)
    {
        return realManager.findGroup(grouping, name);
    }
    
    @Override
    public ValueGroup findGroup(ValueGroup rootGroup, Value value)
    {
        return realManager.findGroup(rootGroup, value);
    }

    @Override
    public ValueGroup findParentGroup(ValueGroup rootGroup, ValueGroup subgroup)
    {
        return realManager.findParentGroup(rootGroup, subgroup);
    }

    @Override
    public void renameGroup(ValueGroup group, String newName)
    {
        requestCommit(new RenameValueGroup(group, newName));
    }

    @Override
    public void addSubgroup(ValueGroup parent, ValueGroup child)
    {
        requestCommit(new AddSubgroup(parent, child));
    }

    @Override
    public void removeSubgroup(ValueGroup parent, ValueGroup child)
    {
        requestCommit(new RemoveSubgroup(parent, child));
    }

    @Override
    public Collection getSubgroups(ValueGroup parent)
    {
        return realManager.getSubgroups(parent);
    }

    @Override
    public boolean isSubgroup(ValueGroup child, ValueGroup parent, boolean recursive)
    {
        return realManager.isSubgroup(child, parent, recursive);
    }

    @Override
    public void moveValue(ValueGroup fromGroup, ValueGroup toGroup, DiscreteValue value)
    {
        requestCommit(new MoveValue(fromGroup, toGroup, value));
    }

    @Override
    public void moveSubgroup(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup)
    {
        requestCommit(new MoveSubgroup(oldParent, newParent, movedGroup));
    }

    @Override
    public ValueDomain getValueDomain(ValueGroup group)
    {
        return realManager.getValueDomain(group);
    }

    @Override
    public ValueDomain getLocalValueDomain(ValueGroup group)
    {
        return realManager.getLocalValueDomain(group);
    }

    @Override
    public void clearGroup(ValueGroup group)
    {
        requestCommit(new ClearValueGroup(group));
    }

    @Override
    public void include(ValueGroup group, DiscreteValue value)
    {
        // The boolean on IncludeValue, IncludeRange and IncludeDomain selects the direction. True
        // here includes, and the exclude methods below pass false to the same operation types.
        requestCommit(new IncludeValue(group, value, true));
    }

    @Override
    public void include(ValueGroup group, ValueRange range)
    {
        requestCommit(new IncludeRange(group, range, true));
    }

    @Override
    public void include(ValueGroup group, ValueDomain valueDomain)
    {
        requestCommit(new IncludeDomain(group, valueDomain, true));
    }

    @Override
    public void exclude(ValueGroup group, DiscreteValue value)
    {
        requestCommit(new IncludeValue(group, value, false));
    }

    @Override
    public void exclude(ValueGroup group, ValueRange range)
    {
        requestCommit(new IncludeRange(group, range, false));
    }

    @Override
    public void exclude(ValueGroup group, ValueDomain valueDomain)
    {
        requestCommit(new IncludeDomain(group, valueDomain, false));
    }

    /**
     * Returns the listeners registered for given grouping
     * 
     * @param grouping Grouping whose listeners are returned
     * @return Array of listeners, or <code>null</code> if none have been registered
     */
    public ValueGroupingListener[] getListenerArray(ValueGrouping grouping)
    {
        // The cast holds because getListeners is the only code that puts values into the map.
        ConcurrentlyModifiableCollection coll =
            (ConcurrentlyModifiableCollection)listeners.get(grouping);
        // Returns null, not an empty array, when no listener was ever added or removed for the
        // grouping.
        if (coll == null)
            return null;
        // Copies the listeners into an array sized to the collection, so callers iterate a
        // separate array rather than the live collection.
        ValueGroupingListener[] arr =
            new ValueGroupingListener[coll.size()];
        return (ValueGroupingListener[])coll.toArray(arr);
    }
    
    /**
     * Retrieves (or creates a new) listener collection for given grouping
     * 
     * @param grouping Grouping to use
     * @return Listener collection for the specified grouping
     */
    private ConcurrentlyModifiableCollection getListeners(ValueGrouping grouping)
    {
        ConcurrentlyModifiableCollection coll =
            (ConcurrentlyModifiableCollection)listeners.get(grouping);
        
        // Create a new collection and register the buffer with the real manager if none exists
        if (coll == null) {
            // The first access for a grouping creates its collection and registers the
            // notification buffer with the wrapped manager. Later calls find the entry and skip
            // registration, so the buffer is registered at most once per grouping from here.
            coll = new ConcurrentlyModifiableCollection();
            listeners.put(grouping, coll);
            realManager.addListener(grouping, buffer);
        }
            
        return coll;
    }

    @Override
    public void addListener(ValueGrouping grouping, ValueGroupingListener listener)
    {
        // The listener is stored only in this class's collection and is not passed to the wrapped
        // manager.
        getListeners(grouping).add(listener);
    }

    @Override
    public void removeListener(ValueGrouping grouping, ValueGroupingListener listener)
    {
        // Removing from a grouping with no entry still creates an empty collection and registers
        // the buffer.
        getListeners(grouping).remove(listener);
    }
}
