/*
 * Answers rate questions from a frame's Supported Rates and Extended Supported Rates elements,
 * which are fetched from an InformationElementLookup, and counts a rate as present when either
 * element reports it. Every public method looks up both elements again on each call, so no state
 * is kept between calls and no call order is required. The two listing methods first build a
 * sorted candidate list from the modulation schemes of each technology that applies to the given
 * band and frequency. They then keep the candidates that either element supports and mark those
 * that are also in a basic rate set.
 */
package com.sellenia.wifi.ie.helper;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.ie.ExtendedSupportedRatesInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.SupportedRatesInformationElement;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211TechnologyRelations;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SupportedRatesInformationElementHelper {

    private static final Logger logger = Logger.getLogger(SupportedRatesInformationElementHelper.class);

    /**
     * Reports only whether at least one of the two elements is present, whatever it contains;
     * ieProps must not be null here, unlike in the listing methods.
     */
    public static boolean hasSupportedRates(InformationElementLookup ieProps) {
        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps.getInformationElement(ExtendedSupportedRatesInformationElement.class);

        if (supportedRatesIE == null && extendedSupportedRatesIE == null) {
            return false;
        }

        return true;
    }

    /**
     * Supported Rates is checked first, and the extended element is consulted only when the first
     * is absent or flags no basic rate; either one having any basic rate is enough.
     */
    public static boolean hasMandatoryRates(InformationElementLookup ieProps) {
        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps.getInformationElement(ExtendedSupportedRatesInformationElement.class);
        if (supportedRatesIE != null && supportedRatesIE.hasBasicRates()) {
            return true;
        } else if (extendedSupportedRatesIE != null && extendedSupportedRatesIE.hasBasicRates()) {
            return true;
        }

        return false;
    }

    public static boolean isSupported(double rateMbps, InformationElementLookup ieProps) {
        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps.getInformationElement(ExtendedSupportedRatesInformationElement.class);

        // With neither element present, every rate counts as supported, so a missing element means
        // no restriction; isInBasicRateSet returns false in the same situation.
        if (supportedRatesIE == null && extendedSupportedRatesIE == null) {
            return true;
        } else if (supportedRatesIE != null && supportedRatesIE.isSupported(rateMbps)) {
            return true;
        } else if (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isSupported(rateMbps)) {
            return true;
        }
        return false;

    }

    /**
     * There is no fallback here: when neither element is present, no rate is in the basic set.
     */
    public static boolean isInBasicRateSet(double rateMbps, InformationElementLookup ieProps) {
        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps.getInformationElement(ExtendedSupportedRatesInformationElement.class);

        return (supportedRatesIE != null && supportedRatesIE.isInBasicRateSet(rateMbps)) || (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isInBasicRateSet(rateMbps));

    }

    // Used for printing supported data rates.
    public static String listAllSupportedRatesToString(WlanBand technology, FrequencyBand frequencyBand, InformationElementLookup ieProps) {
        // A null lookup or a lookup without either rate element yields an empty string rather than
        // an exception.
        if (ieProps == null) {
            return "";
        }
        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps.getInformationElement(ExtendedSupportedRatesInformationElement.class);
        if (supportedRatesIE == null && extendedSupportedRatesIE == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // "#.#" keeps at most one fractional digit and drops a zero fraction, so 5.5 prints as
        // "5.5" and 6.0 prints as "6".
        DecimalFormat format = new DecimalFormat("#.#");
        // List all potential reference rates for technology being used. Then filter supported rates out.
        List<Double> mcsRateList = getMcsListIncludingLegacyTechnologies(technology, frequencyBand);

        // Output follows the ascending candidate order; a supported basic 6 and a supported
        // non-basic 9 give "6(B) 9 " with a trailing space. A rate that an element lists but that
        // no applicable scheme uses as a reference rate never appears.
        for (Double rateMbps : mcsRateList) {
            if ((supportedRatesIE != null && supportedRatesIE.isSupported(rateMbps)) ||
                (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isSupported(rateMbps))) {
                builder.append(format.format(rateMbps));
                if ((supportedRatesIE != null && supportedRatesIE.isInBasicRateSet(rateMbps)) ||
                    (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isInBasicRateSet(rateMbps))) {
                    builder.append("(B)");
                }
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    /**
     * Uses the same filtering as the string version but adds results to sets the caller supplies,
     * and never clears them; a basic rate is added to both sets. Both sets must be non-null and
     * mutable whenever some rate matches.
     */
    public static void listAllSupportedRates(WlanBand technology, FrequencyBand frequencyBand,
            InformationElementLookup ieProps, Set<Double> rates, Set<Double> basicRates) {
        if (ieProps == null) {
            return;
        }

        SupportedRatesInformationElement supportedRatesIE = ieProps.getInformationElement(SupportedRatesInformationElement.class);
        ExtendedSupportedRatesInformationElement extendedSupportedRatesIE = ieProps
                .getInformationElement(ExtendedSupportedRatesInformationElement.class);
        if (supportedRatesIE == null && extendedSupportedRatesIE == null) {
            return;
        }

        // List all potential reference rates for technology being used. Then filter supported rates out.
        List<Double> mcsRateList = getMcsListIncludingLegacyTechnologies(technology, frequencyBand);

        for (Double rateMbps : mcsRateList) {
            if ((supportedRatesIE != null && supportedRatesIE.isSupported(rateMbps)) ||
                (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isSupported(rateMbps))) {
                rates.add(rateMbps);
                if ((supportedRatesIE != null && supportedRatesIE.isInBasicRateSet(rateMbps)) ||
                    (extendedSupportedRatesIE != null && extendedSupportedRatesIE.isInBasicRateSet(rateMbps))) {
                    basicRates.add(rateMbps);
                }
            }
        }

    }

    /**
     * Collects the reference bit rate of every scheme of every applicable technology. distinct
     * drops rates shared by several technologies, and sorted puts the Doubles in ascending order,
     * which sets the order of the string output.
     */
    private static List<Double> getMcsListIncludingLegacyTechnologies(WlanBand technology,
            FrequencyBand frequencyBand) {
        return IEEE80211TechnologyRelations.getApplicapleAssociationTechnologiesFor(technology, frequencyBand)
                                           .stream()
                                           .map(t -> IEEE80211ModulationAndCodingScheme.getAllSchemesFor(t))
                                           .flatMap(l -> l.stream())
                                           .map(m -> m.getReferenceRate().getBitRateMbps())
                                           .distinct()
                                           .sorted()
                                           .collect(Collectors.toList());
    }

}
