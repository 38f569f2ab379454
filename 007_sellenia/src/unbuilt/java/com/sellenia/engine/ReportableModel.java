package com.sellenia.engine;

/**
 * Adds nothing beyond OptimizationCriteriaCalculator; implementers need only its methods.
 */
public interface ReportableModel extends OptimizationCriteriaCalculator {
}
