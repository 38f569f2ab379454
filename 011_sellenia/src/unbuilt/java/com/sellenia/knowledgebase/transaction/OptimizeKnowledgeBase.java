/*
 * Optimizes the knowledge base in a transaction, either without limit or with maxTime passed on,
 * optionally clearing the optimized flag first.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;

public class OptimizeKnowledgeBase implements KnowledgeBaseOperation {

    /**
     * A negative value, the default, selects the unbounded optimize(); for example new
     * OptimizeKnowledgeBase(250) calls optimize(250).
     */
    private int maxTime = -1;
    private boolean fullOptimizing;

    public OptimizeKnowledgeBase() {
       this(-1);
    }

    public OptimizeKnowledgeBase(boolean fullOptimizing) {
        this.fullOptimizing = fullOptimizing;
    }

    public OptimizeKnowledgeBase(int maxTime) {
        this.maxTime = maxTime;
        fullOptimizing = false;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        // fullOptimizing is set only by the boolean constructor, which leaves maxTime at -1.
        if (fullOptimizing) {
            knowledgeBase.setOptimized(false);
        }
        if (maxTime < 0)
            knowledgeBase.optimize();
        else
            knowledgeBase.optimize(maxTime);
    }
}
