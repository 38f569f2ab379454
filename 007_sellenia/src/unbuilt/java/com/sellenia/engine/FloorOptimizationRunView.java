/*
 * Adds no members; it only extends FloorOptimizationRun under another type name.
 */
package com.sellenia.engine;

public interface FloorOptimizationRunView extends FloorOptimizationRun {

}
