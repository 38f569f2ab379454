/*
 * Re-parents one value group: perform passes the old parent, the new parent and the moved group,
 * in that order, to the grouping manager's moveSubgroup.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class MoveSubgroup implements KnowledgeBaseOperation
{
    private ValueGroup oldParent;
    private ValueGroup newParent;
    private ValueGroup movedGroup;    
    
    /**
     * Argument order matters: swapping oldParent and newParent would ask the manager to move the
     * group the opposite way.
     */
    public MoveSubgroup(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup)
    {
        this.oldParent = oldParent;
        this.newParent = newParent;
        this.movedGroup = movedGroup;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().moveSubgroup(oldParent, newParent, movedGroup);
    }
}
