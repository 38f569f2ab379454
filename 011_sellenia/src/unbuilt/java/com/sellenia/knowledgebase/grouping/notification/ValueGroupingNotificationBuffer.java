/*
 * Acts as a ValueGroupingListener that does not react to events itself; it turns each callback
 * into a notification object and buffers it. Notifications are collected per value grouping, each
 * grouping getting one NotificationSet built with that grouping's listener array, and undoable
 * notifications are also kept in arrival order. A caller later drains the buffer:
 * moveNotifications passes the sets to a queue, and moveUndoables gives the undo records to a
 * transaction as one UndoOperation. Each drain empties its own store.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.grouping.AdvancedValueGroupingManager;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.transaction.NotificationSet;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.Queue;
import com.sellenia.knowledgebase.transaction.UndoOperation;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.ValueRange;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Buffer for value grouping notifications.
 * 
 */
public class ValueGroupingNotificationBuffer implements ValueGroupingListener {

	/**
	 * One set per grouping, keyed by the grouping of the group an event concerns, or by the
	 * grouping itself for groupingOrganized.
	 */
	private Map<ValueGrouping,NotificationSet> notificationSets = new HashMap<ValueGrouping,NotificationSet>(); ;

	private AdvancedValueGroupingManager groupingManager = null;
	/**
	 * Undoable notifications in the order their callbacks arrived, across all groupings.
	 */
	private LinkedList<OrderedNotification> undoables = new LinkedList<OrderedNotification>();
	
	public ValueGroupingNotificationBuffer(AdvancedValueGroupingManager groupingManager) {
		this.groupingManager = groupingManager;
	}

	/**
	 * Move the notifications to the queue
	 */
	public void moveNotifications(Queue queue) {
		// HashMap order is unspecified, so sets of different groupings reach the queue in no fixed
		// order.
		Iterator<NotificationSet> i = notificationSets.values().iterator();
		while (i.hasNext()) {
			queue.add(i.next());
		}
		// After clearing, the next event for a grouping starts a new set, which fetches that
		// grouping's listener array again.
		notificationSets.clear();
	}

	/**
	 * Move undoables to the transaction
	 */
	public void moveUndoables(KnowledgeBaseTransaction transaction) {
		// Nothing is added to the transaction when no undoable notification was buffered.
		if (!undoables.isEmpty())
			transaction.addUndoOperation(new UndoOperation(undoables));
		undoables.clear();
	}
	
	/**
	 * Get or create a notification set for the specified grouping.
	 */
	private NotificationSet getNotificationSet(ValueGrouping grouping) {
		NotificationSet set = (NotificationSet) notificationSets.get(grouping);
		if (set == null) {
			// The listener array is read from the manager only when a grouping's set is created,
			// not for each notification.
			set = new NotificationSet(groupingManager.getListenerArray(grouping));
			notificationSets.put(grouping, set);
		}
		return set;
	}
	
	/**
	 * Add a notification to the given set and remember it 
	 * as an undoable if it can be undone. 
	 */
	private void addNotification(OrderedNotification notification, NotificationSet notificationSet) {
		notificationSet.addNotification(notification);
		// Every notification class in this package implements UndoableKnowledgeBaseOperation, so
		// all of them are recorded; the check still filters out any other OrderedNotification.
		if (notification instanceof UndoableKnowledgeBaseOperation)
			undoables.add(notification);
	}
	
	/**
	 * Add a notification to the set of the group's grouping. 
	 */
	private void addNotification(OrderedNotification notification, ValueGroup group) {
		// The group's grouping picks the set, so events on groups of different groupings land in
		// different sets.
		addNotification(notification, getNotificationSet(group.getGrouping()));
	}
	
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
		addNotification(new SubgroupAdded(parent, child, true), parent);		
	}

	public void subgroupRemoved(ValueGroup parent, ValueGroup child) {
		addNotification(new SubgroupAdded(parent, child, false), parent);		
	}

	public void subgroupMoved(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup) {
		// A move is filed under the old parent's grouping only.
		addNotification(new SubgroupMoved(oldParent, newParent, movedGroup), oldParent);		
	}

	public void valueAdded(ValueGroup group, DiscreteValue value) {
		addNotification(new ValueAdded(group, value, true), group);		
	}

	public void valueRemoved(ValueGroup group, DiscreteValue value) {
		addNotification(new ValueAdded(group, value, false), group);		
	}

	public void valueMoved(ValueGroup oldParent, ValueGroup newParent, DiscreteValue value) {
		// As with subgroup moves, the old parent's grouping chooses the set.
		addNotification(new ValueMoved(oldParent, newParent, value), oldParent);		
	}

	public void rangeAdded(ValueGroup group, ValueRange range) {
		addNotification(new RangeAdded(group, range, true), group);		
	}

	public void rangeRemoved(ValueGroup group, ValueRange range) {
		addNotification(new RangeAdded(group, range, false), group);		
	}

	public void groupingOrganized(ValueGrouping grouping) {
		addNotification(new GroupingOrganized(grouping), getNotificationSet(grouping));		
	}

}
