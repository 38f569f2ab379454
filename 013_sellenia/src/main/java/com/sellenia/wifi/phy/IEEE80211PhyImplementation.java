/*
 * Catalogues the 802.11 PHY variants, each bound at construction to its WlanBand, a
 * contention-window range (cwMin, cwMax) and a maximum MSDU size. The static isOFDM and the
 * instance predicates classify a variant by comparing it with fixed constants, while getAllFor
 * filters the declared constants by band. UNDEFINED carries WlanBand.UNKNOWN and zero for every
 * number.
 */
package com.sellenia.wifi.phy;

import com.sellenia.wifi.WlanBand;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The IEEE80211PhyImplementation name overview:<br>
 * <ul>
 * <li>HT   = 802.11n (High Throughput)</li>
 * <li>VHT  = 802.11ac (Very High Throughput)</li>
 * <li>HE   = 802.11ax (High Efficiency)</li>
 * </ul><br>
 *
 * The IEEE80211PhyImplementation enum contains also technology specific parameters (cwMin, cwMax and maximum MSDU
 * size).
 */
public enum IEEE80211PhyImplementation {
    OFDM(WlanBand.A, 15, 1023, 2304),
    DSSS(WlanBand.B, 31, 1023, 2304),
    HR_DSSS(WlanBand.B, 31, 1023, 2304),
    ERP_DSSS(WlanBand.G, 31, 1023, 2304),
    ERP_CCK(WlanBand.G, 31, 1023, 2304),
    ERP_OFDM(WlanBand.G, 15, 1023, 2304),
    HT(WlanBand.N, 15, 1023, 7935),
    VHT(WlanBand.AC, 15, 1023, 11454),
    HE(WlanBand.AX, 15, 1023, 11454),
    UNDEFINED(WlanBand.UNKNOWN, 0, 0, 0);

    private final WlanBand technology;

    private final int cwMin;
    private final int cwMax;
    private final int maxMSDUSize;

    /**
     * Only OFDM, ERP_OFDM, HT, VHT and HE give true; the DSSS and CCK variants, UNDEFINED and a
     * null argument give false, because a constant's equals never matches null.
     */
    public static boolean isOFDM(IEEE80211PhyImplementation phy) {
        if(OFDM.equals(phy) || ERP_OFDM.equals(phy) || HT.equals(phy) || VHT.equals(phy) || HE.equals(phy)) {
            return true;
        }
        return false;
    }

    private IEEE80211PhyImplementation(WlanBand technology, int cwMin, int cwMax, int maxMSDUSize) {
        this.technology = technology;
        this.cwMin = cwMin;
        this.cwMax = cwMax;
        this.maxMSDUSize = maxMSDUSize;
    }

    /**
     * Wraps the fresh array from values(), so the list is in declaration order and has a fixed
     * size.
     */
    public static List<IEEE80211PhyImplementation> getAll() {
        return Arrays.asList(values());
    }

    /**
     * Keeps constants whose band equals the argument, in declaration order: WlanBand.G yields
     * ERP_DSSS, ERP_CCK and ERP_OFDM. A null band throws NullPointerException at
     * technology.equals.
     */
    public static List<IEEE80211PhyImplementation> getAllFor(WlanBand technology) {
        return getAll().stream() //
                .filter(phy -> technology.equals(phy.getTechnology())) //
                .collect(Collectors.toList());
    }

    public WlanBand getTechnology() {
        return technology;
    }

    public int getCwMin() {
        return cwMin;
    }

    public int getCwMax() {
        return cwMax;
    }

    public int getMaxMSDUSize() {
        return maxMSDUSize;
    }

    /**
     * Only the six pre-HT variants match; HT, VHT, HE and UNDEFINED give false.
     */
    public boolean isNonHT() {
        return OFDM.equals(this) || DSSS.equals(this) || HR_DSSS.equals(this) || ERP_DSSS.equals(this) || ERP_CCK.equals(this)
                || ERP_OFDM.equals(this);
    }

    public boolean isHE() {
        return HE.equals(this);
    }

    @Override
    public String toString() {
        // Leaves out maxMSDUSize, so HT prints as HT(<band>, cwmin:15, cwmax:1023).
        return name() + "(" + technology + ", cwmin:" + cwMin + ", cwmax:" + cwMax + ")";
    }
}
