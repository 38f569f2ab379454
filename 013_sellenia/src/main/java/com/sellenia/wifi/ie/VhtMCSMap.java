package com.sellenia.wifi.ie;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The VHT MCS map: for each number of spatial streams (1 to 8) the highest MCS range supported,
 * two bits each in the VHT Supported MCS Set.
 */
public class VhtMCSMap {

    public static final int MAX_SPATIAL_STREAMS = 8;

    public enum SupportedMCS {
        MCS_0_7(0, (short) 7),
        MCS_0_8(1, (short) 8),
        MCS_0_9(2, (short) 9),
        NOT_SUPPORTED(3, (short) -1);

        private final int value;
        private final short maxMcsIndex;

        private SupportedMCS(int value, short maxMcsIndex) {
            this.value = value;
            this.maxMcsIndex = maxMcsIndex;
        }

        /**
         * The two-bit code of the element.
         */
        public int getValue() {
            return value;
        }

        public short getMaxMcsIndex() {
            return maxMcsIndex;
        }

        public static SupportedMCS getByEncodedValue(int value) {
            for (SupportedMCS each : values()) {
                if (each.value == value) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Not a two-bit MCS code: " + value);
        }
    }

    private final Map<Integer, SupportedMCS> mcsBySpatialStreams;

    /**
     * Streams 1 to upToStreams support mcs, the rest up to 8 none.
     */
    public static VhtMCSMap createUpTo(int upToStreams, SupportedMCS mcs) {
        Map<Integer, SupportedMCS> map = new HashMap<>();
        for (int ss = 1; ss <= MAX_SPATIAL_STREAMS; ss++) {
            map.put(ss, ss <= upToStreams ? mcs : SupportedMCS.NOT_SUPPORTED);
        }
        return new VhtMCSMap(map);
    }

    public VhtMCSMap(Map<Integer, SupportedMCS> mcsBySpatialStreams) {
        this.mcsBySpatialStreams = Collections.unmodifiableMap(new HashMap<>(mcsBySpatialStreams));
    }

    public SupportedMCS getMaximumSupportedMCSFor(int spatialStreams) {
        return mcsBySpatialStreams.getOrDefault(spatialStreams, SupportedMCS.NOT_SUPPORTED);
    }

    /**
     * The highest stream count with any MCS supported, 0 if none.
     */
    public int getMaximumNumberOfSpatialStreamsSupported() {
        int max = 0;
        for (Map.Entry<Integer, SupportedMCS> each : mcsBySpatialStreams.entrySet()) {
            if (each.getValue() != SupportedMCS.NOT_SUPPORTED && each.getKey() > max) {
                max = each.getKey();
            }
        }
        return max;
    }

    /**
     * The same map with stream counts above maxSpatialStreams not supported.
     */
    public VhtMCSMap filter(int maxSpatialStreams) {
        Map<Integer, SupportedMCS> map = new HashMap<>();
        for (Map.Entry<Integer, SupportedMCS> each : mcsBySpatialStreams.entrySet()) {
            map.put(each.getKey(), each.getKey() <= maxSpatialStreams ? each.getValue() : SupportedMCS.NOT_SUPPORTED);
        }
        return new VhtMCSMap(map);
    }

    @Override
    public int hashCode() {
        return mcsBySpatialStreams.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VhtMCSMap && ((VhtMCSMap) obj).mcsBySpatialStreams.equals(mcsBySpatialStreams);
    }

    @Override
    public String toString() {
        return "VhtMCSMap" + mcsBySpatialStreams;
    }
}
