/*
 * Fits the capacity-health heatmap into the unit-format interface. Each level's low bound is read
 * as the ordinal of a CapacityHealthState, and the short, bound and verbose descriptions are all
 * the texts that CapacityHealthFailReasonDescription gives for that state. Area tooltips look up
 * the detailed value at the point on the level area list's map and pass it to
 * CapacityHealthTooltipProducer, which builds the HTML.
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

    /**
     * The map and detailed info model are read from the level area list once here, and every later
     * lookup uses these same objects.
     */
    public CapacityHealthUnitFormat(
            LevelAreaList levelAreaList,
            AccessPointRepository accessPointRepository,
            UUIDProvider<Radio> radioIdManager) {
        this.map = levelAreaList.getMap();
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.capacityHealthTooltipProducer = new CapacityHealthTooltipProducer(accessPointRepository,
                radioIdManager);
    }

    /**
     * Gives a present but empty name, because the tooltip producer writes its own title with the
     * heatmap type name.
     */
    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describe(Level l) {
        return describe(l.lowBound());
    }

    @Override
    public String describe(double lowBound) {
        return CapacityHealthFailReasonDescription.shortDescFor(getFailReasonFor(lowBound));
    }

    /**
     * Matches the bound exactly against each state's ordinal, so 2.0 selects the state with
     * ordinal 2; a fractional or out-of-range bound such as 2.5 falls back to OK.
     */
    public CapacityHealthState getFailReasonFor(double lowBound) {
        CapacityHealthState reason = CapacityHealthState.OK;
        for (CapacityHealthState healthState : CapacityHealthState.values()) {
            if (lowBound == healthState.ordinal()) {
                reason = healthState;
                break;
            }
        }
        return reason;
    }

    /**
     * Each level stands for a single state, so its lower and upper bounds are described the same
     * way as the level itself.
     */
    @Override
    public String describeLowerBound(Level l) {
        return describe(l);
    }

    @Override
    public String describeUpperBound(Level l) {
        return describe(l);
    }

    @Override
    public String describeVerbosely(Level l) {
        return CapacityHealthFailReasonDescription.verboseDescFor(getFailReasonFor(l.lowBound()));
    }

    /**
     * Only the point's x and y choose the value; the level, the sample collection id and the cache
     * flag do not change the result.
     */
    @Override
    public String describeDetailedByArea(Level l, Point<Double> p, UUID sampleCollectionId, boolean useCachedValue) {
        StringBuilder sb = new StringBuilder();

        DetailedVisualizationValue detailedValueFor =
                detailedInfoModel.getDetailedValueFor(map.getId().toUuid(), p.getX(), p.getY());

        sb.append(this.capacityHealthTooltipProducer.create(detailedValueFor));
        return sb.toString();
    }

    @Override
    public String getSuffix() {
        return "";
    }
}
