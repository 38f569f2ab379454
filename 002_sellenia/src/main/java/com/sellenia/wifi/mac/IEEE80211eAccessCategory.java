package com.sellenia.wifi.mac;

public enum IEEE80211eAccessCategory {
    /*
     Contention window and aifsn values per access category, with phy CWmin = 2^4-1 and CWmax = 2^10-1:
     Background (BK):        CWmin = 2^4-1, CWmax = 2^10-1, aifsn=7
     Best Effort (BE):       CWmin = 2^4-1, CWmax = 2^10-1, aifsn=3
     Video (VI):             CWmin = 2^3-1, CWmax = 2^4-1,  aifsn=2
     Voice (VO):             CWmin = 2^2-1, CWmax = 2^3-1,  aifsn=2

     CW = Contention Window
     The last value is the maximum frame aggregation delay in seconds.
     */
    IEEE_802_11_E_BK("BK","Background",7,100),

    IEEE_802_11_E_BE("BE","Best Effort",3,10),

    IEEE_802_11_E_VI("VI","Video",2,0.1),

    IEEE_802_11_E_VO("VO","Voice",2,0.05),


    /**
     * Uses aifsn 5 and a 100 s delay; its contention windows fall back to the PHY values.
     */
    UNDEFINED("NA","Undefined",5,100),
    ;

    private final String name;
    private final String description;
    private final int aifsn;
    private final double maxFrameAggregationDelayS;

    IEEE80211eAccessCategory(String name, String description, int aifsn, double maxFrameAggregationDelayS) {
        this.name = name;
        this.description = description;
        this.aifsn = aifsn;
        this.maxFrameAggregationDelayS = maxFrameAggregationDelayS;
    }

    public String getName() {
        return name;
    }

    /**
     * @return false for UNDEFINED
     */
    public boolean isKnown() {
        return this != UNDEFINED;
    }

    public String getDescription() {
        return description;
    }

    public int getAifsn() {
        return aifsn;
    }

    public double getMaxFrameAggregationDelayS() {
        return maxFrameAggregationDelayS;
    }

    /**
     * Halves the window size for VI and quarters it for VO, e.g. phyCWMin 15 gives 15 for BK, BE
     * and UNDEFINED, 7 for VI, 3 for VO. Double division means inputs not of the form 2^n-1 give
     * fractional windows.
     */
    public double getCWMin(double phyCWMin) {
        if (IEEE_802_11_E_BK.equals(this)) {
            return phyCWMin;
        } else if (IEEE_802_11_E_BE.equals(this)) {
            return phyCWMin;
        } else if (IEEE_802_11_E_VI.equals(this)) {
            return ((phyCWMin + 1) / 2) - 1;
        } else if (IEEE_802_11_E_VO.equals(this)) {
            return ((phyCWMin + 1) / 4) - 1;
        } else {
            return phyCWMin;
        }
    }

    /**
     * With phyCWMin 15 and phyCWMax 1023: BK, BE and UNDEFINED give 1023, VI gives 15, VO gives 7,
     * matching the table above.
     */
    public double getCWMax(double phyCWMin, double phyCWMax) {
        if (IEEE_802_11_E_BK.equals(this)) {
            return phyCWMax;
        } else if (IEEE_802_11_E_BE.equals(this)) {
            return phyCWMax;
        } else if (IEEE_802_11_E_VI.equals(this)) {
            return phyCWMin;
        } else if (IEEE_802_11_E_VO.equals(this)) {
            return ((phyCWMin + 1) / 2) - 1;
        } else {
            return phyCWMax;
        }
    }

    /**
     * Number of packets that arrive within the maximum frame aggregation delay.
     *
     * @param packetsPerSecond
     * @return
     */
    public int getMaxNumberOfPacketsInFrame(double packetsPerSecond) {
        // Rounds down, e.g. voice at 25 packets/s: 25 × 0.05 = 1.25, so 1; voice below 20
        // packets/s gives 0.
        return (int) Math.floor(packetsPerSecond * maxFrameAggregationDelayS);
    }

    /**
     * Matches the short codes BK, BE, VO and VI exactly; any other string, null included, yields
     * UNDEFINED instead of throwing.
     */
    public static IEEE80211eAccessCategory getByName(String name) {
        if (IEEE_802_11_E_BK.name.equals(name)) {
            return IEEE_802_11_E_BK;
        } else if (IEEE_802_11_E_BE.name.equals(name)) {
            return IEEE_802_11_E_BE;
        } else if (IEEE_802_11_E_VO.name.equals(name)) {
            return IEEE_802_11_E_VO;
        } else if (IEEE_802_11_E_VI.name.equals(name)) {
            return IEEE_802_11_E_VI;
        } else {
            return UNDEFINED;
        }
    }

}
