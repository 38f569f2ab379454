/*
 * The three references are kept as given at construction. When perform runs, they are handed to
 * the grouping manager's moveValue as source group, target group, then value, and the transaction
 * is ignored.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.value.DiscreteValue;

/**
 * Moves a single value from one value group to another.
 * 
 */
public class MoveValue implements KnowledgeBaseOperation
{
    private ValueGroup fromGroup;
    private ValueGroup toGroup;    
    private DiscreteValue value;
        
    /**
     * The order is from, to, value, and it matches the order moveValue receives.
     */
    public MoveValue(ValueGroup fromGroup, ValueGroup toGroup, DiscreteValue value)
    {        
        this.fromGroup = fromGroup;
        this.toGroup = toGroup;
        this.value = value;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        kb.getValueGroupingManager().moveValue(fromGroup, toGroup, value);
    }
}
