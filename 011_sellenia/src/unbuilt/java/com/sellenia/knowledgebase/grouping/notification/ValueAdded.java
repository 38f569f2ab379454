/*
 * Records a discrete value being added to or removed from a group, the added flag choosing the
 * direction. Before dispatching, perform feeds a per-second counter, one for additions and one for
 * removals, then calls valueAdded or valueRemoved on each listener. undo excludes an added value
 * or includes a removed one through the grouping manager.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.monitor.OperationsPerSecondWatch;

public class ValueAdded  extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;
	private DiscreteValue value = null;
	private boolean added = true;
	
	/**
	 * Both watches are static, so every ValueAdded instance reports into the same two counters.
	 */
	private static OperationsPerSecondWatch addedPerSec 
		= new OperationsPerSecondWatch("ValueAdded/sec", 0, 1000, 1000, 2000);
	private static OperationsPerSecondWatch removedPerSec 
		= new OperationsPerSecondWatch("ValueRemoved/sec", 0, 1000, 1000, 2000);
	
	public ValueAdded(ValueGroup group, DiscreteValue value, boolean added) {
		this.group = group;
		this.value = value;
		this.added = added;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		// The count grows by the number of listeners, not by one: a removal sent to 3 listeners
		// adds 3.
		if (added)
			addedPerSec.addOperation(listeners.length);
		else
			removedPerSec.addOperation(listeners.length);
		
		for (int i = 0; i < listeners.length; i++) {
			if (added)
				listeners[i].valueAdded(group, value);
			else
				listeners[i].valueRemoved(group, value);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		if (added)
			knowledgebase.getValueGroupingManager().exclude(group, value);
		else
			knowledgebase.getValueGroupingManager().include(group, value);
	}

}
