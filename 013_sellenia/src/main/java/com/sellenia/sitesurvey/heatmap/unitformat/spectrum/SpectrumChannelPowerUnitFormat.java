/*
 * Describes spectrum channel power heatmap values in dBm and builds point tooltips from the
 * detailed channel data of the active map. describeDetailedByArea picks one of three tooltip
 * forms. The choice depends on whether the detailed value at the point has channel data and on the
 * atChannel setting. The forms are the value alone, the value plus the user-selected channel
 * range, or the value plus per-band channel tables. Every form floors the numeric value at the
 * point before formatting it. Localized labels are read once into static fields when the class
 * loads.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.spectrum;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.util.ChannelTableBuilder;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.ChannelDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.List;
import java.util.UUID;

public class SpectrumChannelPowerUnitFormat extends DefaultUnitFormat {
    private final static String userSelectedChannelPrefix = Messages.getString( "SpectrumChannelPowerUnitFormat.UserSelectedChannelPrefix" );
    private final static String maxAllChannels = Messages.getString( "SpectrumChannelPowerUnitFormat.MaxAllChannels" ); 
    private final static String channelTableValueColumnHeaderChannelPower = Messages.getString( "SpectrumChannelPowerUnitFormat.channelTableValueColumnHeaderChannelPower" );
    /**
     * Handed to every per-band ChannelTableBuilder in the all-channels tooltip.
     */
    private static final int NUMBER_OF_TOP_CHANNELS_PER_BAND = 5;
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final Map activeMap;
    /**
     * Which channel the heatmap value refers to; it is compared with MAX_OVER_ALL_CHANNELS and,
     * for a user-selected number, read through get() as a channel number.
     */
    private ValueAtChannelTypeValue atChannel;

    /**
     * Takes the detailed model and map from the level-area list, so tooltip lookups use that
     * list's data.
     */
    public SpectrumChannelPowerUnitFormat(LevelAreaList levelAreaList, ValueAtChannelTypeValue atChannel) 
    {
        super( Messages.getString("DefaultUnitFormat.DBm"));
        this.atChannel = atChannel;
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }
    
    /**
     * Uses the EMPTY model and NullMap and does not assign atChannel, which stays null.
     */
    public SpectrumChannelPowerUnitFormat()
    {
        super( Messages.getString("DefaultUnitFormat.DBm"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;

    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> pointM,
            UUID activeLevelTag) {
        DetailedVisualizationValue value = detailedInfoModel.getDetailedValueFor( activeMap.getId().toUuid(),
                pointM.getX(),pointM.getY() );
        // Missing or non-channel data gives an empty tooltip.
        if(value == null || !(value instanceof ChannelDetailedVisualizationValue))
        {
            return "";
        }
        ChannelDetailedVisualizationValue chVal = (ChannelDetailedVisualizationValue) value;
        // Without per-channel data, only a user-selected channel still gets its channel range
        // line; any other setting shows just the value.
        if(!chVal.hasValue())
        {
            if(atChannel.isUserUserSelectedNumber())
            {
                return describeDetailedSelectedChannel(level, pointM);
            } else {
                return describeOnlyValue(level,pointM);
            }
        } 
        // With per-channel data, max over all channels lists per-band tables, and every other
        // setting shows the selected channel.
        if(ValueAtChannelType.MAX_OVER_ALL_CHANNELS.equals(atChannel))
        {
            return describeDetailedAllChannels(level, chVal,pointM);
        } 
        return describeDetailedSelectedChannel(level, pointM);
    }

    private String describeOnlyValue(Level level, Point<Double> pointM) {
            
            StringBuilder sb = new StringBuilder(); 
            // Floor rounds toward negative infinity, so a value of -67.4 is shown as -68 dBm, not
            // -67.
            double valueDbm = Math.floor( detailedInfoModel.getNumericValueFor( 
                    activeMap.getId().toUuid(), pointM.getX(),pointM.getY() ) ); 
            sb.append(super.formatValueLineForTooltip(super.formatNumericValue(valueDbm)+" "+Messages.getString("DefaultUnitFormat.DBm")));
            return sb.toString();
        }

    private String describeDetailedSelectedChannel(Level level, Point<Double> pointM) {
        
        StringBuilder sb = new StringBuilder();
        
        double valueDbm = Math.floor( detailedInfoModel.getNumericValueFor( 
                activeMap.getId().toUuid(), pointM.getX(),pointM.getY() ) ); 

        sb.append(super.formatValueLineForTooltip(super.formatNumericValue(valueDbm)+" "+Messages.getString("DefaultUnitFormat.DBm")));

        sb.append("<br/>");
        // atChannel.get() is taken as the channel number, which is converted to a Channel and
        // rendered as its frequency range.
        Channel channel = Channel.fromNumber( atChannel.get() );
        sb.append(userSelectedChannelPrefix);
        sb.append(ChannelRenderingUtil.formatChannelRange( channel ) );
        
        return sb.toString();
    }

    private String describeDetailedAllChannels(Level level,
            ChannelDetailedVisualizationValue value, Point<Double> pointM) {
        
        StringBuilder sb = new StringBuilder(); 
        

        double valueDbm = Math.floor( detailedInfoModel.getNumericValueFor( 
                activeMap.getId().toUuid(), pointM.getX(),pointM.getY() ) ); 

        sb.append(super.formatValueLineForTooltip(super.formatNumericValue(valueDbm)+" "+Messages.getString("DefaultUnitFormat.DBm")));

        sb.append( maxAllChannels );
        sb.append("<br/>").append("<br/>");
        
        // Bands are visited in the order the value supplies them, and each band gets its own
        // table.
        List<FrequencyBand> bandList = value.getFrequencyBandsOrdered();
        for(int bandIndex=0;bandIndex < bandList.size();bandIndex++)  {
 
            FrequencyBand frequencyBand = bandList.get(bandIndex);
            
            // A new builder for each band keeps one band's channels out of another band's table;
            // each builder gets the top-channel count of 5 and the power column header.
            ChannelTableBuilder tableBuilder = new ChannelTableBuilder(false, NUMBER_OF_TOP_CHANNELS_PER_BAND,
                    channelTableValueColumnHeaderChannelPower);
            // Channels arrive sorted within the band, and each power value is floored in the same
            // way as the headline value.
            value.forEachChannelInFrequencyBandSorted( frequencyBand, (channel,val) -> tableBuilder.channelValue(Channel.fromNumber( channel ), Math.floor( val )));
            sb.append(tableBuilder.build());
        }
        
        return sb.toString();
    }

}
