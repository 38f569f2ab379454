/*
 * Records a value range being added to or removed from a group, with one class serving both
 * directions. The added flag chooses which listener callback perform calls. It also makes undo do
 * the opposite through the grouping manager, so an added range is excluded again and a removed one
 * included again.
 */
package com.sellenia.knowledgebase.grouping.notification;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingListener;
import com.sellenia.knowledgebase.transaction.OrderedNotification;
import com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation;
import com.sellenia.knowledgebase.value.ValueRange;

public class RangeAdded extends OrderedNotification implements UndoableKnowledgeBaseOperation {

	private ValueGroup group = null;
	private ValueRange range = null;
	/**
	 * True for an addition, false for a removal; only the constructor sets it.
	 */
	private boolean added = true;
	
	public RangeAdded(ValueGroup group, ValueRange range, boolean added) {
		this.group = group;
		this.range = range;
		this.added = added;
	}

	public void perform(Object listener) {
		ValueGroupingListener[] listeners = (ValueGroupingListener[]) listener;
		for (int i = 0; i < listeners.length; i++) {
			if (added)
				listeners[i].rangeAdded(group, range);
			else
				listeners[i].rangeRemoved(group, range);
		}
	}

	public void undo(KnowledgeBase knowledgebase) {
		if (added)
			knowledgebase.getValueGroupingManager().exclude(group, range);
		else
			knowledgebase.getValueGroupingManager().include(group, range);
	}

}
