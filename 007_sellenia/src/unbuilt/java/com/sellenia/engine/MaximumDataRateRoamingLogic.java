/*
 * Picks the access point that gives a client the highest estimated data rate. It walks every scan
 * result in every group of the calculator and skips unusable or non-serviceable sources. It skips
 * sources whose channel band matches none of the configured data rate setups. For each remaining
 * source it estimates the SNR and a data rate, scaled up for 802.11n features. The best rate wins,
 * with ties broken by higher SNR and then at random. The winner is written into a fresh
 * AssociatedSignalSourceInfo, which is marked unassociated when no candidate was kept.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.util.collections.TopScores;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements the "maximum data rate" association/roaming logic.
 * Data rates are computed for all visible base stations and the one
 * with the highest data rate is returned.
 */
public class MaximumDataRateRoamingLogic extends PrioritizedItem {


    /**
     * Cleared at the start of every createCalculator call.
     */
    TopScores topScores=new TopScores(3);
    int initialIndex = 0;
    int initialChannel = -1;

    public MaximumDataRateRoamingLogic(int priority) {
        name = "MaximumDataRateRoamingLogic";
        setPriority(priority);
    }


    @Override
    public AssociatedSignalSourceInfo createCalculator(QuantityCalculator calculator, QuantityIdManager qm,
            ConversionFunction function, double association_margin, QuantityProperties properties,
            DataRateSettings dataRateSettings, SignalMetrics metrics, Set supportedWlanBand) {
        QuantityIDSet interference = qm.getInterferenceSources();
        QuantityIDSet sources = qm.getServiceableAccessPoints();
        // Reset first so scores from an earlier call are not carried over.
        this.topScores.reset();


        // Serves two roles: it carries each candidate's id and signal strength into the SNR
        // estimate, and at the end it holds the chosen result.
        AssociatedSignalSourceInfo result = new AssociatedSignalSourceInfo();
        // Sentinel below any real rate: the first non-NaN rate of at least -1 replaces it, and a
        // value still negative at the end marks the result unassociated.
        double dataRate =-1;
        // Stays -1 when no candidate qualifies, and that -1 is returned as the source id.
        int initialIndex = -1;

        WLAN_BAND band = null;
        // Best candidate's signal strength and SNR; both remain NaN when nothing is chosen.
        double SS = Double.NaN;
        double SNR =Double.NaN;
        for (int i = 0; i < calculator.getGroupCount(); i++) {

            ScanResultGroup group = calculator.getGroup(i);
            // A missing group stops the whole search, and the method returns null rather than a
            // partial result.
            if (group == null)
                {
                    return null;
                }

            for (int j=0; j < group.size(); j++) {
                ScanResult quantity = group.get(j);

                // Null entries and entries without a measured signal strength cannot yield a rate.
                if (quantity == null ||
                        Double.isNaN(quantity.getSignalStrength())) {
                    continue;
                }

                int index= quantity.getSourceId();

                // A null serviceable set means every source is considered.
                if (sources != null &&
                        !sources.contains(index)) {
                    continue;
                }

                // compute the data rate for this AP
                WLAN_BAND quantityWlanBand = properties.getQuantityWlanBand(index);
                int quantityChannel = properties.getQuantityChannel(index);
                HighThroughputProperties htProperties = null;
                // 802.11n high-throughput properties are only looked up for N sources; for others
                // htProperties stays null and no N scaling applies.
                if (WLAN_BAND.N == quantityWlanBand) {
                    Object additionalProperties = properties.getAdditionalProperties(index);
                    htProperties = metrics.asHighThroughputProperties(additionalProperties);
                }
                WLAN_BAND bestTech = metrics.getApplicableWlanTechnology(quantityWlanBand, supportedWlanBand, quantityChannel);
                // A greenfield N access point is skipped unless N is also the technology the
                // client can use with it.
                if (htProperties != null && WLAN_BAND.N == quantityWlanBand && htProperties.isGreenField() && bestTech != WLAN_BAND.N) {
                    continue;
                }

                // Builds a fresh set on each pass, so narrowing it with retainAll does not affect
                // later sources.
                Set bandsForSettings = bandsForSettings(dataRateSettings);
                Set bandsForChannel = bandsForChannel(quantityWlanBand, quantityChannel);
                // The intersection keeps bands that both the configured setups and the AP channel
                // cover. For example, N on channel 6 gives TWO_POINT_FOUR, which an A-only
                // configuration (FIVE) does not share, so the source is skipped.
                bandsForSettings.retainAll(bandsForChannel);

                if (bandsForSettings.isEmpty()) {
                    continue;
                }

                DataRateSetup setup = metrics.getDataRateSetup(dataRateSettings, bestTech);
                // A source is dropped if there is no usable setup for the chosen technology or no
                // applicable technology at all.
                if (setup == DataRateSetup.NULL_DATA_RATE_SETUP || bestTech == null) {
                    continue;
                }

                // Loads the candidate into result before the SNR call, which receives result as
                // its first argument.
                result.setSourceId(index);

                result.setSignalStrength(quantity.getSignalStrength());

                double snr = metrics.getTemporarySignalToNoiseRatioForDataRate(result, interference, calculator, properties, dataRateSettings,
                        association_margin, -85, function, supportedWlanBand);

                // Converts signal strength and SNR into a rate for the chosen setup and
                // technology; NaN results are never selected.
                double dt = metrics.resolveDataRate(result.getSignalStrength(), setup, snr, bestTech);

                // scale the rate by the 802.11n capabilities of the AP
                if (quantityWlanBand == WLAN_BAND.N && bestTech == WLAN_BAND.N && htProperties != null) {
                    // Multiplies by the spatial stream count and then by fixed factors for channel
                    // bonding and short guard interval. For example, a base of 10 with 2 streams
                    // gives 20, then 41.54 with bonding, then about 46.11 with a short guard
                    // interval.
                    dt *= (double) htProperties.getSpatialStreamCount();
                    if (htProperties.isChannelBondingSupported() && htProperties.getExtensionChannelNumber() >= 1) {
                        dt *= 2.077;
                    }
                    if (htProperties.isShortGuardInterval20() || htProperties.isShortGuardInterval40()) {
                        dt *= 1.11;
                    }
                }

                // select this one since it has better rate
                if (!Double.isNaN(dt) && dataRate <= dt) {

                    // On an exact rate tie the current choice is kept if its SNR is higher or
                    // either SNR is NaN. On equal SNR a coin flip decides, so repeated calls can
                    // return different sources.
                    if (dataRate == dt) {
                        if (!(SNR <= snr))
                            {
                                // the current choice has the better SNR
                                continue;
                            }
                        if (SNR == snr && Math.random() < 0.5)
                            {
                                // equal SNR: choose at random
                                continue;
                            }

                    }

                    // Records the candidate as the new best; result's own fields are rewritten
                    // after the loop.
                    dataRate = dt;
                    initialIndex = index;
                    band = bestTech;
                    SS = quantity.getSignalStrength();
                    SNR = snr;
                }
            }

        }


        // A negative rate can only be the untouched sentinel, so no source was selected.
        if (dataRate < 0) {
            result.setAssociated(false);
        } else {
            result.setAssociated(true);
        }

        // Overwrites whatever the last candidate left in result with the best candidate's values.
        result.setSourceId(initialIndex);
        result.setSignalStrength(SS);
        result.setDataRate(dataRate);
        result.setBand(band);

        return result;
    }




    /**
     * Maps an AP's technology and channel to the bands it can occupy. A gives FIVE; B and G give
     * TWO_POINT_FOUR; N uses the channel, with 1 to 14 mapping to TWO_POINT_FOUR and anything
     * else, even 0, to FIVE. Any other technology gives an empty set.
     */
    private Set bandsForChannel(WLAN_BAND band, int channel) {
        Set result = new HashSet();
        if (WLAN_BAND.A.equals(band)) {
            result.add(WlanChannelBand.FIVE);
        }
        else if (WLAN_BAND.B.equals(band) || WLAN_BAND.G.equals(band)) {
            result.add(WlanChannelBand.TWO_POINT_FOUR);
        }
        else if (WLAN_BAND.N.equals(band) || WLAN_BAND.N_EXTENSION_CHANNEL.equals(band)) {
            // For example, channel 6 maps to TWO_POINT_FOUR while channel 36 maps to FIVE.
            if (WlanChannelBand.TWO_POINT_FOUR.containsChannel(channel)) {
                result.add(WlanChannelBand.TWO_POINT_FOUR);
            }
            else {
                result.add(WlanChannelBand.FIVE);
            }
        }
        return result;
    }


    /**
     * Collects every band that at least one configured data rate setup can serve, using the same
     * technology rules as bandsForChannel.
     */
    private Set bandsForSettings(DataRateSettings setting) {
        Set result = new HashSet();
        for (Iterator iterator = setting.getSetups().iterator(); iterator.hasNext();) {
            DataRateSetup dataRateSetup = (DataRateSetup) iterator.next();
            WLAN_BAND technology = dataRateSetup.getTechnology();
            if (WLAN_BAND.A.equals(technology)) {
                result.add(WlanChannelBand.FIVE);
            }
            else if (WLAN_BAND.B.equals(technology) || WLAN_BAND.G.equals(technology)) {
                result.add(WlanChannelBand.TWO_POINT_FOUR);
            }
            else if (WLAN_BAND.N.equals(technology) || WLAN_BAND.N_EXTENSION_CHANNEL.equals(technology)) {
                // An N setup counts as 2.4 GHz only if both ends of its channel range fall within
                // 1 to 14. A range of 1 to 36 therefore counts as FIVE.
                if (WlanChannelBand.TWO_POINT_FOUR.containsChannel(dataRateSetup.getChannelFrom()) &&
                        WlanChannelBand.TWO_POINT_FOUR.containsChannel(dataRateSetup.getChannelTo())) {
                    result.add(WlanChannelBand.TWO_POINT_FOUR);
                }
                else {
                    result.add(WlanChannelBand.FIVE);
                }
            }
        }
        return result;
    }

}
