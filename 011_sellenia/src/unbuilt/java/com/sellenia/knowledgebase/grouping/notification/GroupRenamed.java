/*
 * Records that a value group was renamed, keeping the name it had before. perform gives each
 * listener in the array the group and its old name. undo renames the group back to that old name
 * through the grouping manager.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class GroupRenamed extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;
	private String oldName = null;
	
	public GroupRenamed(ValueGroup group, String oldName) {
		this.group = group;
		this.oldName = oldName;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].groupRenamed(group, oldName);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		// Example: a group renamed from A to B stores A here, and undo sets its name back to A.
		knowledgebase.getValueGroupingManager().renameGroup(group, oldName);
	}

}
