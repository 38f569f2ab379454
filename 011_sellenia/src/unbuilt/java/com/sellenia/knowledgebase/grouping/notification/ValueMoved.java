/*
 * Records a discrete value moved from one group to another. perform hands the old parent, the new
 * parent and the value to each listener in the array. undo asks the grouping manager to move the
 * value from the new parent back to the old one, reversing the argument order of the original
 * move.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.DiscreteValue;

public class ValueMoved extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup oldParent = null;
	private ValueGroup newParent = null;
	private DiscreteValue value = null;
	
	public ValueMoved(ValueGroup oldParent, ValueGroup newParent, DiscreteValue value) {
		this.oldParent = oldParent;
		this.newParent = newParent;
		this.value = value;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].valueMoved(oldParent, newParent, value);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		knowledgebase.getValueGroupingManager().moveValue(newParent, oldParent, value);
	}

}
