/*
 * Formats the capacity client-view heatmap, whose numeric values are ordinals of
 * CapacityClientState. getStateFor turns a value back into a state, and the describe methods turn
 * that state into a short or verbose label via CapacityClientViewStateDescription. The area
 * tooltip is delegated to CapacityClientViewTooltipProducer, using the detailed value stored for
 * the position on the level area list's map.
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
import com.sellenia.visualization.CapacityClientState;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class CapacityClientViewUnitFormat
    extends AbstractUnitFormat
{

    private final Map map;
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private final CapacityClientViewTooltipProducer clientViewTooltipProducer;

    /**
     * The radio ID provider is handed to the tooltip producer, which uses it to resolve radios in
     * the association rows.
     */
    public CapacityClientViewUnitFormat(final LevelAreaList levelAreaList,
                                        final AccessPointRepository accessPointRepository,
                                        final UUIDProvider<Radio> radioIdManager)
    {
        this.map = levelAreaList.getMap();
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.clientViewTooltipProducer = new CapacityClientViewTooltipProducer(radioIdManager);
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describe(final Level level) {
        // A level is described by its low bound alone, so the plain, lower-bound and upper-bound
        // descriptions of a level all show the same state label.
        return describe(level.lowBound());
    }

    @Override
    public String describe(final double value) {
        return CapacityClientViewStateDescription.shortDescFor(getStateFor(value));
    }

    /**
     * Matches the value exactly against each state's ordinal and falls back to OK when none
     * matches. For example, 2.0 selects the state with ordinal 2, while 1.5, a negative value or
     * one past the last ordinal all yield OK.
     */
    public CapacityClientState getStateFor(final double value) {
        CapacityClientState state = CapacityClientState.OK;
        for (final CapacityClientState failReason : CapacityClientState.values()) {
            if (value == failReason.ordinal()) {
                state = failReason;
                break;
            }
        }
        return state;
    }

    @Override
    public String describeLowerBound(final Level level) {
        return describe(level);
    }

    @Override
    public String describeUpperBound(final Level level) {
        return describe(level);
    }

    @Override
    public String describeVerbosely(final Level level) {
        return CapacityClientViewStateDescription.verboseDescFor(getStateFor(level.lowBound()));
    }

    @Override
    public String describeDetailedByArea(final Level level, final Point<Double> position, final UUID radioId,
                                         final boolean simulated)
    {
        // The tooltip depends only on the detailed value found at the position's x and y on this
        // map; the level, radio ID and simulated flag do not change it.
        final StringBuilder tooltipBuilder = new StringBuilder();
        final DetailedVisualizationValue detailsValue = detailedInfoModel.getDetailedValueFor(
            map.getId().toUuid(), position.getX(), position.getY());

        tooltipBuilder.append(clientViewTooltipProducer.create(detailsValue));

        return tooltipBuilder.toString();
    }

    @Override
    public String getSuffix() {
        return "";
    }
}
