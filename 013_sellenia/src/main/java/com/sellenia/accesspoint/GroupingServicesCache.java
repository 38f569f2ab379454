/*
 * Holds one GroupingServicesFactory in a static field. The factory is built on first request from
 * the lines of the ethercodes.dat class-path resource, with the build timed through the log's
 * benchmark call. clearLatestSnapshotServices sets the field to null, so the next
 * getGroupingServicesFactory call reads the resource again and builds a new factory.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.log.Log;
import com.sellenia.macgrouping.GroupingServicesFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;

public class GroupingServicesCache {

    private static final Log LOG = Log.get(GroupingServicesCache.class);

    private static GroupingServicesFactory groupingServicesFactory = null;

    public static GroupingServicesFactory getGroupingServicesFactory() {
        // The factory is created lazily, and later calls return the same instance until the field
        // is cleared.
        if (groupingServicesFactory == null) {
            groupingServicesFactory = createGroupingServicesFactory();
        }
        return groupingServicesFactory;
    }

    /**
     * Drops the stored factory and the grouping services it holds, so the next use starts afresh.
     */
    public static void clearLatestSnapshotServices() {
        groupingServicesFactory = null;
    }

    private static GroupingServicesFactory createGroupingServicesFactory() {
        return LOG.benchmark(Level.INFO, "GroupingServicesFactory created in %.2f seconds",
                GroupingServicesCache::loadGroupingServicesFactory);
    }

    private static GroupingServicesFactory loadGroupingServicesFactory() {
        // If reading fails part way, the IOException is logged and the factory is still built from
        // the lines read so far, which may be none.
        List<String> etherCodes = new LinkedList<>();
        try (InputStream inputStream = GroupingServicesCache.class.getResourceAsStream("/ethercodes.dat")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each line is kept as it is, blank lines included, and nothing is trimmed or parsed
            // here.
            while ((line = reader.readLine()) != null) {
                etherCodes.add(line);
            }
            LOG.info("etherCodes parsed lines: %d", etherCodes.size());
        } catch (IOException e) {
            LOG.error("failed to load etherCodes, ", new Object[]{e});
        }
        return new GroupingServicesFactory(etherCodes);
    }
}
