/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
package com.sellenia.macgrouping;

import com.sellenia.commons.log.Log;

/**
 * The grouping services' log. Levels are numbers (10 debug, 20 info, 30 warning): messages below
 * the set level are dropped.
 */
public class GroupingLog {

    private static final int INFO = 20;
    private static final Log LOG = Log.get(GroupingLog.class);

    private int level = INFO;

    public void setLevel(int level) {
        this.level = level;
    }

    public void info(String message, Object... args) {
        if (level <= INFO) {
            LOG.info(message, args);
        }
    }
}
