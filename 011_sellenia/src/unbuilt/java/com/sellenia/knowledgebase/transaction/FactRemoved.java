package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.KnowledgeBase;

/**
 * Records removal of an assignment chain into the 
 * transaction.
 */
public class FactRemoved extends OrderedNotification implements UndoableKnowledgeBaseOperation {
	protected AssignmentChain chain;

	/**
	 * Constructor
	 * @param chain recorded into the transaction.
	 */
	public FactRemoved(AssignmentChain chain) {
		this.chain = chain;
	}
	/**
	 * @see com.sellenia.knowledgebase.transaction.OrderedNotification#perform(java.lang.Object)
	 */
	public void perform(Object listeners) {
		// The listeners argument must be a FactListener array; the first argument to factRemoved
		// is always null here.
		FactListener[] kbListeners = (FactListener[]) listeners;
		for (int i = 0; i < kbListeners.length; i++) {
			kbListeners[i].factRemoved(null, chain);
		}
	}

	/**
	 * @see com.sellenia.knowledgebase.transaction.UndoableKnowledgeBaseOperation#undo(com.sellenia.knowledgebase.KnowledgeBase)
	 */
	public void undo(KnowledgeBase knowledgeBase) {
		// Undoing a removal puts the same chain back.
		knowledgeBase.add(chain);
	}

}
