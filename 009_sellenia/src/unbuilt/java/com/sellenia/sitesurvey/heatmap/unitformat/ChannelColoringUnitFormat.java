/*
 * Formats legend labels and point tooltips for a channel coloring heatmap, where level values are
 * slot values rather than measurements. describe(Level) goes through describeVerbosely to
 * describe(double), which turns a slot value into a channel number through slotValueMapper. Short
 * and verbose labels are therefore the same channel number. describeDetailedByArea reads the
 * detailed value at the point on the active map. It shows the heatmap type's name followed by a
 * table holding at most one radio, with its channel and raw RSSI. The heatmap type name normally
 * shown in the tooltip is replaced by an empty string.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ChannelColoringHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.ChannelColoringDetailedCommonVisualizationValue;
import com.sellenia.visualization.detailed.ChannelColoringDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

import java.util.Optional;
import java.util.UUID;

public class ChannelColoringUnitFormat extends CountUnitFormat {
    
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Resolves the value's pssid to the Radio shown in the table.
     */
    private UUIDProvider<Radio> radioIdManager;
    /**
     * Only the id of this map is used, to pick which map's values the result model returns.
     */
    private Map activeMap;
    /**
     * The two-argument constructor takes it from the result; the no-argument one maps a slot
     * value to its own number.
     */
    private ChannelColoringDetailedCommonVisualizationValue slotValueMapper;
    
    public ChannelColoringUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
        // With no result there is no slot map, so a slot value is shown as its own number.
        this.slotValueMapper = slotValue -> (int) slotValue;
    }
    
    public ChannelColoringUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        super("", "");
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        // The location-independent value must be a
        // ChannelColoringDetailedCommonVisualizationValue, or the cast throws ClassCastException
        // while the format is being built.
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue locationIndependentDetailedValue = this.detailedInfoModel
                .getLocationIndependentDetailedValue();
        this.slotValueMapper = (ChannelColoringDetailedCommonVisualizationValue)locationIndependentDetailedValue;
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }
    
    @Override
    public final Optional<String> overrideHeatmapTypeNameToTooltip() {
        // A present Optional, even of an empty string, replaces the heatmap type name in the
        // tooltip.
        return Optional.of("");
    }
    
    @Override
    public String describe(Level level) {
        String value = describeVerbosely(level);
        return value;
    }
    
    @Override
    public String describeVerbosely(Level level) {
        // Only the low bound of a level is shown; with the no-argument mapper, 6.7 is cast to 6
        // and the label is "6".
        double selectedValue = level.lowBound();
        String value = describe(selectedValue);
        return value;
    }
    
    @Override
    public String describe(double value) {
        int channelNumber = slotValueMapper.getChannelNumberForSlotValue(value);
        // String concatenation turns the channel number into its decimal text.
        return "" + channelNumber;
    }
    
    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID channelId, boolean isExtendedFormat) {
        
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue detailedValue = detailedInfoModel
                .getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());
        
        if (detailedValue == null) {
            return "";
        }
        if (!(detailedValue instanceof ChannelColoringDetailedVisualizationValue)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        ChannelColoringDetailedVisualizationValue channelColoringDetailedVisualizationValue = (ChannelColoringDetailedVisualizationValue)detailedValue;
        // A value without data gives an empty tooltip, like the null and wrong-type cases.
        if (channelColoringDetailedVisualizationValue.hasValue() == false) {
            return builder.toString();
        }
        // The first line carries the channel coloring heatmap type's name constant in place of a
        // number.
        String formattedValue = ChannelColoringHeatmapType.NAME;
        builder.append(formatValueLineForTooltip(formattedValue));
        // Built with its constructor rather than the Bluetooth factory the other formats use.
        final RadioTableBuilder tableBuilder = new RadioTableBuilder(true);
        Radio visibleRadio = radioIdManager.getObject(channelColoringDetailedVisualizationValue.getPssid());
        // An unresolved pssid adds no row, so the table is built empty.
        if (visibleRadio != null) {
            tableBuilder.radio(visibleRadio,
                    channelColoringDetailedVisualizationValue.getChannel(),
                    channelColoringDetailedVisualizationValue.getRawRssiDBm());
        }
        builder.append(tableBuilder.build());
        return builder.toString();
    }
}
