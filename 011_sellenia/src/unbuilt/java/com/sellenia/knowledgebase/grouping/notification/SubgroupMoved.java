/*
 * Records a group moved from one parent group to another. perform passes the old parent, the new
 * parent and the moved group to each listener in the supplied array.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;

public class SubgroupMoved extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup oldParent = null;
	private ValueGroup newParent = null;
	private ValueGroup movedGroup = null;
	
	public SubgroupMoved(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup) {
		this.oldParent = oldParent;
		this.newParent = newParent;
		this.movedGroup = movedGroup;
	}
	
	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].subgroupMoved(oldParent, newParent, movedGroup);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		// The parents are swapped here: a move from P to Q is undone by moving the group from Q
		// back to P.
		knowledgebase.getValueGroupingManager().moveSubgroup(newParent, oldParent, movedGroup);
	}

}
