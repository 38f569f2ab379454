/*
 * Captures one value group at construction and, when perform runs, asks the grouping manager to
 * clear it. The transaction argument is not used, and toString gives a short label for the
 * operation.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class ClearValueGroup implements KnowledgeBaseOperation
{
    private ValueGroup group;
    
    public ClearValueGroup(ValueGroup group)
    {
        this.group = group;        
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().clearGroup(group);
    }
    
    /**
     * The group is rendered by its own toString, so a group printing as G gives ClearGroup(G).
     */
    public String toString()
    {
        return "ClearGroup(" + group + ")";
    }
}
