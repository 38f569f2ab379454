/*
 * Tabulates each supported rate as one constant carrying its WLAN band, modulation, bit rate in
 * Mbps and coding rate. Other code reads these through the getters or prints them with toString,
 * which nests the band's and the modulation's own text. The table holds data only: nothing here
 * derives the bit rate from the other fields, so each row has to be kept consistent by hand.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WLAN_BAND;

/**
 * IEEE802.11 modulation and coding scheme description: technology, modulation,
 * bit rate and coding rate.
 *
 */
public enum IEEE80211ModulationAndCodingScheme {
    /**
     * Within each OFDM group the bit rate scales with bits per symbol times coding rate. BPSK at
     * 1/2 gives 48 × 0.5 = 24 for 6 Mbps, and QAM64 at 3/4 gives 288 × 0.75 = 216, nine times as
     * much, for 54 Mbps.
     */
    IEEE80211_A_6(WLAN_BAND.A, IEEE80211Modulation.BPSK, 6.0, 1.0/2.0),
    IEEE80211_A_9(WLAN_BAND.A, IEEE80211Modulation.BPSK, 9.0, 3.0/4.0),
    IEEE80211_A_12(WLAN_BAND.A, IEEE80211Modulation.QPSK, 12.0, 1.0/2.0),
    IEEE80211_A_18(WLAN_BAND.A, IEEE80211Modulation.QPSK, 18.0, 3.0/4.0),
    IEEE80211_A_24(WLAN_BAND.A, IEEE80211Modulation.QAM16, 24.0, 1.0/2.0),
    IEEE80211_A_36(WLAN_BAND.A, IEEE80211Modulation.QAM16, 36.0, 3.0/4.0),
    IEEE80211_A_48(WLAN_BAND.A, IEEE80211Modulation.QAM64, 48.0, 2.0/3.0),
    IEEE80211_A_54(WLAN_BAND.A, IEEE80211Modulation.QAM64, 54.0, 3.0/4.0),

    /**
     * The four lowest rates carry a coding rate of 1.0 in every group that lists them; the G and N
     * groups repeat them beside their OFDM rates.
     */
    IEEE80211_B_1(WLAN_BAND.B, IEEE80211Modulation.DBPSK, 1.0, 1.0),
    IEEE80211_B_2(WLAN_BAND.B, IEEE80211Modulation.DQPSK, 2.0, 1.0),
    IEEE80211_B_5_5(WLAN_BAND.B, IEEE80211Modulation.CCK5_5, 5.5, 1.0),
    IEEE80211_B_11(WLAN_BAND.B, IEEE80211Modulation.DBPSK, 11.0, 1.0),

    IEEE80211_G_1(WLAN_BAND.G, IEEE80211Modulation.DBPSK, 1.0, 1.0),
    IEEE80211_G_2(WLAN_BAND.G, IEEE80211Modulation.DQPSK, 2.0, 1.0),
    IEEE80211_G_5_5(WLAN_BAND.G, IEEE80211Modulation.CCK5_5, 5.5, 1.0),
    IEEE80211_G_11(WLAN_BAND.G, IEEE80211Modulation.DBPSK, 11.0, 1.0),

    IEEE80211_G_6(WLAN_BAND.G, IEEE80211Modulation.BPSK, 6.0, 1.0/2.0),
    IEEE80211_G_9(WLAN_BAND.G, IEEE80211Modulation.BPSK, 9.0, 3.0/4.0),
    IEEE80211_G_12(WLAN_BAND.G, IEEE80211Modulation.QPSK, 12.0, 1.0/2.0),
    IEEE80211_G_18(WLAN_BAND.G, IEEE80211Modulation.QPSK, 18.0, 3.0/4.0),
    IEEE80211_G_24(WLAN_BAND.G, IEEE80211Modulation.QAM16, 24.0, 1.0/2.0),
    IEEE80211_G_36(WLAN_BAND.G, IEEE80211Modulation.QAM16, 36.0, 3.0/4.0),
    IEEE80211_G_48(WLAN_BAND.G, IEEE80211Modulation.QAM64, 48.0, 2.0/3.0),
    IEEE80211_G_54(WLAN_BAND.G, IEEE80211Modulation.QAM64, 54.0, 3.0/4.0),

    /**
     * The N group repeats all twelve legacy rates under WLAN_BAND.N before its own HT20 rows, so
     * the N constants include both kinds.
     */
    IEEE80211_N_1(WLAN_BAND.N, IEEE80211Modulation.DBPSK, 1.0, 1.0),
    IEEE80211_N_2(WLAN_BAND.N, IEEE80211Modulation.DQPSK, 2.0, 1.0),
    IEEE80211_N_5_5(WLAN_BAND.N, IEEE80211Modulation.CCK5_5, 5.5, 1.0),
    IEEE80211_N_11(WLAN_BAND.N, IEEE80211Modulation.DBPSK, 11.0, 1.0),

    IEEE80211_N_6(WLAN_BAND.N, IEEE80211Modulation.BPSK, 6.0, 1.0/2.0),
    IEEE80211_N_9(WLAN_BAND.N, IEEE80211Modulation.BPSK, 9.0, 3.0/4.0),
    IEEE80211_N_12(WLAN_BAND.N, IEEE80211Modulation.QPSK, 12.0, 1.0/2.0),
    IEEE80211_N_18(WLAN_BAND.N, IEEE80211Modulation.QPSK, 18.0, 3.0/4.0),
    IEEE80211_N_24(WLAN_BAND.N, IEEE80211Modulation.QAM16, 24.0, 1.0/2.0),
    IEEE80211_N_36(WLAN_BAND.N, IEEE80211Modulation.QAM16, 36.0, 3.0/4.0),
    IEEE80211_N_48(WLAN_BAND.N, IEEE80211Modulation.QAM64, 48.0, 2.0/3.0),
    IEEE80211_N_54(WLAN_BAND.N, IEEE80211Modulation.QAM64, 54.0, 3.0/4.0),

    // 20 MHz "HT20" speeds:
    IEEE80211_N_6_5(WLAN_BAND.N, IEEE80211Modulation.BPSK, 6.5, 1.0/2.0),
    /**
     * The same ratio holds here: 6.5 Mbps pairs with 24, and 65 Mbps pairs with 288 × 5/6 = 240,
     * ten times as much.
     */
    IEEE80211_N_13(WLAN_BAND.N, IEEE80211Modulation.QPSK, 13.0, 1.0/2.0),
    IEEE80211_N_19_5(WLAN_BAND.N, IEEE80211Modulation.QPSK, 19.5, 3.0/4.0),
    IEEE80211_N_26(WLAN_BAND.N, IEEE80211Modulation.QAM16, 26.0, 1.0/2.0),
    IEEE80211_N_39(WLAN_BAND.N, IEEE80211Modulation.QAM16, 39.0, 3.0/4.0),
    IEEE80211_N_52(WLAN_BAND.N, IEEE80211Modulation.QAM64, 52.0, 2.0/3.0),
    IEEE80211_N_58_5(WLAN_BAND.N, IEEE80211Modulation.QAM64, 58.5, 3.0/4.0),
    IEEE80211_N_65(WLAN_BAND.N, IEEE80211Modulation.QAM64, 65.0, 5.0/6.0),
    ;

    private final WLAN_BAND technology;
    private final IEEE80211Modulation modulation;
    /**
     * Bit rate in Mbps, held as a double so that 5.5, 6.5, 19.5 and 58.5 fit.
     */
    private final double bitRateMbps;
    /**
     * Fraction of coded bits that carry data, from 1/2 up to 5/6, or 1.0 for the four lowest
     * rates.
     */
    private final double codingRate;

    IEEE80211ModulationAndCodingScheme(WLAN_BAND technology, IEEE80211Modulation modulation, double bitRateMbps, double codingRate) {
        this.technology = technology;
        this.modulation = modulation;
        this.bitRateMbps = bitRateMbps;
        this.codingRate = codingRate;
    }

    public WLAN_BAND getTechnology() {
        return technology;
    }

    public IEEE80211Modulation getModulation() {
        return modulation;
    }

    public double getBitRateMbps() {
        return bitRateMbps;
    }

    public double getCodingRate() {
        return codingRate;
    }

    /**
     * Joins name, band, modulation, coding rate and bit rate with colons, so IEEE80211_A_6 ends in
     * :BPSK(48):0.5:6.0), with the band part taken from WLAN_BAND's own text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MCS(");
        builder.append(name());
        builder.append(":");
        builder.append(technology);
        builder.append(":");
        builder.append(modulation);
        builder.append(":");
        builder.append(codingRate);
        builder.append(":");
        builder.append(bitRateMbps);
        builder.append(")");
        return builder.toString();
    }
}
