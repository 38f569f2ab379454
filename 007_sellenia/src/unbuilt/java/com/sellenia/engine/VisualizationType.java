/*
 * Marker interface: a visualization type is an optimization criteria calculator with no added
 * methods.
 */
package com.sellenia.engine;

public interface VisualizationType extends OptimizationCriteriaCalculator {  }
