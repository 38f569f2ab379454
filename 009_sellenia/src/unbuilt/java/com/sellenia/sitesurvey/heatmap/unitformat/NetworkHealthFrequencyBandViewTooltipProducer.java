/*
 * Builds the HTML tooltip body for a network health heatmap point. create checks the value type
 * and adds a pass-condition line when data covers more than one band. Then, for each 802.11 band
 * that has data, in the order FrequencyBand.knownValuesInOrder gives, it writes a header flagged
 * by whether that band has fail reasons, followed by a criteria table filled from the model's
 * forEachCriteriaIn callback. The radio provider given at construction turns radio UUIDs from the
 * model into Radio objects for radio tables. The association, radio table and noise table helpers
 * build their pieces from the same model in the same callback style.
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
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue.CriteriaCheckAdditionInfoConsumer;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NetworkHealthFrequencyBandViewTooltipProducer {

    /**
     * Number of channel rows requested from ChannelTableBuilder for each band's noise table.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 5;

    private static final String channelTableValueColumnHeaderNoise = Messages
            .getString( "InterferenceUnitFormat.channelTableValueColumnHeaderNoise" );

    /**
     * HTML line break placed after the pass line and after each band's criteria table.
     */
    private static final String EOL = "<br/>";

    /**
     * Resolves radio UUIDs reported by the model into Radio objects; a UUID it cannot resolve
     * yields null, and that radio is skipped.
     */
    final UUIDProvider<Radio> radioIdManager;

    public NetworkHealthFrequencyBandViewTooltipProducer( final UUIDProvider<Radio> radioIdManager ) {
        this.radioIdManager = radioIdManager;
    }

    /**
     * Creates a tooltip with following format:
     * 
     * <pre>
     * [pass condition, when more than one band has data]
     * 
     * [frequency band header]
     * [criteria table]
     * 
     * [frequency band header]
     * [criteria table]
     * </pre>
     */
    public String create( final DetailedVisualizationValue value ) {
        // Any other kind of value, including null, yields an empty tooltip instead of a cast
        // failure.
        if (!(value instanceof NetworkHealthDetailedVisualizationValue)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        NetworkHealthDetailedVisualizationValue healthInfoModel = (NetworkHealthDetailedVisualizationValue)value;
        // A model without a value also produces the empty string, since nothing is appended.
        if (healthInfoModel.hasValue()) {
            final List<FrequencyBand> frequencyBandInPreferableOrder = FrequencyBand.knownValuesInOrder();

            Set<TechnologyAtBand> frequencyBandWeHaveData = healthInfoModel.getFrequencyBandsWeHaveData();

            // The pass line is added only when two or more technology-band pairs have data; a
            // single band gets no combined rule.
            boolean multipleBands = frequencyBandWeHaveData.size() > 1;
            if (multipleBands) {
                // With getRequireAllBandsConfiguration true the line reads "Pass condition: 2.4, 5
                // and 6 GHz", otherwise "... or 6 GHz"; the band list is fixed text, not taken
                // from the data.
                String passMessage = "Pass condition: 2.4, 5 "
                        + (healthInfoModel.getRequireAllBandsConfiguration() ? "and" : "or") + " 6 GHz";
                buffer.append( passMessage );
                buffer.append( EOL );
            }

            // Walking the known band order, not the data set, keeps sections in a stable order;
            // bands without IEEE802_11 data are skipped, so data for other technologies gets no
            // section here.
            for (FrequencyBand band : frequencyBandInPreferableOrder) {
                if (!frequencyBandWeHaveData.contains( new TechnologyAtBand( RadioTechnology.IEEE802_11, band ) )) {
                    continue;
                }
                Set<FailReason> fails = healthInfoModel.getHealthFor( new TechnologyAtBand( RadioTechnology.IEEE802_11, band ) );
                // The header flag is true when the band has at least one fail reason.
                buffer.append( createFrequencyBandHeader( band, !fails.isEmpty() ) );
                buffer.append( createFailReasonTable( band, fails, healthInfoModel ) );
                buffer.append( EOL );
            }
        }
        return buffer.toString();
    }

    private static String createFrequencyBandHeader( FrequencyBand band, boolean hasHealth ) {
        StringBuffer buffer = new StringBuffer();
        buffer.append( CapacityTooltipUtil.createH2StartTag( hasHealth ) );
        buffer.append( band.describe() );
        buffer.append( "</h2>" );
        return buffer.toString();
    }

    /**
     * Builds a table with three headers and lets the model push one row per criterion in the band;
     * each row carries the criterion's verbose description, its limit and its measured value.
     */
    private String createFailReasonTable( final FrequencyBand band, final Set<FailReason> failReasons,
            final NetworkHealthDetailedVisualizationValue healthInfoModel ) {
        final HTMLTableBuilder builder = new HTMLTableBuilder();
        builder.startRow();
        builder.header( "Criteria" );
        builder.header( "Value" );
        builder.header( "Limit" );
        builder.endRow();

        healthInfoModel.forEachCriteriaIn( band, new CriteriaCheckAdditionInfoConsumer() {

            @Override
            public void accept( final FailReason criteria, final double value, final double limit, final boolean pass ) {
                // Failed criteria start their row through CapacityTooltipUtil.startRowFailed
                // instead of a plain row.
                if (!pass) {
                    CapacityTooltipUtil.startRowFailed( builder );
                } else {
                    builder.startRow();
                }
                final String desc = FailReasonDescription.verboseDescFor( criteria );
                builder.cell( desc );
                // An infinite or NaN limit is shown as N/A instead of being formatted; the value
                // cell is written either way.
                if (Double.isFinite( limit )) {
                    FailReasonDescription.describeValueToTable( builder, criteria, limit );
                } else {
                    builder.cell( "N/A" );
                }
                FailReasonDescription.describeValueToTable( builder, criteria, value );
                builder.endRow();
            }
        } );

        return builder.build();
    }

    /**
     * Produces one line of the form "Associated to <radio name> at ch: <channel> rssi: -67 dBm";
     * an rssi of -66.6 becomes -67 through Math.round, while -66.5 becomes -66.
     */
    private String createAssociationInfo( final Radio radio, final NextGenerationRadioBandChannel channel, final double rssi ) {
        final StringBuffer buf = new StringBuffer();
        buf.append( "Associated to " );
        buf.append( RadioTableBuilder.getRadioName( radio ) );
        buf.append( " at ch: " ).append( channel.toSimpleChannel().describe() );
        buf.append( " rssi: " ).append( Math.round( rssi ) ).append( " dBm" );

        return buf.toString();
    }

    /**
     * Adds each resolvable radio in the band to a radio table, in the order the model's
     * RSSI-sorted callback delivers them, sized by getMaxNumberOfRadios for the machine type;
     * returns the empty string when no radio resolved.
     */
    private String createRadioTable( final NetworkHealthDetailedVisualizationValue healthInfoModel, final FrequencyBand band,
            boolean isTuxMachine ) {
        final RadioTableBuilder builder = new RadioTableBuilder( true, RadioTableBuilder.getMaxNumberOfRadios( isTuxMachine ) );
        // The flag records whether any row was added, because the callback reports no count.
        final Flag hasRadio = new Flag();
        healthInfoModel.forEachAccessPointRadioSortedByRssi( band, new WifiAccessPointRadioOperation() {

            @Override
            public void radio( UUID radioUuid, WlanBand bandOfRadio, NextGenerationRadioChannel channel, double rssi,
                    double deltaRssi ) {
                Radio radio = radioIdManager.getObject( radioUuid );
                if (radio == null) {
                    return;
                }
                builder.radio( radio, channel, rssi );
                hasRadio.raise();
            }
        } );
        if (hasRadio.isRaised()) {
            return builder.build();
        }
        return "";
    }

    /**
     * With measured noise enabled, lists the band's channels in the model's sorted order in a
     * channel table; otherwise writes only a note that simulated co-channel interference is used.
     */
    private String createNoiseTable( final NetworkHealthDetailedVisualizationValue healthInfoModel,
            final FrequencyBand frequencyBand ) {
        StringBuffer buffer = new StringBuffer();
        if (healthInfoModel.isUseMeasuredNoise()) {
            buffer.append( "Using measured noise" );
            final ChannelTableBuilder channelTableBuilder = new ChannelTableBuilder( false, NUMBER_OF_TOP_CHANNELS_PER_BAND,
                    channelTableValueColumnHeaderNoise );
            healthInfoModel.forEachChannelInFrequencyBandSorted( frequencyBand, ( channelNumber, value ) -> {
                // Channel numbers from the model are turned back into Channel objects of the band
                // being shown.
                final Channel channel = Channel.fromNumber( frequencyBand, channelNumber );
                // Values are floored, not rounded, before display: -91.2 becomes -92 and 12.9
                // becomes 12.
                final double displayedValue = Math.floor( value );
                channelTableBuilder.channelValue( channel, displayedValue );
            } );
            buffer.append( channelTableBuilder.build() );
        } else {
            buffer.append( "Using simulated Co-Channel interference" );
        }
        return buffer.toString();
    }
}
