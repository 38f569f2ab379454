/*
 * Adds a value range to a value group, or removes it, as one knowledge base operation applied
 * through the grouping manager when perform runs.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.value.ValueRange;

public class IncludeRange implements KnowledgeBaseOperation
{
    private ValueGroup group;
    private ValueRange range;
    /**
     * True calls the manager's include and false calls exclude, so one class covers both
     * directions.
     */
    private boolean include;
        
    public IncludeRange(ValueGroup group, ValueRange range, boolean include)
    {        
        this.group = group;
        this.range = range;
        this.include = include;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        // The range object is passed to the manager as it was given to the constructor.
        if (include) {
            kb.getValueGroupingManager().include(group, range);
        } else {
            kb.getValueGroupingManager().exclude(group, range);
        }
    }
}
