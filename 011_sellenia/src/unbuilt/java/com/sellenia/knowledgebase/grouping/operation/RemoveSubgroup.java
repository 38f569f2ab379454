/*
 * Records a request to detach a child value group from its parent; perform passes both to the
 * grouping manager's removeSubgroup and does not delete the child group itself.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class RemoveSubgroup implements KnowledgeBaseOperation
{
    private ValueGroup parent;
    private ValueGroup child;
    
    public RemoveSubgroup(ValueGroup parent, ValueGroup child)
    {
        this.parent = parent;
        this.child = child;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().removeSubgroup(parent, child);
    }
}
