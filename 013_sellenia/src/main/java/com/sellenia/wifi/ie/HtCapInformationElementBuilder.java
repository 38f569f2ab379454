/*
 * Fluent builder for HtCapInformationElement, starting from fixed defaults that the setters
 * overwrite before build calls the protected constructor. The defaults are 20/40 width, greenfield
 * and both short GIs on, MCS 0..7 with 7 as the highest-rate index, undefined MIMO and no A-MPDU
 * exponent. The setters are not independent: supportedMcsSet also recomputes mimo and
 * mcsWithMaximumRate.
 */
package com.sellenia.wifi.ie;

import com.sellenia.commons.math.Numbers;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class HtCapInformationElementBuilder {

    private HtCapInformationElement.SupportedChannelWidthSet supportedChannelWidth = HtCapInformationElement.SupportedChannelWidthSet._20_and_40;
    private boolean greenField = true;
    private boolean sgi20 = true;

    private boolean sgi40 = true;

    /**
     * Shared default used whenever a null or empty MCS list is given; it is unmodifiable, so
     * callers copy it before changing anything.
     */
    public static final Set<Integer> defaultSupportedMcsSet = Collections.unmodifiableSet(new HashSet<>(Numbers.inclusiveRange(
            0,
            7)));

    private List<Integer> supportedMcsSet = new ArrayList<>(defaultSupportedMcsSet);
    private Integer mcsWithMaximumRate = 7;
    private MimoDefinition mimo = MimoDefinition.UNDEFINED;
    private Optional<Short> maxAMPDULenghtExponent = Optional.empty();

    public static HtCapInformationElementBuilder htcap() {
        return new HtCapInformationElementBuilder();
    }

    /**
     * A non-empty list is returned as the same object, not a copy; only null or empty input is
     * replaced by a fresh list of the defaults.
     */
    public static List<Integer> checkSupportedMcs(final List<Integer> supportedMcs) {
        if ( supportedMcs == null || supportedMcs.isEmpty() ) {
            return new ArrayList<>(defaultSupportedMcsSet);
        }
        else {
            return supportedMcs;
        }
    }

    /**
     * Passes the current state without cross-checking it, so a hand-set mcsWithMaximumRate or mimo
     * need not match the MCS list. The builder can be reused, because the constructor copies the
     * list.
     */
    public HtCapInformationElement build() {
        return new HtCapInformationElement(supportedChannelWidth,
                                           greenField, sgi20, sgi40,
                                           supportedMcsSet,
                                           mcsWithMaximumRate,
                                           mimo, maxAMPDULenghtExponent);
    }

    public HtCapInformationElementBuilder supportedChannelWidth(final HtCapInformationElement.SupportedChannelWidthSet supportedChannelWidth) {
        this.supportedChannelWidth = supportedChannelWidth;
        return this;
    }

    public HtCapInformationElementBuilder greenField(final boolean greenField) {
        this.greenField = greenField;
        return this;
    }

    public HtCapInformationElementBuilder sgi20(final boolean sgi20) {
        this.sgi20 = sgi20;
        return this;
    }

    public HtCapInformationElementBuilder sgi40(final boolean sgi40) {
        this.sgi40 = sgi40;
        return this;
    }

    /**
     * Overwrites mimo and mcsWithMaximumRate from the new set, so call mimo(...) or
     * mcsWithMaximumRate(...) afterwards to override them; values set before this call are lost.
     * An empty input falls back to 0..7.
     */
    public HtCapInformationElementBuilder supportedMcsSet(final List<Integer> uncheckedSupportedMcsSet) {
        this.supportedMcsSet = new ArrayList<>(checkSupportedMcs(uncheckedSupportedMcsSet));
        var maxes = HtCapInformationElement.findMaxStreamsAndMaxRateMcs(this.supportedMcsSet);
        mimo = new MimoDefinition(maxes.maxStreamCount, maxes.maxStreamCount);
        this.mcsWithMaximumRate = maxes.maxRateMcsIndex;
        return this;
    }

    public HtCapInformationElementBuilder mcsWithMaximumRate(final int mcsWithMaximumRate) {
        this.mcsWithMaximumRate = mcsWithMaximumRate;
        return this;
    }

    public HtCapInformationElementBuilder mimo(final MimoDefinition mimo) {
        this.mimo = mimo;
        return this;
    }

    public HtCapInformationElementBuilder maxAMPDULenghtExponent(final Optional<Short> maxAMPDULenghtExponent) {
        this.maxAMPDULenghtExponent = maxAMPDULenghtExponent;
        return this;
    }

}
