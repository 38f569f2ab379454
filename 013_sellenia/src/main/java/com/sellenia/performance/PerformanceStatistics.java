/*
 * Read side of a timing tree: total delay, delay per key, leaf keys, and callbacks that receive
 * each step's path, key and milliseconds.
 */
package com.sellenia.performance;

import java.util.Set;

public interface PerformanceStatistics
{
    double getDelayMs();

    double getTotalPlanningDelayMs(String targetKey);

    Set<String> getLeafKeys();

    public interface StatsOper
    {
        void perform(String path, String key, double stepDelayMs);
    }


    @SuppressWarnings("ClassEscapesDefinedScope")
    void forEachLeafStep(StatsOper oper);

    @SuppressWarnings("ClassEscapesDefinedScope")
    void forEachStep(StatsOper oper);
}
