/*
 * Models a Wi-Fi regulatory domain as a name, a code and the channels it excludes from the a/b/g
 * channel set. Allowed channels are computed on demand by subtraction. A fixed table of domains is
 * searched by code, and unmatched codes resolve to the NullRegulatoryDomain singleton instead of
 * null.
 */
package com.sellenia.wifi.regulatorydomain;

import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.NamedChannelSet;

import java.util.Arrays;
import java.util.List;

public class RegulatoryDomain {

    /**
     * Every table domain except OTHER excludes these channels. Static fields initialise in textual
     * order, so these exception sets must stay above the domain constants that read them.
     */
    private static final ChannelSet DEFAULT_EXCEPTIONS = ChannelSet.fromNumbers(26, 28, 30, 32, 50, 54, 58,
            66, 68, 70, 72, 74, 76, 78, 80, 82, 84, 86);
    private static final ChannelSet UNII_1_EXCEPTIONS = ChannelSet.fromNumbers(34, 38, 42, 46);

    private static final String OTHER_CODE = "";

    public static final String DEFAULT_DOMAIN_CODE = "US";

    // Each domain holds the channels excluded from the a/b/g channel set.
    public static final RegulatoryDomain DZ = new RegulatoryDomain(Messages.getString("RegulatoryDomain.africa"), "DZ",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS));
    /**
     * CN and JP leave channel 14 allowed; CN instead excludes all of UNII_1, UNII_2 and UNII_2E.
     */
    public static final RegulatoryDomain CN = new RegulatoryDomain(Messages.getString("RegulatoryDomain.asia"), "CN",
            DEFAULT_EXCEPTIONS.plus(NamedChannelSet.UNII_1.channels.plus(NamedChannelSet.UNII_2.channels)
                    .plus(NamedChannelSet.UNII_2E.channels)));
    public static final RegulatoryDomain AU = new RegulatoryDomain(Messages.getString("RegulatoryDomain.australia"),
            "AU", ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS));
    public static final RegulatoryDomain CA = new RegulatoryDomain(Messages.getString("RegulatoryDomain.canada"), "CA",
            ChannelSet.fromNumbers(13, 14).plus(DEFAULT_EXCEPTIONS));
    public static final RegulatoryDomain GB = new RegulatoryDomain(Messages.getString("RegulatoryDomain.europe"), "GB",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS)
                    .plus(UNII_1_EXCEPTIONS).plus(NamedChannelSet.UNII_3.channels));
    public static final RegulatoryDomain FR = new RegulatoryDomain(Messages.getString("RegulatoryDomain.france"), "FR",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS).plus(UNII_1_EXCEPTIONS));
    public static final RegulatoryDomain IL = new RegulatoryDomain(Messages.getString("RegulatoryDomain.israel"), "IL",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS).plus(NamedChannelSet.UNII_2E.channels)
                    .plus(NamedChannelSet.UNII_3.channels));
    public static final RegulatoryDomain JP = new RegulatoryDomain(Messages.getString("RegulatoryDomain.japan"), "JP",
            DEFAULT_EXCEPTIONS.plus(UNII_1_EXCEPTIONS.plus(NamedChannelSet.UNII_3.channels)));
    public static final RegulatoryDomain MX = new RegulatoryDomain(Messages.getString("RegulatoryDomain.mexico"), "MX",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS));
    public static final RegulatoryDomain BR = new RegulatoryDomain(Messages.getString("RegulatoryDomain.southAmerica"), "BR",
            ChannelSet.fromNumbers(14).plus(DEFAULT_EXCEPTIONS));
    public static final RegulatoryDomain US = new RegulatoryDomain(Messages.getString("RegulatoryDomain.unitedStates"), "US",
            ChannelSet.fromNumbers(12, 13, 14).plus(DEFAULT_EXCEPTIONS)
                    .plus(UNII_1_EXCEPTIONS).plus(ChannelSet.fromNumbers(120, 124, 128, 132)));
    /**
     * OTHER excludes nothing, so its allowed set is the full a/b/g set.
     */
    public static final RegulatoryDomain OTHER = new RegulatoryDomain(Messages.getString("RegulatoryDomain.other"),
            OTHER_CODE, ChannelSet.EMPTY);

    /**
     * This list is the search order for findByCode, so a domain left out of it can never be found
     * by code. Arrays.asList gives a fixed-size list, so add or remove through list() throws.
     */
    private static final List<RegulatoryDomain> DOMAINS = Arrays.asList(
            DZ, CN, AU, CA, GB, FR, IL, JP, MX, BR, US, OTHER);

    private final String name;
    private final String code;
    private final ChannelSet excludedChannels;

    public static RegulatoryDomain defaultDomain() {
        // The lookup goes through the table, so it yields US only while US remains in DOMAINS.
        return findByCode(DEFAULT_DOMAIN_CODE);
    }

    public static List<RegulatoryDomain> list() {
        return DOMAINS;
    }

    /**
     * A linear scan returns the first exact, case-sensitive code match. A null or unknown code
     * matches nothing and yields the null-object domain, so callers never receive null.
     */
    public static RegulatoryDomain findByCode(final String code) {
        for (RegulatoryDomain each : DOMAINS) {
            if (each.getCode().equals(code)) {
                return each;
            }
        }
        return NullRegulatoryDomain.INSTANCE;
    }

    public RegulatoryDomain(final String name, final String code, final ChannelSet excludedChannels) {
        this.name = name;
        this.code = code;
        this.excludedChannels = excludedChannels;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The result is recomputed on each call; for CA, channels 13, 14 and the shared exceptions are
     * removed.
     */
    public ChannelSet getAllowedChannels() {
        return ChannelSet.ABG_CHANNELS.minus(excludedChannels);
    }

    public boolean isOther() {
        return getCode().equals(OTHER_CODE);
    }

    public ChannelSet getExcludedChannels() {
        return excludedChannels;
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj == null) {
            return false;
        }

        // The classes must match exactly, so a RegulatoryDomain never equals a
        // NullRegulatoryDomain.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        RegulatoryDomain that = (RegulatoryDomain) obj;
        // Excluded channels are not compared, so domains with the same name and code are equal
        // even if their channels differ.
        return that.name.equals(this.name)
                && that.code.equals(this.code);

    }

    @Override
    public String toString() {
        return name + "/" + code;
    }

}
