/*
 * Once the timing tree is stopped, and only when the logger has debug enabled, this writes a
 * report. The report lists every leaf step's delay in milliseconds, largest first, each with its
 * share of the total, then gives the total. Leaf delays come from forEachLeafStep of
 * TreePerformanceAnalyzer.
 */
package com.sellenia.performance;

import com.sellenia.log.LogMsg;
import com.sellenia.util.text.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class LoggingPerformanceAnalyzer extends TreePerformanceAnalyzer implements PerformanceAnalyzer
{
    private final Logger logger;

    public LoggingPerformanceAnalyzer(Logger logger)
    {
        this.logger = logger;
    }

    public void stopTiming()
    {
        // This runs first so that the root's delay is set before writeToLog reads getDelayMs.
        super.stopTiming();
        if (logger.isDebugEnabled()) writeToLog();
    }

    private void writeToLog()
    {
        final double totalDelayMs = getDelayMs();

        final HashMap<String, Double> stepDelayMap = new HashMap<String, Double>();
        forEachLeafStep(new StatsOper()
        {
            public void perform(String path, String key, double stepDelayMs)
            {
                // The map is keyed by path, so when two leaves share a path only the one visited
                // last is kept.
                stepDelayMap.put(path, stepDelayMs);
            }
        });

        List<String> sortedPathList = new ArrayList<String>(stepDelayMap.keySet());
        Collections.sort(sortedPathList, new Comparator<String>()
        {
            public int compare(String step1, String step2)
            {
                Double delay1 = stepDelayMap.get(step1);
                Double delay2 = stepDelayMap.get(step2);
                // The comparison is negated so that larger delays sort first.
                return -Double.compare(delay1, delay2);
            }
        });

        LogMsg msg = LogMsg.create().
            add("------------------------------------------------------------------------").
            add("|").
            add("| Time consumption sorted:").
            add("|");

        for (String step : sortedPathList)
        {
            Double delay = stepDelayMap.get(step);
            // Example: a 250 ms step within a 1000 ms total gives 25 %.
            double percentage = 100.0 * delay / totalDelayMs;
            msg.add(step + ":" + delay + " ms (" + TextUtil.getDecimalFormat(2).format(percentage) + " %)");
        }

        msg.add("TOTAL:" + totalDelayMs + " ms").
            add("------------------------------------------------------------------------");

        logger.debug(msg.build());
    }

}
