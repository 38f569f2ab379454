/*
 * Formats the capacity health heatmap. Numeric heatmap values are mapped to a CapacityHealthState
 * by ordinal and then to short or verbose descriptions, and area tooltips are handed to a
 * CapacityHealthTooltipProducer with the detailed value found at the location on the level area
 * list's map. The map, the model and the producer are fixed at construction.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.capacity;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.AbstractUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.CapacityHealthState;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class CapacityHealthUnitFormat extends AbstractUnitFormat {

    private final Map map;
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final CapacityHealthTooltipProducer capacityHealthTooltipProducer;

    public CapacityHealthUnitFormat(LevelAreaList levelAreaList, AccessPointRepository accessPointRepository, UUIDProvider<Radio> radioIdManager) {

        this.map = levelAreaList.getMap();
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        // The producer gets the repository and radio provider here and is reused for every
        // tooltip.
        this.capacityHealthTooltipProducer = new CapacityHealthTooltipProducer(accessPointRepository, radioIdManager);
        
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // Present but empty, so the header written by the producer is left to name the heatmap
        // type.
        return Optional.of("");
    }

    @Override
    public String describe(Level level) {
        // A level is described by its low bound alone.
        return describe(level.lowBound());
    }

    @Override
    public String describe(double value) {
        return CapacityHealthFailReasonDescription.shortDescFor(getFailReasonFor(value));
    }
    
    /**
     * Returns the state whose ordinal equals the value exactly, stopping at the first match; e.g.
     * 2.0 gives the state at ordinal 2, while 2.5 or a value outside the ordinal range falls back
     * to OK.
     */
    public CapacityHealthState getFailReasonFor(double value) {
        CapacityHealthState failReason = CapacityHealthState.OK;
        CapacityHealthState[] values = CapacityHealthState.values();
        for (CapacityHealthState capacityHealthState : values) {
            if (value == capacityHealthState.ordinal()) {
                failReason = capacityHealthState;
                break;
            }
        }

        return failReason;
    }

    @Override
    public String describeLowerBound(Level level) {
        // Lower and upper bounds both describe the whole level, which in turn uses only its low
        // bound, so the two texts are the same.
        return describe(level);
    }

    @Override
    public String describeUpperBound(Level level) {
        return describe(level);
    }

    @Override
    public String describeVerbosely(Level level) {
        // Uses the same low-bound mapping as describe, but with the verbose description.
        return CapacityHealthFailReasonDescription.verboseDescFor(getFailReasonFor(level.lowBound()));
    }

    @Override
    public String describeDetailedByArea(
            Level level,
            final Point<Double> location,
            UUID detailedVisualizationId) {

        StringBuilder builder = new StringBuilder();

        // Only the map UUID and the location's x and y drive the lookup; the level and the
        // detailed visualization id are ignored.
        DetailedVisualizationValue detailedValueFor = detailedInfoModel.getDetailedValueFor(
                map.getId().toUuid(), 
                location.getX(),
                location.getY());

        // The producer may return an empty string as well as markup.
        String tooltipPart = capacityHealthTooltipProducer.create(detailedValueFor);
        builder.append(tooltipPart);

        return  builder.toString();
    }

    @Override
    public String getSuffix() {
        return "";
    }
}
