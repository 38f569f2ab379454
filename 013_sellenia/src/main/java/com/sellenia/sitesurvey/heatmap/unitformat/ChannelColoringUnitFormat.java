/*
 * Formats channel-coloring heatmap values for legends and tooltips. A legend level is shown
 * through its low bound, which the slot mapper turns into a channel number. A tooltip looks up the
 * detailed result for the active map at a point. If that result is a channel-coloring value
 * holding data, the tooltip emits the heatmap name line and then a radio table for the radio found
 * by the value's pssid. The two-argument constructor takes the result model, map and mapper from
 * the level area list; the no-argument one uses the empty model and the null map.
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
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class ChannelColoringUnitFormat extends CountUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;

    private UUIDProvider<Radio> radioIdManager;
    
    private Map activeMap;

    private ChannelColoringDetailedCommonVisualizationValue slotValueMapper;

    public ChannelColoringUnitFormat(LevelAreaList levelAreaList,
            UUIDProvider<Radio> radioIdManager) {
        super("", "");
        detailedInfoModel = levelAreaList.getDetailedInfoModel();
        // The common detailed value of the result model is cast to the channel-coloring mapper, so
        // the level area list must carry a channel-coloring result or a ClassCastException is
        // thrown here.
        slotValueMapper = (ChannelColoringDetailedCommonVisualizationValue)this.detailedInfoModel.getCommonDetailedValue();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    public ChannelColoringUnitFormat() {
        super("", "");
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
        // With no result there is no slot map, so a slot value is shown as its own number.
        this.slotValueMapper = slotValue -> (int) slotValue;
    }

    @Override
    public final Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describe(Level level) {
        // Routes through describeVerbosely, so both legend forms show only the channel for the
        // level's low bound; a level starting at slot 3 shows the channel that slot 3 maps to.
        return describeVerbosely(level);
    }

    @Override
    public String describeVerbosely(Level level) {
        return describe(level.lowBound());
    }

    @Override
    public String describe(double value) {
        return "" + slotValueMapper.getChannelNumberForSlotValue(value);
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location, UUID colorByCriterionId) {
        DetailedVisualizationValue dVizValue = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), location.getX(), location.getY());
        // No value at the point, or a value of another kind, yields an empty tooltip rather than a
        // partial one.
        if (dVizValue == null || !(dVizValue instanceof ChannelColoringDetailedVisualizationValue)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        ChannelColoringDetailedVisualizationValue slotValue = (ChannelColoringDetailedVisualizationValue)dVizValue;
        // A channel-coloring value without data also yields an empty string, so the heading line
        // is written only when there is something to list.
        if (!slotValue.hasValue()) {
            return result.toString();
        }
        result.append(super.formatValueLineForTooltip(ChannelColoringHeatmapType.NAME));
        RadioTableBuilder radioTableBuilder = new RadioTableBuilder(true);
        Radio radioToDisplay = radioIdManager.getObject(slotValue.getPssid());
        // A pssid the radio provider cannot resolve adds no row, but the table builder is still
        // built and appended after the heading.
        if (radioToDisplay != null) {
            radioTableBuilder.radio(radioToDisplay, slotValue.getChannel(), slotValue.getRawRssiDBm());
        }
        result.append(radioTableBuilder.build());
        return result.toString();
    }

}
