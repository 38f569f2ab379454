/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
package com.sellenia.macgrouping;

import com.sellenia.macgrouping.grouping.MergeGroupingService;

import java.util.List;

/**
 * Holds the MAC grouping services and their log. The vendor list (lines of ethercodes.dat) is
 * taken for the services; the merge grouping goes by address and channel only.
 */
public class GroupingServicesFactory {

    private final GroupingLog log = new GroupingLog();
    private final MergeGroupingService mergeGroupingService = new MergeGroupingService(log);

    public GroupingServicesFactory(List<String> etherCodes) {
    }

    public GroupingLog getLog() {
        return log;
    }

    public MergeGroupingService getMergeGroupingService() {
        return mergeGroupingService;
    }
}
