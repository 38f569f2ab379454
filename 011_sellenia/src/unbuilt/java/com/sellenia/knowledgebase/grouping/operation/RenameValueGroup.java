/*
 * Records a new name for one value group; perform passes the group and the name to the grouping
 * manager's renameGroup, which applies the change, and the transaction argument is unused.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class RenameValueGroup implements KnowledgeBaseOperation
{
    private ValueGroup group;
    private String newName;
    
    public RenameValueGroup(ValueGroup group, String newName)
    {
        this.group = group;
        this.newName = newName;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().renameGroup(group, newName);
    }
}
