/*
 * Records that a whole value grouping was reorganized, and perform passes the grouping to each
 * listener in the array. Unlike the other grouping notifications, undo does not go through the
 * grouping manager; it asks the grouping itself to fire its organized event again.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class GroupingOrganized extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGrouping grouping = null;
	
	public GroupingOrganized(ValueGrouping grouping) {
		this.grouping = grouping;
	}
	
	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].groupingOrganized(grouping);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		grouping.fireOrganized();
	}

}
