/*
 * Builds the tooltip for a spectrum-utilization heatmap, with values shown as percentages.
 * describeDetailedByArea reads the channel detail at the point and picks one of three layouts.
 * With no value it shows the value alone, or the user-selected channel if one was chosen. With max
 * over all channels it shows the maximum label and one top-channel table per frequency band. In
 * all other cases it shows the value and the selected channel.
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
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

public class SpectrumUtilizationUnitFormat extends DefaultUnitFormat {

    /**
     * The message strings are resolved once, when the class is initialized.
     */
    private static final String userSelectedChannelPrefix = Messages.getString("SpectrumUtilizationUnitFormat.UserSelectedChannelPrefix");
    private static final String maxAllChannels = Messages.getString("SpectrumUtilizationUnitFormat.MaxAllChannels");
    private static final String channelTableValueColumnHeader = Messages.getString("SpectrumUtilizationUnitFormat.channelTableValueColumnHeader");
    /**
     * Each per-band channel table is built with this count as its size argument.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 5;

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * Not final, and left null by the no-argument constructor.
     */
    private ValueAtChannelTypeValue utilizationAtChannel;

    public SpectrumUtilizationUnitFormat(LevelAreaList levelAreaList, ValueAtChannelTypeValue utilizationAtChannel) {
        // Uses the default-locale number format with no unit; the percent sign is added by
        // describe and by the tooltip helpers.
        super(NumberFormat.getNumberInstance());
        this.utilizationAtChannel = utilizationAtChannel;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    public SpectrumUtilizationUnitFormat() {
        super(NumberFormat.getNumberInstance());
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describe(double value) {
        // For example, 42 is described as the parent's formatting of 42 followed by " %".
        return super.describe(value) + " %";
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> focusPoint, UUID areaId) {

        DetailedVisualizationResultInfoModel.DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor(activeMap.getId()
                .toUuid(), focusPoint.getX(), focusPoint.getY());
        // Any other kind of detail at the point, or none, gives an empty tooltip.
        if (value != null && value instanceof ChannelDetailedVisualizationValue) {

            ChannelDetailedVisualizationValue utilizationInfo = (ChannelDetailedVisualizationValue) value;

            if (!utilizationInfo.hasValue()) {
                //no value here: show the selected channel if the user picked one, otherwise only the value
                if (utilizationAtChannel.isUserUserSelectedNumber()) {
                    return describeDetailedSelectedChannel(level, utilizationInfo, focusPoint);
                } else {
                    return describeOnlyValue(level, focusPoint);
                }
            }

            // Every setting other than max over all channels, including a user-selected number,
            // uses the selected-channel layout.
            if (ValueAtChannelType.MAX_OVER_ALL_CHANNELS.equals(utilizationAtChannel)) {
                return describeDetailedAllChannels(level, utilizationInfo, focusPoint);
            } else {
                return describeDetailedSelectedChannel(level, utilizationInfo, focusPoint);
            }
        }

        return "";
    }

    /**
     * Used when the point has no channel detail and no channel was picked.
     */
    private String describeOnlyValue(Level level, Point<Double> focusPoint) {
        StringBuilder b = new StringBuilder();
        b.append(super.formatValueLineForTooltip(
                ((super.formatNumericValue(
                        //For 0.4% we show 0%, for 0.9% we show 0%
                        Math.floor(
                                detailedInfoModel.getNumericValueFor(
                                        activeMap.getId()
                                                .toUuid(),
                                        focusPoint.getX(),
                                        focusPoint.getY()))) + " %")
                )));
        return b.toString();
    }

    private String describeDetailedSelectedChannel(Level level, ChannelDetailedVisualizationValue utilizationInfo, Point<Double> focusPoint) {

        StringBuilder b = new StringBuilder();
        b.append(super.formatValueLineForTooltip(
                ((super.formatNumericValue(
                        //For 0.4% we show 0%, for 0.9% we show 0%
                        Math.floor(
                                detailedInfoModel.getNumericValueFor(
                                        activeMap.getId()
                                                .toUuid(),
                                        focusPoint.getX(),
                                        focusPoint.getY()))) + " %")
                )));
        b.append("<br/>");
        // The configured channel number is turned into a Channel and rendered as its frequency
        // range after the prefix.
        Channel selectedChannel = Channel.fromNumber(utilizationAtChannel.get());
        b.append(userSelectedChannelPrefix);
        b.append(ChannelRenderingUtil.formatChannelRange(selectedChannel));
        return b.toString();
    }

    private String describeDetailedAllChannels(Level level, ChannelDetailedVisualizationValue utilizationInfo, Point<Double> focusPoint) {

        StringBuilder b = new StringBuilder();

        b.append(super.formatValueLineForTooltip(
                ((super.formatNumericValue(
                        //For 0.4% we show 0%, for 0.9% we show 0%
                        Math.floor(
                                detailedInfoModel.getNumericValueFor(
                                        activeMap.getId()
                                                .toUuid(),
                                        focusPoint.getX(),
                                        focusPoint.getY()))) + " %")
                )));
        // The max-over-all-channels label is appended straight after the value line.
        b.append((maxAllChannels));
        b.append("<br/>").append("<br/>");

        // One table is built per band, in the order the detail returns the bands, and the band's
        // channels are fed to it in sorted order.
        List<FrequencyBand> fbs = utilizationInfo.getFrequencyBandsOrdered();
        for (int i = 0; i < fbs.size(); i++) {
            FrequencyBand freqBand = fbs.get(i);
            ChannelTableBuilder topChannels = new ChannelTableBuilder(false, NUMBER_OF_TOP_CHANNELS_PER_BAND, channelTableValueColumnHeader);
            utilizationInfo.forEachChannelInFrequencyBandSorted(freqBand, (chNumber, value) -> {
                // The per-channel values are scaled by 100 and then floored, so a value of 0.237
                // is listed as 23.
                topChannels.channelValue(Channel.fromNumber(chNumber), Math.floor(100.0 * value));
            });
            b.append(topChannels.build());
        }

        return b.toString();
    }

}
