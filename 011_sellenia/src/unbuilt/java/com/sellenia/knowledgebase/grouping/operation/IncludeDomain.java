/*
 * Adds a whole value domain to a value group, or takes it out of one, as a single knowledge base
 * operation applied through the grouping manager when perform runs.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;

public class IncludeDomain implements KnowledgeBaseOperation
{
    private ValueGroup group;
    private ValueDomain domain;
    /**
     * True selects include and false selects exclude, so one class serves both directions and
     * callers choose with a flag.
     */
    private boolean include;
        
    public IncludeDomain(ValueGroup group, ValueDomain domain, boolean include)
    {        
        this.group = group;
        this.domain = domain;
        this.include = include;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {
        // The flag is fixed at construction, so each instance always performs the same direction.
        if (include) {
            kb.getValueGroupingManager().include(group, domain);
        } else {
            kb.getValueGroupingManager().exclude(group, domain);
        }
    }
    
}
