/*
 * Stores one group at construction and, when perform runs, passes it to the grouping manager's
 * deleteGroup. The field is protected, so subclasses can reach the target group.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

/**
 * Deletes a single value group.
 */
public class DeleteValueGroup implements KnowledgeBaseOperation
{
    protected ValueGroup group;
    
    public DeleteValueGroup(ValueGroup group)
    {
        this.group = group;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().deleteGroup(group);   
    }
}
