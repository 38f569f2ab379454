package com.sellenia.visualization;

import java.util.Arrays;
import java.util.Comparator;

public enum FailReason {
    NULL,
    SIGNAL_STRENGTH(CriterionType.SIGNAL_STRENGTH),
    SECONDARY_SIGNAL_STRENGTH(CriterionType.SECONDARY_SIGNAL_STRENGTH),
    TERTIARY_SIGNAL_STRENGTH(CriterionType.TERTIARY_SIGNAL_STRENGTH),
    NUMBER_OF_ACCESSPOINTS(CriterionType.NUMBER_OF_ACCESSPOINTS),
    INTERFERENCE(CriterionType.INTERFERENCE),
    DATA_RATE(CriterionType.DATA_RATE),
    SIGNAL_TO_NOISE_RATIO(CriterionType.SIGNAL_TO_NOISE_RATIO),
    RTT(CriterionType.PING_RTT),
    PACKET_LOSS(CriterionType.PING_RELATIVE_PACKET_LOSS),
    CHANNEL_OVERLAP(CriterionType.CHANNEL_OVERLAP),
    /**
     * The only Bluetooth reason. Every other reason except NULL is IEEE802_11, and NULL has no
     * criterion and no technology.
     */
    BLUETOOH_COVERAGE(RadioTechnology.BLUETOOTH, CriterionType.NUMBER_OF_ACCESSPOINTS),;

    private final RadioTechnology radioTechnology;
    private final CriterionType reasonCriterion;

    FailReason() {
        reasonCriterion = null;
        radioTechnology = null;
    }

    FailReason(final CriterionType reasonCriterion) {
        this.radioTechnology = RadioTechnology.IEEE802_11;
        this.reasonCriterion = reasonCriterion;
    }

    FailReason(final RadioTechnology radioTechnology, final CriterionType reasonCriterion) {
        this.radioTechnology = radioTechnology;
        this.reasonCriterion = reasonCriterion;
    }

    public double toDouble() {
        return ordinal();
    }

    /**
     * These unit helpers return false for null or for any other reason.
     */
    public static boolean isPercentageValue(final FailReason failReason) {
        return PACKET_LOSS.equals(failReason);
    }

    public static boolean isDBmValue(final FailReason failReason) {
        return SIGNAL_STRENGTH.equals(failReason) ||
                SECONDARY_SIGNAL_STRENGTH.equals(failReason) ||
                TERTIARY_SIGNAL_STRENGTH.equals(failReason) ||
                INTERFERENCE.equals(failReason);
    }

    public static boolean isDBValue(final FailReason failReason) {
        return SIGNAL_TO_NOISE_RATIO.equals(failReason);
    }

    public static boolean isMbpsValue(final FailReason failReason) {
        return DATA_RATE.equals(failReason);
    }

    /**
     * Bluetooth coverage failures are not counted as network issues.
     */
    public boolean isIncludeAsNetworkIssue() {
        return !BLUETOOH_COVERAGE.equals(this);
    }

    public boolean isFail() {
        return !NULL.equals(this);
    }

    /**
     * Get the {@link FailReason} from number.
     * 
     * @param ordinal
     * @return resulting {@link FailReason}; null if none matches
     */
    public static FailReason fromNumber(final int ordinal) {
        // Out-of-range numbers, including negative ones, give null.
        for (FailReason failReason : FailReason.values()) {
            if (failReason.ordinal() == ordinal) {
                return failReason;
            }
        }
        return null;
    }

    /**
     * Find a reason for the given criteria.
     * 
     * @param criteria
     *            looking for
     * @param technology
     *            must be of the same technology with this given radio technology
     * @return matching {@link FailReason} or null if none found
     */
    public static FailReason findReasonFor(final CriterionType criteria, final RadioTechnology technology) {
        // The criterion check runs first, so NULL is rejected before its null radioTechnology is
        // touched. A null criteria throws. The first match in declaration order wins.
        return Arrays.asList(values()).stream()
                .filter(failReason -> criteria.equals(failReason.reasonCriterion) &&
                        failReason.radioTechnology.equals(technology))
                .findFirst().orElse(null);
    }

    /**
     * @param than
     * @return this fail reason order, when comparing to other fail reasons is higher priority than {@code than} object;
     *         {@code true} only if this reason has lower ordinality than {@code than}
     */
    public boolean isHigherPriority(final FailReason than) {
        return this.ordinal() < than.ordinal();
    }

    public static final Comparator<FailReason> FAIL_REASON_ORDER_COMPARATOR = new Comparator<FailReason>() {

        @Override
        public int compare(final FailReason o1, final FailReason o2) {
            // Ascending ordinal, so sorting puts the highest-priority reasons first.
            return Integer.compare(o1.ordinal(), o2.ordinal());
        }
    };

}
