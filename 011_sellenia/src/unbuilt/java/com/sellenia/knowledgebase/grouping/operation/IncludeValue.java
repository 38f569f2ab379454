/*
 * Adds a single discrete value to a value group, or removes it, depending on a flag fixed at
 * construction. Perform routes to the grouping manager's include or exclude.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.value.DiscreteValue;

public class IncludeValue implements KnowledgeBaseOperation
{
    private ValueGroup group;
    private DiscreteValue value;
    private boolean include;
        
    public IncludeValue(ValueGroup group, DiscreteValue value, boolean include)
    {        
        // Both group and value must be non-null. The check fails at construction, so perform and
        // toString never meet a null, and toString calls group.getName().
        if (group == null || value == null) {
            throw new IllegalArgumentException();
        }
        this.group = group;
        this.value = value;
        this.include = include;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        if (include) {
            kb.getValueGroupingManager().include(group, value);
        } else {
            kb.getValueGroupingManager().exclude(group, value);
        }
    }
    
    /**
     * For example, a group named A holding value v with include true prints as Include(A,v,true),
     * with the value rendered by its own toString.
     */
    public String toString()
    {
        return "Include(" + group.getName() + "," + value + "," + include + ")";
    }
}
