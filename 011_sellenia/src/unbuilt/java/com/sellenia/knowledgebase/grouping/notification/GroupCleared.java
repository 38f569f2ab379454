/*
 * Records that a value group was cleared, keeping the domain it had before. perform passes the
 * group and that old domain to each listener in the array it is given. undo asks the knowledge
 * base's grouping manager to include the old domain in the group again.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class GroupCleared extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;
	private ValueDomain oldDomain = null;
	
	public GroupCleared(ValueGroup group, ValueDomain oldDomain) {
		this.group = group;
		this.oldDomain = oldDomain;
	}

	public void perform(Object listener) {
		// The argument arrives as an Object and must be a ValueGroupingListener array, or this
		// cast throws.
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].groupCleared(group, oldDomain);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		knowledgebase.getValueGroupingManager().include(group, oldDomain);
	}

}
