/*
 * Produces tooltip text for the channel power at a point on the active map, with values in dBm.
 * describeDetailedByArea looks up the detailed value for the point and picks one of three
 * renderings: the value alone, the value with the user-selected channel, or the value followed by
 * one channel table per frequency band. All three read the numeric value from the same model and
 * floor it before formatting. The lookups use the model and map captured by the constructor.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.spectrum;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.SpectrumUtilizationUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ChannelTableBuilder;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.ChannelDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.UUID;

public class SpectrumChannelPowerUnitFormat extends DefaultUnitFormat {

    /**
     * These labels are looked up once, when the class is initialized.
     */
    private static final String userSelectedChannelPrefix = Messages
            .getString("SpectrumChannelPowerUnitFormat.UserSelectedChannelPrefix");
    private static final String maxAllChannels = Messages
            .getString("SpectrumChannelPowerUnitFormat.MaxAllChannels");
    private static final String channelTableValueColumnHeaderChannelPower = Messages
            .getString("SpectrumChannelPowerUnitFormat.channelTableValueColumnHeaderChannelPower");
    
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * Assigned only by the two-argument constructor and read to choose the rendering.
     */
    private ValueAtChannelTypeValue atChannel;

    
    
    /**
     * The detailed model and the map are read once here. Every later lookup uses them, keyed by
     * the map id as a UUID.
     */
    public SpectrumChannelPowerUnitFormat(LevelAreaList levelAreaListModel, ValueAtChannelTypeValue visualization) {
        super(Messages.getString("DefaultUnitFormat.DBm"));//$NON-NLS-1$
        this.atChannel=visualization;
        this.detailedInfoModel=levelAreaListModel.getDetailedInfoModel();
        this.activeMap=levelAreaListModel.getMap();
    }

    /**
     * Uses the EMPTY model and NullMap in place of a level-area list.
     */
    public SpectrumChannelPowerUnitFormat() {
        super(Messages.getString("DefaultUnitFormat.DBm"));//$NON-NLS-1$
        this.detailedInfoModel=DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap=NullMap.INSTANCE;
    }
    
    

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID uuid, boolean sampledView) {
        var dvValue =detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        // A null result, or one that is not a channel value, yields an empty tooltip; otherwise
        // the pattern binds detailedValue.
        if (dvValue == null || !(dvValue instanceof ChannelDetailedVisualizationValue detailedValue)) {
            return "";
        }
        // With no value at this point, a user-selected channel still gets the selected-channel
        // text, and any other setting shows only the numeric value.
        if(!detailedValue.hasValue())
        {
            if(this.atChannel.isUserUserSelectedNumber())
            {
                return describeDetailedSelectedChannel(level, point);
                
            }
            else
            {
                return describeOnlyValue(level, point);                
            }
        }
            
        
        // Per-band tables are used only when atChannel equals MAX_OVER_ALL_CHANNELS and a value
        // exists. Every other setting falls through to the selected-channel text.
        if (ValueAtChannelType.MAX_OVER_ALL_CHANNELS.equals(this.atChannel)) {
            return describeDetailedAllChannels(level, detailedValue, point, sampledView);
        }
        return describeDetailedSelectedChannel(level, point);
        
    }

    private String describeOnlyValue(Level level, Point<Double> point) {
        StringBuilder buffer = new StringBuilder();
        double value = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        // Math.floor rounds toward negative infinity, so both -67.2 and -67.9 become -68.
        value= Math.floor(value);
        String minimumStrength = super.formatNumericValue(value) + " " + Messages.getString("DefaultUnitFormat.DBm");
        buffer.append(super.formatValueLineForTooltip(minimumStrength));
        
        return buffer.toString();
    }

    private String describeDetailedSelectedChannel(Level level, Point<Double> point) {
        StringBuilder buffer = new StringBuilder();
        double value = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        value= Math.floor(value);
        String minimumStrength = super.formatNumericValue(value) + " " + Messages.getString("DefaultUnitFormat.DBm");
        buffer.append(super.formatValueLineForTooltip(minimumStrength));
        
        // The user-selected channel range goes on a new line, after the prefix label.
        buffer.append("<br/>");
        
        var channel = this.atChannel.get();
        buffer.append(userSelectedChannelPrefix);
        buffer.append(ChannelRenderingUtil.formatChannelRange(channel));
        return buffer.toString();
    }

    
    private String describeDetailedAllChannels(Level level, ChannelDetailedVisualizationValue detailedValue, Point<Double> point, boolean sampledView) {
        
        StringBuilder buffer = new StringBuilder();
        double value = detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        value= Math.floor(value);
        String minimumStrength = super.formatNumericValue(value) + " " + Messages.getString("DefaultUnitFormat.DBm");
        buffer.append(super.formatValueLineForTooltip(minimumStrength));
        
        // The all-channels label follows the value line directly; the break is added after the
        // label.
        buffer.append(maxAllChannels);
        buffer.append("<br/>");
        
        // One table is built per band, in the order the value returns the bands, and tables after
        // the first are preceded by a line break.
        List<FrequencyBand> bands = detailedValue.getFrequencyBandsOrdered();

        for (int bandIndex = 0; bandIndex < bands.size(); bandIndex++) {
            if (bandIndex > 0) {
                buffer.append("<br/>");
            }
            FrequencyBand band = bands.get(bandIndex);

            // A fresh builder for each band shows channels by describe rather than as ranges. Its
            // row cap comes from the sampled-view setting, so a band with more channels ends in an
            // ellipsis row.
            ChannelTableBuilder tableBuilder = new ChannelTableBuilder(false,
                    SpectrumUtilizationUnitFormat.getMaxNumberOfChannelsPerBand(sampledView),
                    channelTableValueColumnHeaderChannelPower);

            detailedValue.forEachChannelInFrequencyBandSorted(band, (c, value1) -> {
                // Each channel value is floored before the table rounds it, so -67.6 becomes -68
                // and stays -68. A NaN stays NaN, and the table skips it.
                tableBuilder.channelValue(c, Math.floor(value1));
            });

            buffer.append(tableBuilder.build());

        }

        return buffer.toString();
    }
    

}
