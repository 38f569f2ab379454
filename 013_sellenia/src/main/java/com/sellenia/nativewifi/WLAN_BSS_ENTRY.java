/*
 * Mirrors one entry of a BSS scan list. WLAN_BSS_LIST lays an array of these over consecutive
 * returned memory, so the size of this structure must equal the native entry size.
 */
package com.sellenia.nativewifi;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_BSS_ENTRY of the WLAN API: one BSS of a scan (RSSI in dBm, centre frequency in kHz).
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_BSS_ENTRY extends Structure {

    public DOT11_SSID dot11Ssid;
    public NativeLong uPhyId;
    /**
     * Six bytes, the BSSID of the access point.
     */
    public byte[] dot11Bssid = new byte[6];
    public int dot11BssType;
    public int dot11BssPhyType;
    public NativeLong lRssi;
    public NativeLong uLinkQuality;
    public byte bInRegDomain;
    public short usBeaconPeriod;
    /**
     * A Java long holds the 64 bits of the native ULONGLONG timestamps.
     */
    public long ullTimestamp;
    public long ullHostTimestamp;
    public short usCapabilityInformation;
    public NativeLong ulChCenterFrequency;
    /**
     * JNA takes the native size of an inline array from the Java length set here, so these lengths
     * must stay as they are.
     */
    public NativeLong[] wlanRateSet_uRateSetLength = new NativeLong[1];
    public short[] wlanRateSet_usRateSet = new short[126];
    public NativeLong ulIeOffset;
    public NativeLong ulIeSize;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("dot11Ssid", "uPhyId", "dot11Bssid", "dot11BssType", "dot11BssPhyType", "lRssi",
                "uLinkQuality", "bInRegDomain", "usBeaconPeriod", "ullTimestamp", "ullHostTimestamp",
                "usCapabilityInformation", "ulChCenterFrequency", "wlanRateSet_uRateSetLength", "wlanRateSet_usRateSet",
                "ulIeOffset", "ulIeSize");
    }
}
