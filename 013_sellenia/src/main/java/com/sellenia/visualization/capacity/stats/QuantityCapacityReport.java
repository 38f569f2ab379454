/*
 * Holds the finished per-quantity capacity entries keyed by quantity id number and exposes them
 * only as a stream; the given map is stored as passed, not copied.
 */
package com.sellenia.visualization.capacity.stats;

import java.util.Map;
import java.util.stream.Stream;

public class QuantityCapacityReport {

    private final Map<Integer, QuantityCapacityReportEntry> map;

    public QuantityCapacityReport(Map<Integer, QuantityCapacityReportEntry> map) {
        this.map = map;
    }

    public Stream<Map.Entry<Integer, QuantityCapacityReportEntry>> stream() {
        return this.map.entrySet().stream();
    }


}
