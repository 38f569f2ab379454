/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
package com.sellenia.macgrouping.grouping;

import com.sellenia.macgrouping.GroupingLog;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPoint;
import com.sellenia.macgrouping.grouping.model.GroupableAccessPointMeasurement;
import com.sellenia.macgrouping.grouping.model.GroupableRadio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups access point measurements into radios and access points. Measurements of one radio stay
 * together; two measurements belong to one radio when they are on the same primary channel and
 * their addresses differ only in the lowest four bits (the addresses one radio gives its
 * networks). Radios joined this way merge: the merged radio keeps the id and access point of its
 * first grouped measurement; a radio of ungrouped measurements only is new (null id) on a new
 * access point.
 */
public class MergeGroupingService {

    private final GroupingLog log;

    public MergeGroupingService(GroupingLog log) {
        this.log = log;
    }

    public List<GroupableAccessPoint> groupApmsToExistingApms(List<GroupableAccessPointMeasurement> groupedApms,
                                                              List<GroupableAccessPointMeasurement> ungroupedApms) {
        List<GroupableAccessPointMeasurement> all = new ArrayList<>(groupedApms);
        all.addAll(ungroupedApms);
        int[] parent = new int[all.size()];
        for (int i = 0; i < parent.length; i++) {
            parent[i] = i;
        }
        Map<String, Integer> firstOfRadio = new HashMap<>();
        for (int i = 0; i < all.size(); i++) {
            String radioId = all.get(i).getOriginalRadioId();
            if (radioId != null) {
                Integer first = firstOfRadio.putIfAbsent(radioId, i);
                if (first != null) {
                    union(parent, first, i);
                }
            }
            for (int j = 0; j < i; j++) {
                if (isSameRadio(all.get(i), all.get(j))) {
                    union(parent, j, i);
                }
            }
        }

        Map<Integer, List<GroupableAccessPointMeasurement>> clusters = new LinkedHashMap<>();
        for (int i = 0; i < all.size(); i++) {
            clusters.computeIfAbsent(find(parent, i), root -> new ArrayList<>()).add(all.get(i));
        }

        List<GroupableAccessPoint> result = new ArrayList<>();
        Map<String, GroupableAccessPoint> accessPoints = new HashMap<>();
        for (List<GroupableAccessPointMeasurement> cluster : clusters.values()) {
            GroupableAccessPointMeasurement owner = cluster.stream()
                    .filter(m -> m.getOriginalRadioId() != null).findFirst().orElse(null);
            GroupableRadio radio = new GroupableRadio(owner == null ? null : owner.getOriginalRadioId());
            for (GroupableAccessPointMeasurement measurement : cluster) {
                measurement.setNewRadioId(radio.getUuid());
                radio.getAccessPointMeasurements().add(measurement);
            }
            String apId = owner == null ? null : owner.getOriginalApId();
            GroupableAccessPoint accessPoint = apId == null ? null : accessPoints.get(apId);
            if (accessPoint == null) {
                accessPoint = new GroupableAccessPoint(apId, null);
                result.add(accessPoint);
                if (apId != null) {
                    accessPoints.put(apId, accessPoint);
                }
            }
            accessPoint.getRadios().add(radio);
        }
        log.info("grouped %d measurements into %d radios", all.size(), clusters.size());
        return result;
    }

    private static boolean isSameRadio(GroupableAccessPointMeasurement a, GroupableAccessPointMeasurement b) {
        return a.getPrimaryChannel() == b.getPrimaryChannel() && ((a.getMac() ^ b.getMac()) >>> 4) == 0;
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        parent[find(parent, b)] = find(parent, a);
    }
}
