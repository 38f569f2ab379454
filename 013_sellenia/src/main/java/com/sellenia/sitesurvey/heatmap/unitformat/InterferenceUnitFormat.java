/*
 * Builds the HTML tooltip for one point of an interference heatmap, in dBm. It looks up the
 * detailed value for the active map at the point's coordinates. Depending on that value's type and
 * the noiseAtChannel mode, it picks one of four layouts: the value alone, the value with the
 * user-selected channel, the value with the associated channel, or the value followed by per-band
 * tables of channel noise. Every layout starts with the same floored dBm value line, wrapped by
 * the inherited tooltip line formatter. The no-argument constructor pairs the empty result model
 * with the null map and leaves noiseAtChannel unset.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ChannelTableBuilder;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.ChannelDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.options.NoiseAtChannelType;
import com.sellenia.visualization.options.NoiseAtChannelType.NoiseAtChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.List;
import java.util.UUID;

public class InterferenceUnitFormat extends DefaultUnitFormat {

    private static final String associatedChannelPrefix = Messages.getString("InterferenceUnitFormat.AssociatedChannelPrefix");
    private static final String userSelectedChannelPrefix = Messages.getString("InterferenceUnitFormat.UserSelectedChannelPrefix");
    private static final String maxAllChannels = Messages.getString("InterferenceUnitFormat.MaxAllChannels");
    private static final String channelTableValueColumnHeaderNoise = Messages.getString("InterferenceUnitFormat.channelTableValueColumnHeaderNoise");
    /**
     * This is passed to every per-band ChannelTableBuilder as its count argument in
     * describeDetailedAllChannels.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 5;

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * This selects the tooltip layout. The no-argument constructor never assigns it, so it stays
     * null there.
     */
    private NoiseAtChannelTypeValue noiseAtChannel;

    public InterferenceUnitFormat(LevelAreaList list, NoiseAtChannelTypeValue noiseAtChannel) {
        super(Messages.getString("DefaultUnitFormat.DBm"));
        this.noiseAtChannel = noiseAtChannel;

        // The model and the map are captured from the list once, so later changes to the list's
        // map are not seen by this instance.
        this.detailedInfoModel = list.getDetailedInfoModel();
        this.activeMap = list.getMap();
    }

    public InterferenceUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DBm"));

        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea(Level areaLevel, Point<Double> xyPointWithPrecision, UUID mapId) {
        
        // The lookup is keyed by the active map's UUID and the point's x and y coordinates.
        DetailedVisualizationValue detailedVisualizationValue = detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(),
                xyPointWithPrecision.getX(), xyPointWithPrecision.getY());

        // A point without channel-level detail still gets a tooltip showing just its numeric
        // value.
        if (detailedVisualizationValue == null || !(detailedVisualizationValue instanceof ChannelDetailedVisualizationValue)) {
            return describeOnlyValue(areaLevel, xyPointWithPrecision);
        }

        ChannelDetailedVisualizationValue detailedChannelValue = (ChannelDetailedVisualizationValue) detailedVisualizationValue;
        // Without a channel value, only the user-selected mode can still name a channel, because
        // that channel number comes from noiseAtChannel and not from the measured data.
        if (!detailedChannelValue.hasValue()) {
            if (noiseAtChannel.isUserUserSelectedNumber()) {
                return describeDetailedSelectedChannel(areaLevel, detailedChannelValue, xyPointWithPrecision);
            } else {
                return describeOnlyValue(areaLevel, xyPointWithPrecision);
            }
        }
        
        
        // The modes are tested in order: max over all channels, then client-perceived noise. Any
        // other mode falls through to the user-selected channel layout.
        if (NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.equals(noiseAtChannel)) {
            return describeDetailedAllChannels(areaLevel, detailedChannelValue, xyPointWithPrecision);
        }
        
        if (NoiseAtChannelType.CLIENT_PERCEIVED_NOISE.equals(noiseAtChannel)) {
            return describeDetailedAssociatedChannel(areaLevel, detailedChannelValue, xyPointWithPrecision);
        }
        
        return describeDetailedSelectedChannel(areaLevel, detailedChannelValue, xyPointWithPrecision);
    }

    private String describeOnlyValue(Level areaLevel, Point<Double> xyPointWithPrecision) {
        StringBuilder sb = new StringBuilder();
        double value = this.detailedInfoModel.getNumericValueFor(this.activeMap.getId().toUuid(),
                xyPointWithPrecision.getX(), xyPointWithPrecision.getY());
        // The value is floored before formatNumericValue rounds it, so both -71.2 and -71.9 show
        // as -72, followed by a space and the localized dBm text.
        String formattedValue = formatNumericValue(Math.floor(value)) + " " + Messages.getString("DefaultUnitFormat.DBm");
        sb.append(super.formatValueLineForTooltip(formattedValue));
        return sb.toString();
    }

    private String describeDetailedSelectedChannel(Level areaLevel, ChannelDetailedVisualizationValue detailedChannelValue,
            Point<Double> xyPointWithPrecision) {
        StringBuilder sb = new StringBuilder();
        double value = this.detailedInfoModel.getNumericValueFor(this.activeMap.getId().toUuid(),
                xyPointWithPrecision.getX(), xyPointWithPrecision.getY());
        String formattedValue = formatNumericValue(Math.floor(value)) + " " + Messages.getString("DefaultUnitFormat.DBm");
        sb.append(super.formatValueLineForTooltip(formattedValue));
        sb.append("<br/>");
        // The channel shown is the one configured in noiseAtChannel, whatever channel the
        // measurement came from.
        Channel channel = Channel.fromNumber(this.noiseAtChannel.get());
        sb.append(userSelectedChannelPrefix);
        sb.append(ChannelRenderingUtil.formatChannelRange(channel));
        return sb.toString();
    }

    private String describeDetailedAssociatedChannel(Level areaLevel, ChannelDetailedVisualizationValue detailedChannelValue,
            Point<Double> xyPointWithPrecision) {
        StringBuilder sb = new StringBuilder();
        double value = this.detailedInfoModel.getNumericValueFor(this.activeMap.getId().toUuid(),
                xyPointWithPrecision.getX(), xyPointWithPrecision.getY());
        String formattedValue = formatNumericValue(Math.floor(value)) + " " + Messages.getString("DefaultUnitFormat.DBm");
        sb.append(super.formatValueLineForTooltip(formattedValue));
        sb.append("<br/>");
        // Here the channel comes from the detailed value, which is the channel the client was
        // associated with at that point.
        Channel channel = detailedChannelValue.getChannel();
        sb.append(associatedChannelPrefix);
        sb.append(ChannelRenderingUtil.formatChannelRange(channel));
        return sb.toString();
    }

    private String describeDetailedAllChannels(Level areaLevel, ChannelDetailedVisualizationValue detailedChannelValue,
            Point<Double> xyPointWithPrecision) {
        StringBuilder sb = new StringBuilder();
        
        double value = this.detailedInfoModel.getNumericValueFor(this.activeMap.getId().toUuid(),
                xyPointWithPrecision.getX(), xyPointWithPrecision.getY());
        String formattedValue = formatNumericValue(Math.floor(value)) + " " + Messages.getString("DefaultUnitFormat.DBm");
        sb.append(super.formatValueLineForTooltip(formattedValue));
        // The "max over all channels" label follows the value line directly. The two line breaks
        // then separate it from the band tables.
        sb.append(maxAllChannels);
        sb.append("<br/>").append("<br/>");

        // One table is built per band, in the order getFrequencyBandsOrdered returns. A new
        // builder is created for each band so that rows from different bands never share a table.
        List<FrequencyBand> bandsOrdered = detailedChannelValue.getFrequencyBandsOrdered();
        for (int i = 0; i < bandsOrdered.size(); i++) {
            FrequencyBand band = bandsOrdered.get(i);
            ChannelTableBuilder channelsTableForBand = new ChannelTableBuilder(false, NUMBER_OF_TOP_CHANNELS_PER_BAND, channelTableValueColumnHeaderNoise);
            // Channels arrive sorted within the band. Each noise value is floored the same way as
            // the header value, so the table and the header line agree.
            detailedChannelValue.forEachChannelInFrequencyBandSorted(band, (channel, val) ->
                    channelsTableForBand.channelValue(Channel.fromNumber(channel), Math.floor(val)));
            sb.append(channelsTableForBand.build());
        }
        return sb.toString();
    }
 }
