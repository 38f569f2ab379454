/*
 * Final subclass of PlanningDataBase that adds no members of its own.
 */
package com.sellenia.engine;

public final class PlanningDataHolder extends PlanningDataBase {
}
