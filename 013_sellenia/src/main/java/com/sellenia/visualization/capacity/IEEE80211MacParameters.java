/*
 * Mutable holder of 802.11 MAC settings with a shared default instance. Most settings are public
 * fields that callers set directly. The RTS/CTS threshold drives both the threshold test and the
 * choice of retry count. copy, toString and toMap carry the six tunable settings, while the static
 * AMPDU flag is shared by all instances and restored only through resetStatic.
 */
package com.sellenia.visualization.capacity;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class IEEE80211MacParameters {

    // @formatter:off
    public static final IEEE80211MacParameters DEFAULT_IEEE_802_11_MAC_PARAMETERS = new IEEE80211MacParameters();
    public String name = "default";

    public boolean b80211GMixedMode = true;
    
    public boolean enableProtectionModeAutomatically = true;
    
    public boolean b80211_FrameAggregation_Enabled = true;

    // If set to true, allow max AMPDU usage instead of calculated AMPDU
    public static boolean allowMaxAMPDUUsage = false;
    /**
     * Because allowMaxAMPDUUsage is static, setting it affects every instance; this puts it back
     * to false.
     */
    public static void resetStatic() {
        allowMaxAMPDUUsage = false;
    }

    /**
     * Sentinel meaning no AMPDU length limit was configured, kept as the field's starting value.
     */
    public static final int FRAME_AGGREGATION_MAX_AMPDU_LENGHT_UNDEFINED = -1;
    
    public int ieee80211_FrameAggregation_max_AMPDU_lenght_bytes = FRAME_AGGREGATION_MAX_AMPDU_LENGHT_UNDEFINED;

    /**
     * With the default of 500, isPacketSizeOverRTSCTSThreshold(501) is true and
     * isPacketSizeOverRTSCTSThreshold(500) is false.
     */
    public int b80211RTSCTSThresholdBytes = 500;
    
    public boolean b80211B_shortPreamble = true;


    /**
     * Both retry counts are 7, so getMaxRetryCount currently returns 7 for any packet size.
     */
    private final int macShortRetryCount = 7;

    private final int macLongRetryCount = 7;
    
    // @formatter:on

    public IEEE80211MacParameters() {
    }

    public IEEE80211MacParameters(final boolean automaticProtectionMode) {
        this.enableProtectionModeAutomatically = automaticProtectionMode;
    }

    /**
     * Strict comparison, so a packet exactly at the threshold is not over it.
     */
    public boolean isPacketSizeOverRTSCTSThreshold(final int packetSizeInBytes) {
        return packetSizeInBytes > b80211RTSCTSThresholdBytes;
    }

    /**
     * Sizes below the threshold get the short count, and sizes equal to or above it get the long
     * one: with a threshold of 500, size 499 selects the short count and 500 the long.
     */
    public int getMaxRetryCount(final int packetSizeInBytes) {
        if (packetSizeInBytes < b80211RTSCTSThresholdBytes) {
            // Short frame transmission.
            return this.macShortRetryCount;
        } else {
            return this.macLongRetryCount;
        }
    }

    /**
     * Builds a fresh instance and copies the six tunable fields onto it.
     */
    public IEEE80211MacParameters copy() {
        final IEEE80211MacParameters copy = new IEEE80211MacParameters();
        copy.b80211GMixedMode = b80211GMixedMode;
        copy.b80211_FrameAggregation_Enabled = b80211_FrameAggregation_Enabled;
        copy.ieee80211_FrameAggregation_max_AMPDU_lenght_bytes = ieee80211_FrameAggregation_max_AMPDU_lenght_bytes;
        copy.b80211RTSCTSThresholdBytes = b80211RTSCTSThresholdBytes;
        copy.enableProtectionModeAutomatically = enableProtectionModeAutomatically;
        copy.b80211B_shortPreamble = b80211B_shortPreamble;
        return copy;
    }

    /**
     * Platform line separator, so the toString output uses the host's line endings.
     */
    private static final String EOL = System.getProperty("line.separator");

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("b80211GMixedMode:" + b80211GMixedMode + EOL);
        buf.append("enableProtectionModeAutomatically:" + enableProtectionModeAutomatically + EOL);
        // The label reads b80211N_FrameAggregation_Enabled although it prints the
        // b80211_FrameAggregation_Enabled field, the same key toMap uses.
        buf.append("b80211N_FrameAggregation_Enabled:" + b80211_FrameAggregation_Enabled + EOL);
        buf.append("ieee80211_FrameAggregation_max_AMPDU_lenght_bytes:"
            + ieee80211_FrameAggregation_max_AMPDU_lenght_bytes
            + EOL);
        buf.append("b80211B_shortPreamble:" + b80211B_shortPreamble + EOL);
        buf.append("b80211RTSCTSThresholdBytes:" + b80211RTSCTSThresholdBytes + EOL);
        return buf.toString();
    }

    /**
     * Guava's ImmutableMap builder throws on a duplicate key at build time, so each key added here
     * must stay unique; every value is turned into a string with empty-string concatenation.
     */
    public Map<String, String> toMap() {
        final ImmutableMap.Builder<String, String> map = ImmutableMap.<String, String>builder()
                .put("b80211GMixedMode", "" + b80211GMixedMode)
                .put("enableProtectionModeAutomatically", "" + enableProtectionModeAutomatically)
                .put("b80211N_FrameAggregation_Enabled", "" + b80211_FrameAggregation_Enabled)
                .put("ieee80211_FrameAggregation_max_AMPDU_lenght_bytes",
                        "" + ieee80211_FrameAggregation_max_AMPDU_lenght_bytes)
                .put("b80211B_shortPreamble", "" + b80211B_shortPreamble)
                .put("b80211RTSCTSThresholdBytes", "" + b80211RTSCTSThresholdBytes);
        return map.build();
    }

}
