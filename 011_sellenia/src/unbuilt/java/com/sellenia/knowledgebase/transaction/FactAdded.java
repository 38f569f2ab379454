package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.KnowledgeBase;

/**
 * Records addition of new assignment chain into the 
 * transaction.
 */
public class FactAdded extends OrderedNotification implements UndoableKnowledgeBaseOperation {
	protected AssignmentChain chain;
	/**
	 * Constructor
	 * @param chain recorded into the transaction.
	 */
	public FactAdded(AssignmentChain chain) {
		this.chain = chain;
	}
	/**
	 * @see com.sellenia.knowledgebase.transaction.OrderedNotification#perform(java.lang.Object)
	 */
	public void perform(Object listeners) {
		// The listeners argument must be a FactListener array; the first argument to factAdded is
		// always null here.
		FactListener[] kbListeners = (FactListener[]) listeners;
		for (int i = 0; i < kbListeners.length; i++) {
			kbListeners[i].factAdded(null, chain);
		}
	}
	/**
	 * @see com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation#undo(com.sellenia.knowledgebase.KnowledgeBase)
	 */
	public void undo(KnowledgeBase knowledgeBase) {
		// Undoing an addition removes the same chain again.
		knowledgeBase.remove(chain);
	}

}
