package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;

/**
 * Iterates all unique values in the knowledge base.
 */
public class ForEachUnique implements KnowledgeBaseOperation {
	protected ValueOperation operation;

	/**
	 * Constructor
	 * @param operation value operation invoked for all UniqueValue 
	 * instances in the knowledge base.
	 */
	public ForEachUnique(ValueOperation operation) {
		this.operation = operation;
	}

	/**
	 * @see com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation#perform(
	 * com.sellenia.knowledgebase.KnowledgeBase, 
	 * com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction)
	 */
	public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
		// Needs a KnowledgeBaseImp, since forEachUnique is called on it; other implementations
		// throw ClassCastException.
		boolean returnValue =
			((KnowledgeBaseImp) knowledgeBase).forEachUnique(operation);
		// The boolean result is boxed and returned as the transaction data.
		transaction.setData(new Boolean(returnValue));
	}
}
