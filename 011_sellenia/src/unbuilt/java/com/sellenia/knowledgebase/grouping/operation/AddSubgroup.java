/*
 * Records a request to attach one value group beneath another as its subgroup; perform hands the
 * stored parent and child to the knowledge base's value grouping manager, which does the linking,
 * and ignores the transaction.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class AddSubgroup implements KnowledgeBaseOperation
{
    private ValueGroup parent;
    private ValueGroup child;
    
    public AddSubgroup(ValueGroup parent, ValueGroup child)
    {
        this.parent = parent;
        this.child = child;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().addSubgroup(parent, child);
    }
}
