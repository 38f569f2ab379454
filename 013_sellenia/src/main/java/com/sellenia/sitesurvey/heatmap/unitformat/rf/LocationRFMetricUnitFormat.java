/*
 * Turns heatmap levels whose numeric value is a LocationRFMetricState ordinal back into state
 * names, and builds an HTML tooltip of location RF metric details for a point on the active map.
 * The short describe methods all go through getFailReasonFor with the level's low bound, so lower,
 * upper and verbose descriptions give the same name. describeDetailedByArea looks up the detailed
 * value for the active map's id at the point's coordinates. When that value is a
 * LocationRFMetricDetailedVisualizationValue, it lists the score, state and raw metric fields as
 * lines separated by HTML breaks. The detailed model and the map are set at construction.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.rf;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.AbstractUnitFormat;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.rf.LocationRFMetricDetailedVisualizationValue;
import com.sellenia.visualization.rf.DeploymentSpaceMetric;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFMetricInfo;
import com.sellenia.visualization.rf.LocationRFMetricState;

import java.util.Objects;
import java.util.UUID;

public class LocationRFMetricUnitFormat extends AbstractUnitFormat {

    /**
     * HTML line break placed between tooltip lines instead of a newline character.
     */
    private static final String EOL = "<br/>";
    private DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;

    /**
     * Uses the EMPTY detailed model and NullMap, so describeDetailedByArea always falls back to
     * level.toString().
     */
    public LocationRFMetricUnitFormat()
    {
        super();
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    /**
     * Both arguments must be non-null; a null one throws NullPointerException before any field is
     * set.
     */
    public LocationRFMetricUnitFormat(DetailedVisualizationResultInfoModel detailedInfoModel,
            Map activeMap)
    {
        Objects.requireNonNull(detailedInfoModel);
        Objects.requireNonNull(activeMap);
        this.activeMap = activeMap;
        this.detailedInfoModel = detailedInfoModel;
    }

    @Override
    public String describe(Level level) {
        // Only the low bound is used, so a level is named by the state whose ordinal equals its
        // lower edge.
        return describe(level.lowBound());
    }

    @Override
    public String describe(double value) {
        LocationRFMetricState failReason = getFailReasonFor(value);
        return failReason.name();
    }

    // The value encodes the state's ordinal; unknown values fall back to GOOD.
    public LocationRFMetricState getFailReasonFor(double value)
    {
        LocationRFMetricState failReason = LocationRFMetricState.GOOD;

        for(LocationRFMetricState f : LocationRFMetricState.values())
        {
            // Exact double comparison: 2.0 matches the state with ordinal 2, but 2.0000001 or a
            // negative value matches none and leaves GOOD.
            if(value == f.ordinal())
            {
                failReason = f;
                break;
            }
        }
        return failReason;
    }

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
        LocationRFMetricState failReason = getFailReasonFor(level.lowBound());
        return failReason.name();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> where, UUID tag) {
        // Without detailed data, as with the default constructor, the tooltip is just the level's
        // own text.
        if(detailedInfoModel.equals(DetailedVisualizationResultInfoModel.EMPTY))
        {
            return level.toString();
        }
        // The model is queried by the active map's UUID and the point's x and y.
        DetailedVisualizationValue vis = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), where.getX(), where.getY());
        // Any other value type falls back to the level text; null also lands here because
        // instanceof is false for null.
        if(!(vis instanceof LocationRFMetricDetailedVisualizationValue))
        {
            return level.toString();
        }
        LocationRFMetricDetailedVisualizationValue locationRf = (LocationRFMetricDetailedVisualizationValue) vis;

        StringBuilder sb = new StringBuilder();
        
        LocationRFMetricInfo metric = locationRf.getMetricInfo();
        double rawLocationScore = metric.getLocationScore();
        double normalizedLocationScore = locationRf.getNormalizedLocationScore();
        // The state shown comes from the value's own state viewer applied to the normalized score,
        // not from the level under the point.
        LocationRFMetricState state = locationRf.getStateViewer().getState( normalizedLocationScore);
        LocationRFArea area = locationRf.getLocationRFArea();
        // The normalized score is rounded half up to a whole number before formatting, e.g. 72.5
        // becomes 73, giving a first line such as "73 Good".
        sb.append( TextUtil.getDecimalFormat( 0 ).format( Math.round(normalizedLocationScore ) ) );
        sb.append(" ");
        sb.append(decribe(state));
        sb.append(EOL);
        // The second break leaves an empty line between the headline and the metric list.
        sb.append(EOL);

        sb.append( "rawLocationScore:");
        sb.append( TextUtil.getDecimalFormat( 0 ).format( rawLocationScore ) );
        sb.append( EOL );
        
        // One line per quality-score variable, in the order forEachVariable supplies them: the
        // value to one decimal and the variable score to none in parentheses, e.g. "name:3.2
        // (45)".
        metric.getQualityScore().forEachVariable(variable-> {
            sb.append( variable.getName() );
            sb.append( ":" );
            sb.append( TextUtil.getDecimalFormat( 1 ).format( variable.getVariableValue()) );
            sb.append( " ("+TextUtil.getDecimalFormat( 0 ).format( variable.getVariableScore() )+")" );
            sb.append( EOL );
        });

        sb.append( "localMedianDistance:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getLocalMedianDistance()) );
        sb.append( EOL );

        sb.append( "localAverageDistance:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getLocalAverageDistance()) );
        sb.append( EOL );

        sb.append( "halfDistanceBeamwidthDegrees:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getHalfDistanceBeamwidthDegrees()) );
        sb.append( EOL );

        sb.append( "locationArea:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getLocationArea()) );
        sb.append( EOL );

        sb.append( "maxWeight:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getMaxWeight()) );
        sb.append( EOL );

        sb.append( "mapMedianMaxDistance:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getMapMedianMaxDistance()) );
        sb.append( EOL );

        sb.append( "mapMedianAllDistances:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getMapMedianAllDistances()) );
        sb.append( EOL );

        sb.append( "mapTotalArea:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(metric.getMapTotalArea()) );
        sb.append( EOL );

        sb.append( "maxSpaceM:" );
        // The max space distance formats itself with the one-decimal format passed in, rather than
        // being handed to format directly.
        sb.append( area.getMaxSpaceDistance().toString(TextUtil.getDecimalFormat( 1 )) );
        sb.append( EOL );

        sb.append( "areaEdgeDistM:" );
        sb.append( TextUtil.getDecimalFormat( 1 ).format(area.getDistanceToPlanningAreaEnclosingPolygonM()) );
        sb.append( EOL );

        DeploymentSpaceMetric dsm = metric.getDeploymentSpaceMetric();
        sb.append( "dsm:" );
        // The deployment space metric's text comes from its own toString.
        sb.append( dsm.toString() );
        sb.append( EOL );
        
        return sb.toString();
    }

    @Override
    public String getSuffix() {
        // No unit suffix, because the values are state ordinals rather than measurements.
        return "";
    }

    /**
     * Maps the four listed states to display words; any other state, or null, gives an empty
     * string. Equality is called on the constant, so a null state does not throw.
     */
    private static String decribe(LocationRFMetricState state) {
        if(LocationRFMetricState.GOOD.equals(state))
        {
            return "Good";
        } else if(LocationRFMetricState.OPTIONAL.equals(state))
        {
            return "Optional";
        } else if(LocationRFMetricState.NOT_UNLESS_YOU_HAVE_TO.equals(state))
        {
            return "Not recommended";
        } else if(LocationRFMetricState.BAD.equals(state))
        {
            return "Bad";
        }
        return "";
    }
}
