/*
 * Records that a value group was deleted. perform forwards the deleted group to each listener in
 * the supplied array. undo hands the same stored group object to the grouping manager's
 * recreateGroup, so undo depends on this reference.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class GroupDeleted extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;

	public GroupDeleted(ValueGroup group) {
		this.group = group;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].groupDeleted(group);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		knowledgebase.getValueGroupingManager().recreateGroup(group);
	}

}
