/*
 * Builds the HTML tooltip body that explains network health at one heatmap point, band by band.
 * The create method accepts only a network-health detailed value that has data. For each known
 * frequency band that has 802.11 data, it appends a heading marked by pass or fail, then a table
 * with one row per checked criterion. When the band's associated radio resolves through the radio
 * id provider and its signal is usable, it adds a line naming that radio, its channel and its
 * rounded RSSI. The private table helpers get their rows through callbacks that the value object
 * calls for each item.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.CapacityTooltipUtil;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ChannelTableBuilder;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.util.Flag;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NetworkHealthFrequencyBandViewTooltipProducer {

    /**
     * Passed as the row limit to the noise channel table, so at most this many channels per band
     * are listed.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 5;
    /**
     * Loaded once, when the class initialises, from the localized message bundle, and reused as
     * the value column header of every noise table.
     */
    private static final String channelTableValueColumnHeaderNoise =
        Messages.getString("InterferenceUnitFormat.channelTableValueColumnHeaderNoise");
    private static final String EOL = "<br/>";

    /**
     * Resolves the associated radio's UUID to a Radio; if that lookup yields null, the association
     * line for the band is skipped.
     */
    final UUIDProvider<Radio> radioIdManager;

    public NetworkHealthFrequencyBandViewTooltipProducer(UUIDProvider<Radio> radioIdManager) {
        this.radioIdManager = radioIdManager;
    }

    /**
     * Returns an empty string for any value that is not a network-health value, and also for one
     * without data, so callers can always append the result.
     */
    public String create(DetailedVisualizationValue detailedValue) {
        StringBuffer message = new StringBuffer();
        if(!(detailedValue instanceof NetworkHealthDetailedVisualizationValue)) {
            return "";
        }
        NetworkHealthDetailedVisualizationValue value = (NetworkHealthDetailedVisualizationValue) detailedValue;
        if(value.hasValue()) {
            value.getSelectedFailReason();
            List<FrequencyBand> frequencyBandsInOrder = FrequencyBand.knownValuesInOrder();
            Set<TechnologyAtBand> bandsWeHaveData = value.getFrequencyBandsWeHaveData();
            // The pass condition only matters when data exists for more than one technology/band
            // pair; with data for both 2.4 and 5 GHz and both bands required, the line reads "Pass
            // condition: 2.4 and 5 GHz", otherwise it uses "or".
            boolean multipleBandsCheckPassing = bandsWeHaveData.size() > 1;
            if(multipleBandsCheckPassing) {
                String criteriaDesc = "Pass condition: 2.4 " +
                (value.getRequireBothBandsConfiguration() ? "and" : "or") +" 5 GHz";
                message.append(criteriaDesc + EOL);
            }
            // Looping over the ordered list of known bands, rather than over the set, fixes the
            // order of the sections in the tooltip no matter how the set iterates.
            for (FrequencyBand band : frequencyBandsInOrder) {
                // Membership is tested with a freshly built key, so this relies on
                // TechnologyAtBand comparing by technology and band.
                if (!bandsWeHaveData.contains(new TechnologyAtBand(RadioTechnology.IEEE802_11, band))) {
                    continue;
                }
                Set<FailReason> failReasons =
                value.getHealthFor(new TechnologyAtBand(RadioTechnology.IEEE802_11, band));
                // Any fail reason on the band makes the heading use the failed style.
                message.append(createFrequencyBandHeader(band, !failReasons.isEmpty()));
                message.append(createFailReasonTable(band, failReasons, value));
                message.append(EOL);
                // The association line needs three things in turn: a PSSID for the band, a Radio
                // resolved from it, and a finite signal of at least -100 dBm.
                UUID associatedRadioPSSID = value.getAssociatedRadioPssidInSlot(band);
                if(associatedRadioPSSID != null) {
                    Radio radio = radioIdManager.getObject(associatedRadioPSSID);
                    if(radio != null) {
                        double associatedSignal_dBmRaw = value.getAssociatedSignal_dBmRaw(band);
                        // Signals below -100 dBm are treated as no association signal
                        if(Double.isFinite(associatedSignal_dBmRaw) && associatedSignal_dBmRaw >= -100.0) {
                            NextGenerationRadioBandChannel associatedChannel = value.getAssociatedChannel(band);
                            message.append(createAssociationInfo(radio, associatedChannel, associatedSignal_dBmRaw));
                            message.append(EOL);
                        }
                    }
                }

            }
        }
        return message.toString();
    }

    /**
     * The closing tag is written here, so the start tag returned by the util must open an h2
     * element for the markup to balance.
     */
    private static String createFrequencyBandHeader(FrequencyBand frequencyBand, boolean wifiHealthIssuesFound) {
        StringBuffer header = new StringBuffer();
        header.append(CapacityTooltipUtil.createH2StartTag(wifiHealthIssuesFound));
        header.append(frequencyBand.describe());
        header.append("</h2>");
        return header.toString();
    }

    /**
     * Builds a three-column table of criterion, measured value and limit; rows come from the
     * value's own per-band criteria callback, and failed checks start their row with the
     * failed-row style.
     */
    private String createFailReasonTable(FrequencyBand frequencyBand, Set<FailReason> failReasons, NetworkHealthDetailedVisualizationValue value) {
        HTMLTableBuilder builder = new HTMLTableBuilder();
        builder.startRow();
        builder.header("Criteria");
        builder.header("Value");
        builder.header("Limit");
        builder.endRow();
        value.forEachCriteriaIn(frequencyBand, new NetworkHealthDetailedVisualizationValue.CriteriaCheckAdditionInfoConsumer() {
            @Override
            public void accept(FailReason failReason, double limitValue, double measuredValue, boolean passed) {
                if(!passed) {
                    CapacityTooltipUtil.startRowFailed(builder);
                } else {
                    builder.startRow();
                }
                String desc = FailReasonDescription.verboseDescFor(failReason);
                builder.cell(desc);
                // The measured cell shows "N/A" when the number is not usable; for example, -105
                // for a dBm criterion gives "N/A". The limit cell below is always filled in.
                if(checkCriteriaValue(failReason, measuredValue)) {
                    FailReasonDescription.describeValueToTable(builder, failReason, measuredValue);
                } else {
                    builder.cell("N/A");
                }
                FailReasonDescription.describeValueToTable(builder, failReason, limitValue);
                builder.endRow();

            }
        });
        return builder.build();
    }



    /**
     * A value is shown only if it is finite, and for dBm-type reasons only if it is at least -100;
     * so -100.0 passes and -100.5 does not. A finite value for any other reason always passes.
     */
    boolean checkCriteriaValue(FailReason failReason, double criteriaValue) {
        if(!Double.isFinite(criteriaValue)) {
            return false;
        }
        if (FailReason.isDBmValue(failReason)) {
            return criteriaValue >= -100.0;
        }
        return true;
    }



    /**
     * The channel is turned into a simple channel for its description, and the RSSI is rounded
     * with Math.round; -67.5 becomes -67 and -67.6 becomes -68.
     */
    private String createAssociationInfo(Radio radio, NextGenerationRadioBandChannel associatedChannel, double associatedSignal_dBmRaw) {
        return "Associated to " + RadioTableBuilder.getRadioName(radio) + " at ch: "
                + associatedChannel.toSimpleChannel().describe()
                + " rssi: " + Math.round(associatedSignal_dBmRaw) + " dBm";
    }

    /**
     * Lists the band's radios sorted by RSSI, with the builder set up with true and 10, and
     * returns the table only if at least one listed radio is a DUT radio per Radio.isDutRadio;
     * otherwise it returns an empty string.
     */
    private String createRadioTable(NetworkHealthDetailedVisualizationValue value, FrequencyBand frequencyBand) {
        RadioTableBuilder builder = new RadioTableBuilder(true, 10);
        // A Flag object is used because a local variable captured by the anonymous class must be
        // effectively final and cannot be set inside it.
        Flag usesDutToSolveChannel = new Flag();
        value.forEachAccessPointRadioSortedByRssi(frequencyBand, new RadioTableBuilder.RadioAdder(builder) {
            @Override
            public void add(Radio object, float rssi_dBm, NextGenerationRadioBandChannel ngChannel) {
                super.add(object, rssi_dBm, ngChannel);
                if(Radio.isDutRadio(object)) {
                    usesDutToSolveChannel.raise();
                }
            }
        });
        if(usesDutToSolveChannel.isRaised()) {
            return builder.build();
        }
        return "";
    }

    /**
     * With measured noise, this writes a label and then a table of the band's channels in the
     * value's sorted order, capped at NUMBER_OF_TOP_CHANNELS_PER_BAND. Otherwise it writes only
     * the simulated-interference label.
     */
    private String createNoiseTable(NetworkHealthDetailedVisualizationValue value, FrequencyBand frequencyBand) {
        StringBuffer message = new StringBuffer();
        if ( value.isUseMeasuredNoise()) {
            message.append("Using measured noise");
            ChannelTableBuilder builder = new ChannelTableBuilder(false, NUMBER_OF_TOP_CHANNELS_PER_BAND, channelTableValueColumnHeaderNoise);
            // Noise is floored before display, so -91.4 is shown as -92.
            value.forEachChannelInFrequencyBandSorted(frequencyBand, (channelNumber, ch4NoiseValue) ->
                builder.channelValue(Channel.fromNumber(channelNumber), Math.floor(ch4NoiseValue)));
            message.append(builder.build());
        } else {
            message.append("Using simulated Co-Channel interference");
        }
        return message.toString();
    }

}
