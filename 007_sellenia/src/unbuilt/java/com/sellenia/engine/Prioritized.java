package com.sellenia.engine;

/**
 * Comparable so that PriorityEvaluator can sort instances. The resulting order decides which
 * factory is tried first.
 */
public interface Prioritized extends CalculatorFactory, Comparable {
    public int getPriority();
}
