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
