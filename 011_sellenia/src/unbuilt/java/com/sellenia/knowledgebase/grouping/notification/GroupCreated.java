/*
 * Records that a value group was created. perform tells each listener in the supplied array about
 * the new group. undo reverses the creation by asking the knowledge base's grouping manager to
 * delete that same group object.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class GroupCreated extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;
	
	public GroupCreated(ValueGroup group) {
		this.group = group;
	}

	public void perform(Object listener) {
		// The listeners arrive as an Object; anything other than a ValueGroupingListener array
		// fails this cast.
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].groupCreated(group);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		knowledgebase.getValueGroupingManager().deleteGroup(group);
	}
	
}
