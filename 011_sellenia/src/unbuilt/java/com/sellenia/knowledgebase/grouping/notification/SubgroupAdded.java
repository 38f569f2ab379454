/*
 * Records a child group being added to or removed from a parent group, the added flag choosing the
 * direction. perform calls the matching listener method for each listener, wrapping each call in a
 * Spy enter/exit pair labelled with the event kind and the listener's class name. undo reverses
 * the change through the grouping manager, removing an added child or re-adding a removed one.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.monitor.Spy;

public class SubgroupAdded extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup parent = null;
	private ValueGroup child = null;
	private boolean added = true;
	
	public SubgroupAdded(ValueGroup parent, ValueGroup child, boolean added) {
		this.parent = parent;
		this.child = child;
		this.added = added;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i=0; i<listeners.length; i++) {
			// Both branches overwrite the -1 before Spy.exit reads the token.
			int spyToken = -1;
			if (added) {
				spyToken = Spy.enter("SubgroupAdded", listeners[i].getClass().getName());
				listeners[i].subgroupAdded(parent, child);
			}
			else {
				spyToken = Spy.enter("SubgroupRemoved", listeners[i].getClass().getName());
				listeners[i].subgroupRemoved(parent, child);
			}
			Spy.exit(spyToken);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		if (added)
			knowledgebase.getValueGroupingManager().removeSubgroup(parent, child);
		else
			knowledgebase.getValueGroupingManager().addSubgroup(parent, child);
	}

}
