/*
 * Collects knowledge base, unique property and value grouping events into batches while keeping
 * their global order, so they can later be handed to a queue for delivery. Each incoming event
 * becomes an ordered notification object and takes the next number from a counter shared by all
 * kinds. It is then filed into a NotificationSet: one set for property events, one per knowledge
 * base subset for fact events, and one per grouping for grouping events. Each set is created on
 * the first event of its kind in a batch and captures the current listeners of its source at that
 * moment. moveNotifications hands all sets to a queue and starts a new batch; undoable
 * notifications are also kept, newest first, until then.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.AdvancedValueGroupingManager;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.grouping.notification.GroupCleared;
import com.sellenia.knowledgebase.grouping.notification.GroupCreated;
import com.sellenia.knowledgebase.grouping.notification.GroupDeleted;
import com.sellenia.knowledgebase.grouping.notification.GroupRenamed;
import com.sellenia.knowledgebase.grouping.notification.GroupingOrganized;
import com.sellenia.knowledgebase.grouping.notification.RangeAdded;
import com.sellenia.knowledgebase.grouping.notification.SubgroupAdded;
import com.sellenia.knowledgebase.grouping.notification.SubgroupMoved;
import com.sellenia.knowledgebase.grouping.notification.ValueAdded;
import com.sellenia.knowledgebase.grouping.notification.ValueMoved;
import com.sellenia.knowledgebase.transaction.FactAdded;
import com.sellenia.knowledgebase.transaction.FactRemoved;
import com.sellenia.knowledgebase.transaction.NotificationSet;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.PropertyAdded;
import com.sellenia.knowledgebase.transaction.PropertyChanged;
import com.sellenia.knowledgebase.transaction.PropertyRemoved;
import com.sellenia.knowledgebase.transaction.Queue;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.knowledgebase.value.ValueRange;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * <p>
 * This class takes in notifications in such way that the order of notifications
 * are not lost. All kinds of notifications are kept in one ordered list. This 
 * buffer has three kinds of NotificationSet's inside to allow fast distribution
 * of notifications.
 * </p>
 */
public class AllInOneNotificationBuffer implements PropertyListener, FactListener, ValueGroupingListener {
    
    /**
     * Supplies the listener array for each grouping set.
     */
    private AdvancedValueGroupingManager groupingManager;
    /**
     * Supplies the listener array for the property set through getListeners.
     */
    private AbstractUniqueValueManager   UM;
    /**
     * Null until the first property event of a batch, and reset to null by moveNotifications.
     */
    private NotificationSet              propertyNotificationSet;
    /**
     * Keyed by knowledge base subset; each subset gets its own set and its own listener snapshot.
     */
    private Map                          knowledgeBaseNotificationSets   = new HashMap();
    /**
     * Keyed by ValueGrouping; events for all groups of one grouping, including moves, share one
     * set.
     */
    private Map                          groupingNotificationSets        = new HashMap();
    /**
     * Holds the undoable notifications of the current batch, newest at the head.
     */
    private LinkedList                   undoables                       = new LinkedList();
    /**
     * Not reset by moveNotifications, so numbers keep rising across batches and stay unique for
     * the buffer's life; if one batch numbers three events 0, 1 and 2, the next batch starts at 3.
     */
    private long                         nextOrderNumber                 = 0;
    
    /**
     * Creates a new AllInOneNotificationBuffer.
     */
    public AllInOneNotificationBuffer(AbstractUniqueValueManager UM, AdvancedValueGroupingManager groupingManager) {
        // Both managers are used only to read listener lists when a set is first created in a
        // batch.
        this.UM              = UM;
        this.groupingManager = groupingManager;
    }
    
    /**
     * Moves all notifications to queue and prepares for processing new notifications.
     */
    public void moveNotifications(Queue queue) {
        // Property events go to the queue first, then subset sets, then grouping sets; the order
        // numbers on the notifications record the order in which events arrived, which this queue
        // sequence does not.
        if (propertyNotificationSet != null)
            queue.add(propertyNotificationSet);
        // Only the values are used; HashMap iteration order is unspecified, so subset sets reach
        // the queue in no fixed order.
        for (Iterator i = knowledgeBaseNotificationSets.entrySet().iterator(); i.hasNext();) {
            Map.Entry    e              = (Map.Entry)i.next();
            queue.add(e.getValue());
        }
        for (Iterator i = groupingNotificationSets.values().iterator(); i.hasNext();) {
            queue.add((NotificationSet)i.next());
        }
        
        // Reset notification buffers.
        groupingNotificationSets.clear();
        // Clearing after the hand-off means the next event of each kind creates a fresh set with a
        // new listener snapshot.
        propertyNotificationSet = null;
        knowledgeBaseNotificationSets.clear();
        // The list returned by getUndoables is this same object, so a caller holding it sees it
        // emptied here.
        undoables.clear();
    }
    
    /**
     * Returns list of undoable knowledge base changes stored to this buffer.
     * Latest one is in the first in this list.
     */
    public List getUndoables() {
        // Returns the live list, not a copy; it grows as events arrive and is cleared by
        // moveNotifications.
        return undoables;
    }

    /*-------------------------------------------------------------------------
     * Implementation of PropertyListener-interface (UniqueValueManager)
     *------------------------------------------------------------------------*/
    
    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyAdded(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public void propertyAdded(UniqueValue unique, Variable variable, Value value) {
        // All property events from the unique value manager share one set per batch, whatever the
        // unique or variable.
        addNotification(new PropertyAdded(unique, variable, value), getPropertyNotificationSet());
    }

    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyChanged(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value, Value)
     */
    public void propertyChanged(UniqueValue unique, Variable variable, Value oldValue, Value newValue) {
        addNotification(new PropertyChanged(unique, variable, oldValue, newValue), getPropertyNotificationSet());
    }

    /**
     * @see com.sellenia.knowledgebase.PropertyListener#propertyRemoved(com.sellenia.knowledgebase.value.UniqueValue, Variable, Value)
     */
    public void propertyRemoved(UniqueValue unique, Variable variable, Value value) {
        addNotification(new PropertyRemoved(unique, variable, value), getPropertyNotificationSet());
    }
    
    
    /*-------------------------------------------------------------------------
     * Implementation of FactListener-interface (KnowledgeBase)
     *------------------------------------------------------------------------*/

    /**
     * @see com.sellenia.knowledgebase.FactListener#factAdded(KnowledgeBaseSubset, AssignmentChain)
     */
    public void factAdded(KnowledgeBaseSubset subset, AssignmentChain chain) {
        // Fact events go to the set for their own subset, so listeners captured for one subset do
        // not receive facts from another.
        addNotification(new FactAdded(chain), getKBNotificationSet(subset));
    }

    /**
     * @see com.sellenia.knowledgebase.FactListener#factRemoved(KnowledgeBaseSubset, AssignmentChain)
     */
    public void factRemoved(KnowledgeBaseSubset subset, AssignmentChain chain) {
        addNotification(new FactRemoved(chain), getKBNotificationSet(subset));
    }
    
    /*-------------------------------------------------------------------------
     * Helper methods to save notifications
     *------------------------------------------------------------------------*/
    
    private void addNotification(OrderedNotification notification, NotificationSet notificationSet) {
        // Numbering happens before filing, so each notification records its arrival position
        // across all sets; the post-increment gives the first event 0.
        notification.setOrderNumber(nextOrderNumber++);
        notificationSet.addNotification(notification);
        // Only notifications whose classes implement UndoableKnowledgeBaseOperation are recorded;
        // addFirst keeps the newest at the head, so walking the list in order reverses the
        // changes.
        if (notification instanceof UndoableKnowledgeBaseOperation)
            undoables.addFirst(notification);
    }
    
    private NotificationSet getPropertyNotificationSet() {
        // Listeners are captured once per batch here; a listener registered with the manager later
        // in the same batch is not in this set.
        if (propertyNotificationSet == null)
            propertyNotificationSet = new NotificationSet(UM.getListeners());
        return propertyNotificationSet;
    }
    
    private NotificationSet getKBNotificationSet(KnowledgeBaseSubset subset) {
        NotificationSet kbSet = null;
        kbSet = (NotificationSet)knowledgeBaseNotificationSets.get(subset);
        if (kbSet == null) {
            // The subset's listeners are read only when its set is first created in the batch.
            // Copying into a FactListener array requires every element to be a FactListener,
            // otherwise toArray throws ArrayStoreException.
            Set listeners = subset.getAllListeners();
            kbSet         = new NotificationSet((FactListener[])listeners.toArray(new FactListener[0]));
            knowledgeBaseNotificationSets.put(subset, kbSet);
        }
        return kbSet;
    }
    

    private NotificationSet getGroupingNotificationSet(ValueGrouping grouping) {
        NotificationSet set = (NotificationSet)groupingNotificationSets.get(grouping);
        if (set == null) {
            // The listener array for a grouping is fetched only when its set is first created in a
            // batch.
            set = new NotificationSet(groupingManager.getListenerArray(grouping));
            groupingNotificationSets.put(grouping, set);
        }
        return set;
    }
    
    private void addNotification(OrderedNotification notification, ValueGroup group) {
        // Group events are filed by the grouping that owns the group, so events on different
        // groups of one grouping share a set.
        addNotification(notification, getGroupingNotificationSet(group.getGrouping()));
    }
    
    /*-------------------------------------------------------------------------
     * Implementation of ValueGroupingListener-interface (ValueGroupingManager)
     *------------------------------------------------------------------------*/
    
    public void groupCreated(ValueGroup group) {
        addNotification(new GroupCreated(group), group);
    }
    public void groupDeleted(ValueGroup group) {
        addNotification(new GroupDeleted(group), group);
    }
    public void groupCleared(ValueGroup group, ValueDomain oldDomain) {
        addNotification(new GroupCleared(group, oldDomain), group);
    }
    public void groupRenamed(ValueGroup group, String oldName) {
        addNotification(new GroupRenamed(group, oldName), group);
    }
    
    public void subgroupAdded(ValueGroup parent, ValueGroup child) {
        // One notification class serves both additions and removals; true here marks an addition.
        addNotification(new SubgroupAdded(parent, child, true), parent);
    }

    public void subgroupRemoved(ValueGroup parent, ValueGroup child) {
        // false marks this SubgroupAdded notification as a removal.
        addNotification(new SubgroupAdded(parent, child, false), parent);
    }

    public void subgroupMoved(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup) {
        // Filed under the old parent's grouping only; the new parent's grouping gets no entry for
        // this move.
        addNotification(new SubgroupMoved(oldParent, newParent, movedGroup), oldParent);
    }
    
    public void valueAdded(ValueGroup group, DiscreteValue value) {
        // true marks an addition; valueRemoved reuses the same class with false.
        addNotification(new ValueAdded(group, value, true), group);
    }
    public void valueRemoved(ValueGroup group, DiscreteValue value) {
        // false marks this ValueAdded notification as a removal.
        addNotification(new ValueAdded(group, value, false), group);
    }
    public void valueMoved(ValueGroup oldParent, ValueGroup newParent, DiscreteValue value) {
        // Filed under the old parent's grouping, like subgroupMoved.
        addNotification(new ValueMoved(oldParent, newParent, value), oldParent);
    }
    
    public void rangeAdded(ValueGroup group, ValueRange range) {
        addNotification(new RangeAdded(group, range, true), group);
    }
    public void rangeRemoved(ValueGroup group, ValueRange range) {
        // false marks this RangeAdded notification as a range removal.
        addNotification(new RangeAdded(group, range, false), group);
    }
    
    public void groupingOrganized(ValueGrouping grouping) {
        // There is no group to take the grouping from, so the set is looked up directly by the
        // grouping.
        addNotification(new GroupingOrganized(grouping), getGroupingNotificationSet(grouping));
    }
}
