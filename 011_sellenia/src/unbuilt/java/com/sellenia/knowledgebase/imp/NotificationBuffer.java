/*
 * Collects property and fact notifications as they arrive and hands them to a Queue in batches.
 * Property events from unique values go into one lazily created NotificationSet built from the
 * unique value manager's listeners, while fact events go into one NotificationSet per subset,
 * created on that subset's first event from its listeners. Each notification that is an
 * UndoableKnowledgeBaseOperation is also appended to the undoables list. moveNotifications
 * enqueues the property set first, then the subset sets, and resets all three holders so the next
 * batch starts empty.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.transaction.FactAdded;
import com.sellenia.knowledgebase.transaction.FactRemoved;
import com.sellenia.knowledgebase.transaction.NotificationSet;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.PropertyAdded;
import com.sellenia.knowledgebase.transaction.PropertyChanged;
import com.sellenia.knowledgebase.transaction.PropertyRemoved;
import com.sellenia.knowledgebase.transaction.Queue;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.UniqueValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationBuffer implements PropertyListener, FactListener {

	// unique value property notifications
	private NotificationSet propertyNotificationSet;

	// subset notifications
	private Map knowledgeBaseNotificationSets = new HashMap();

	// undoable notifications collected since the last move
	private List undoables = new LinkedList();
	/**
	 * Only its getListeners is used, to seed the property notification set.
	 */
	private AbstractUniqueValueManager uniqueValueManager;

	public NotificationBuffer(AbstractUniqueValueManager uniqueValueManager) {
		this.uniqueValueManager = uniqueValueManager;
	}

	/**
	 * Enqueues nothing for a kind of event that did not occur in this batch. Subset sets follow
	 * the property set in HashMap order, so their relative order is not defined. The undoables
	 * list is cleared here, so it must be read before this call.
	 */
	public void moveNotifications(Queue queue) {
		if (propertyNotificationSet != null) {
			queue.add(propertyNotificationSet);
		}

		for (Iterator i = knowledgeBaseNotificationSets.entrySet().iterator(); i
				.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			queue.add(entry.getValue());
		}

		propertyNotificationSet = null;
		knowledgeBaseNotificationSets.clear();
		undoables.clear();
	}

	/**
	 * Returns the live list rather than a copy, so its contents vanish at the next
	 * moveNotifications.
	 */
	public List getUndoables() {
		return undoables;
	}

	public void propertyAdded(
		UniqueValue unique,
		Variable variable,
		Value value) {
		addNotification(
			new PropertyAdded(unique, variable, value),
			getPropertyNotificationSet());
	}

	public void propertyChanged(
		UniqueValue unique,
		Variable variable,
		Value oldValue,
		Value newValue) {
		addNotification(
			new PropertyChanged(unique, variable, oldValue, newValue),
			getPropertyNotificationSet());

	}

	public void propertyRemoved(
		UniqueValue unique,
		Variable variable,
		Value value) {
		addNotification(
			new PropertyRemoved(unique, variable, value),
			getPropertyNotificationSet());
	}

	public void factAdded(KnowledgeBaseSubset subset, AssignmentChain chain) {
		addNotification(new FactAdded(chain), getKBNotificationSet(subset));
	}

	public void factRemoved(KnowledgeBaseSubset subset, AssignmentChain chain) {
		addNotification(new FactRemoved(chain), getKBNotificationSet(subset));
	}

	private void addNotification(
		OrderedNotification notification,
		NotificationSet notificationSet) {

		notificationSet.addNotification(notification);
		// Every notification is queued for listeners, but only undoable ones are also kept for
		// undo.
		if (notification instanceof UndoableKnowledgeBaseOperation) {
			undoables.add(notification);
		}
	}

	private NotificationSet getPropertyNotificationSet() {
		if (propertyNotificationSet == null) {
			// Listeners are fetched once per batch, when the first property event arrives.
			propertyNotificationSet =
				new NotificationSet(uniqueValueManager.getListeners());
		}
		return propertyNotificationSet;
	}

	private NotificationSet getKBNotificationSet(KnowledgeBaseSubset subset) {

		NotificationSet kbSet = null;

		kbSet = (NotificationSet)knowledgeBaseNotificationSets.get(subset);

		if (kbSet == null) {
			// The subset's listener set is turned into an array at its first fact event in the
			// batch.
			Set listeners = subset.getAllListeners();
			kbSet =
				new NotificationSet(
					(FactListener[]) listeners.toArray(
						new FactListener[0]));
			// Keyed by subset, so all events of one subset within a batch share a single set and
			// keep their order.
			knowledgeBaseNotificationSets.put(subset, kbSet);
		}

		return kbSet;
	}
}
