/*
 * Builds HTML tooltip text for a point on a noise heatmap. The detailed value at the point's
 * coordinates is fetched from the model for the active map's UUID. The chosen noise-at-channel
 * option then picks the layout: a bare dBm line, that line plus the user-selected channel, that
 * line plus the channel carried by the value, or per-band channel tables. Each layout reads the
 * numeric value separately from the model, floors it, and renders it through DefaultUnitFormat
 * helpers.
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

    /**
     * Every instance shares these labels, which are resolved once when the class loads.
     */
    private static final String associatedChannelPrefix = Messages
            .getString("InterferenceUnitFormat.AssociatedChannelPrefix");
    private static final String userSelectedChannelPrefix = Messages
            .getString("InterferenceUnitFormat.UserSelectedChannelPrefix");
    private static final String maxAllChannels = Messages
            .getString("InterferenceUnitFormat.MaxAllChannels");
    private static final String channelTableValueColumnHeaderNoise = Messages
            .getString("InterferenceUnitFormat.channelTableValueColumnHeaderNoise");

    /**
     * The same limit is given to every per-band ChannelTableBuilder in the all-channels layout.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 20;

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * This is assigned only by the first constructor. The no-argument constructor leaves it null.
     */
    private NoiseAtChannelTypeValue noiseAtChannel;

    public InterferenceUnitFormat(LevelAreaList levelAreaList, NoiseAtChannelTypeValue type) {
        super(Messages.getString("DefaultUnitFormat.DBm")); //$NON-NLS-1$
        this.noiseAtChannel = type;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    /**
     * This falls back to the EMPTY model and NullMap, so every lookup targets the NullMap's id.
     */
    public InterferenceUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DBm")); //$NON-NLS-1$
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    /**
     * A null value, or one that is not a channel value, gives just the dBm line. A channel value
     * without hasValue() gives the selected-channel layout if the option is a user-selected
     * number, and the bare line otherwise. A channel value with a value is tested first for max
     * over all channels, then for client-perceived noise, and otherwise falls to the
     * selected-channel layout.
     */
    @Override
    public String describeDetailedByArea( Level level, Point<Double> point, UUID selectedAreaType, boolean showDetails ) {
        final DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(),
                point.getX(), point.getY());

        if ( value != null && value instanceof  ChannelDetailedVisualizationValue) {
            ChannelDetailedVisualizationValue visualizationValue = (ChannelDetailedVisualizationValue)value;
            if (! visualizationValue.hasValue() ) {
                if (noiseAtChannel.isUserUserSelectedNumber() ) {
                    return describeDetailedSelectedChannel(level, visualizationValue, point);
                }
                return describeOnlyValue(level, point);
            }
            if (NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.equals(noiseAtChannel)) {
                return describeDetailedAllChannels(level,visualizationValue, point);
            }
            if (NoiseAtChannelType.CLIENT_PERCEIVED_NOISE.equals(noiseAtChannel)) {
                return describeDetailedAssociatedChannel(level, visualizationValue, point);
            }

            return describeDetailedSelectedChannel(level, visualizationValue, point);
        }
        return describeOnlyValue(level, point);
    }

    /**
     * Flooring before formatNumericValue matters for half values. -67.5 floors to -68 and stays
     * "-68 dBm", whereas Math.round alone would give -67.
     */
    private String describeOnlyValue( Level level, Point<Double> point) {
        final StringBuilder builder = new StringBuilder();

        final double numericValue = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        String value = super.formatNumericValue(Math.floor(numericValue));
        value += ' ' + Messages.getString("DefaultUnitFormat.DBm"); //$NON-NLS-1$

        builder.append(super.formatValueLineForTooltip(value));
        return builder.toString();
    }

    /**
     * The channel comes from the noise option, not from the value at the point. The value line and
     * the channel range are separated by an explicit line break.
     */
    private String describeDetailedSelectedChannel(Level level, ChannelDetailedVisualizationValue value, Point<Double> point) {
        final StringBuilder builder = new StringBuilder();

        final double numericValue = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        String numericValueString = super.formatNumericValue(Math.floor(numericValue));
        final String s = numericValueString + ' ' + Messages.getString("DefaultUnitFormat.DBm"); //$NON-NLS-1$
        builder.append(super.formatValueLineForTooltip(s));

        builder.append("<br/>");

        final Channel channel = noiseAtChannel.get();
        builder.append(userSelectedChannelPrefix);
        builder.append(ChannelRenderingUtil.formatChannelRange(channel));
        return builder.toString();
}

    /**
     * The channel shown is the one carried by the detailed value at this point, not the one from
     * the option.
     */
    private String describeDetailedAssociatedChannel(Level level, ChannelDetailedVisualizationValue value, Point<Double> point) {
        final StringBuilder builder = new StringBuilder();

        final double numericValue = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        String numericValueString = super.formatNumericValue(Math.floor(numericValue));
        final String s = numericValueString + ' ' + Messages.getString("DefaultUnitFormat.DBm"); //$NON-NLS-1$
        builder.append(super.formatValueLineForTooltip(s));

        builder.append("<br/>");

        final Channel channel = value.getChannel();
        builder.append(associatedChannelPrefix);
        builder.append(ChannelRenderingUtil.formatChannelRange(channel));
        return builder.toString();
    }
    /**
     * The max-over-all-channels label is appended right after the value line, and two breaks
     * follow it. One table is then added per band, in the order returned by
     * getFrequencyBandsOrdered, and each channel value is floored the same way as the headline
     * value.
     */
    private String describeDetailedAllChannels(Level level, ChannelDetailedVisualizationValue value, Point<Double> point) {
        StringBuilder builder = new StringBuilder();

        final double numericValue = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        String numericValueString = super.formatNumericValue(Math.floor(numericValue));
        final String s = numericValueString + ' ' + Messages.getString("DefaultUnitFormat.DBm"); //$NON-NLS-1$
        builder.append(super.formatValueLineForTooltip(s));

        builder.append(maxAllChannels);
        builder.append("<br/>").append("<br/>");

        List<FrequencyBand> frequencyBandSet = value.getFrequencyBandsOrdered();
        for (int i = 0; i < frequencyBandSet.size(); i++) {
            FrequencyBand frequencyBand = frequencyBandSet.get(i);

            // A fresh builder per band keeps each band's rows in its own table. The lambda below
            // captures this per-iteration variable.
            ChannelTableBuilder tableBuilder = new ChannelTableBuilder(
                    false,
                    NUMBER_OF_TOP_CHANNELS_PER_BAND,
                    channelTableValueColumnHeaderNoise    );
            // Rows are added in whatever order the sorted callback supplies them.
            value.forEachChannelInFrequencyBandSorted(frequencyBand, (Channel channel, Double currentValue) -> tableBuilder.channelValue(channel, Math.floor(currentValue)));
            builder.append(tableBuilder.build());
        }
        return builder.toString();
    }

}
