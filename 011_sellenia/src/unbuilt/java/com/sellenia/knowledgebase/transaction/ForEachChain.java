package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChainOperation;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.KnowledgeBase;

/**
 * Iterates through all assignment chains in the 
 * knowledge base or in the fact domain.
 */
public class ForEachChain implements KnowledgeBaseOperation {
	protected FactDomain domain;
	protected AssignmentChainOperation operation;
	/**
	 * Constructor
	 * @param domain of the iterated fact domain. If <code>null</code>,
	 * iterates all assignment chains in the knowledge base.
	 * @param operation operation to be performed for all assignment chains.
     * @see KnowledgeBase#forEachChain(AssignmentChainOperation)
	 */
	public ForEachChain(FactDomain domain, AssignmentChainOperation operation) {
		this.domain = domain;
		this.operation = operation;
	}

	/**
	 * @see com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation#perform(com.sellenia.knowledgebase.KnowledgeBase, com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction)
	 */
	public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
		// A null domain selects iteration over the whole knowledge base instead of a single
		// domain.
		boolean returnValue = true;
		if (domain != null) {
			returnValue = knowledgeBase.forEachChain(domain, operation);
		} else {
			returnValue = knowledgeBase.forEachChain(operation);
		}
		// The boolean from forEachChain is boxed and handed back as the transaction data.
		transaction.setData(new Boolean(returnValue));
	}
}
