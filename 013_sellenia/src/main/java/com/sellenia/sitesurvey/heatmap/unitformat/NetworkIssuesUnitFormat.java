/*
 * Reads a heatmap level as a FailReason, whose ordinal is stored as the level's numeric value. The
 * describe methods turn the level's low bound back into a reason and then into its short or
 * verbose text. Tooltips start with the verbose reason and, for network-health values with data,
 * add the shared per-band health breakdown.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.NetworkHealthDetailedVisualizationValue;

import java.util.UUID;

public class NetworkIssuesUnitFormat extends AbstractUnitFormat {

    private DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;
    private NetworkHealthFrequencyBandViewTooltipProducer tooltipProducer;

    /**
     * Takes the detailed model and the active map from the level-area list, and builds the tooltip
     * producer with the radio id provider.
     */
    public NetworkIssuesUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
        this.tooltipProducer = new NetworkHealthFrequencyBandViewTooltipProducer(radioIdManager);
    }

    public NetworkIssuesUnitFormat() {
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
        this.tooltipProducer = null;
    }

    @Override
    public String describe(Level level) {
        // A level stands for one category, so only its low bound is read to find the reason.
        return describe(level.lowBound());
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID level2DetailedVisualization) {
        StringBuffer result = new StringBuffer();
        // The first tooltip line is the verbose reason text, not a number.
        result.append(super.formatValueLineForTooltip(describeVerbosely(level)));
        // The lookup is keyed by the active map's UUID and the point's coordinates; a null result
        // or a value of another type leaves only the reason line.
        DetailedVisualizationValue v = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(),
                point.getX(), point.getY());
        if(v == null) {
            return result.toString();
        }
        if(v instanceof NetworkHealthDetailedVisualizationValue) {
            NetworkHealthDetailedVisualizationValue value = (NetworkHealthDetailedVisualizationValue) v;
            if(value.hasValue()) {
                result.append(tooltipProducer.create(value));
            }
        }
        return result.toString();
    }

    @Override
    public String describe(double value) {
        FailReason failReason = getFailReasonFor(value);
        return FailReasonDescription.shortDescFor(failReason);
    }

    /**
     * Does a linear scan for the reason whose ordinal equals the value exactly; 2.0 maps to the
     * reason with ordinal 2, while 2.5 or any number past the last ordinal gives FailReason.NULL.
     */
    public FailReason getFailReasonFor(double value) {
        FailReason selectedFailReason = FailReason.NULL;
        for (FailReason fail : FailReason.values()) {
            if (value == fail.ordinal()) {
                selectedFailReason = fail;
                break;
            }
        }
        return selectedFailReason;
    }

    /**
     * Both bounds give the same text because a level names a single reason, not a range.
     */
    @Override
    public String describeLowerBound(Level level) {
        return describe(level);
    }

    @Override
    public String describeUpperBound(Level level) {
        return describe(level);
    }

    @Override
    public String describeVerbosely(Level level) {
        return FailReasonDescription.verboseDescFor(getFailReasonFor(level.lowBound()));
    }

    @Override
    public String getSuffix() {
        return "";
    }


}
