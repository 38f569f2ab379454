/*
 * Turns location RF metric values on a heatmap into text. A level's low bound is read as the
 * ordinal of a LocationRFMetricState, and the state's name is returned. describeDetailedByArea
 * builds an HTML report for a map point by looking it up in the detailed info model under the
 * active map's id. The default constructor installs the EMPTY model and NullMap, and in that case
 * the report falls back to the level's own text. The report has either one combined section or one
 * section per known frequency band with a value, each written by addToBuilder.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.rf;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.AbstractUnitFormat;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.rf.LocationRFMetricDetailedVisualizationValue;
import com.sellenia.visualization.rf.DeploymentSpaceMetric;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFMetricInfo;
import com.sellenia.visualization.rf.LocationRFMetricState;
import com.sellenia.wifi.FrequencyBand;

import java.util.Objects;
import java.util.UUID;

public class LocationRFMetricUnitFormat extends AbstractUnitFormat
{
    /**
     * The report is HTML (it uses H1 and b tags), so line breaks are written as br tags rather
     * than newline characters.
     */
    private static final String EOL = "<br/>";

    private Map activeMap;

    private DetailedVisualizationResultInfoModel detailedInfoModel;


    public LocationRFMetricUnitFormat() {

        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.activeMap = NullMap.INSTANCE;
    }

    public LocationRFMetricUnitFormat(DetailedVisualizationResultInfoModel infoModel, Map map) {

        // A null model or map fails here with a NullPointerException, so later lookups never see
        // null fields.
        Objects.requireNonNull(infoModel);
        Objects.requireNonNull(map);

        this.activeMap = map;
        this.detailedInfoModel = infoModel;
    }




    @Override
    public String describe(Level level)
    {
        // Only the low bound is used, because a level here stands for a single state ordinal.
        return describe(level.lowBound());
    }

    @Override
    public String describe(double value) {

        LocationRFMetricState state = getFailReasonFor(value);
        return state.name();
    }

    /**
     * Matches by exact equality with an ordinal: 2.0 selects the state with ordinal 2, while 2.5
     * or -1 matches nothing and falls back to GOOD.
     */
    public LocationRFMetricState getFailReasonFor(double value)
    {
        LocationRFMetricState ret = LocationRFMetricState.GOOD;
        for(LocationRFMetricState state : LocationRFMetricState.values()) {
            if( value == state.ordinal() ) {
                ret = state;
                break;
            }
        }
        return ret;
    }

    @Override
    public String describeLowerBound(Level level) {

        // The lower and upper bound descriptions both reduce to the low-bound state name.
        return describe( level );
    }

    @Override
    public String describeUpperBound(Level level) {

        return describe( level );
    }

    @Override
    public String describeVerbosely(Level level)
    {
        // Produces the same text as describe(level).
        LocationRFMetricState state = getFailReasonFor(level.lowBound());
        return state.name();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID parsedContext, boolean addNewLinesToText)
    {
        // Without a real info model there is nothing to look up, so the plain level text is shown.
        if( detailedInfoModel.equals( DetailedVisualizationResultInfoModel.EMPTY ) ) {

            return level.toString();
        }
        // The lookup uses the active map's UUID and the point's x and y. A null result or any
        // other value type fails the instanceof check and also falls back to the level text.
        if(! ( detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY() ) instanceof LocationRFMetricDetailedVisualizationValue rfMetricValue ) ) {

            return level.toString();
        }

        StringBuilder builder = new StringBuilder();
        // When all bands agree, one section is written, with FrequencyBand.UNKNOWN as the key for
        // every value.
        if( rfMetricValue.locationRFMetricsAreSameInAllBands() ) {

            double normalizedScore = rfMetricValue.getNormalizedLocationScore( FrequencyBand.UNKNOWN );
            LocationRFMetricState state = rfMetricValue.getStateViewer().getState( normalizedScore );
            LocationRFArea<?> area = rfMetricValue.getLocationRFArea(FrequencyBand.UNKNOWN);
            LocationRFMetricInfo info = rfMetricValue.getMetricInfo( FrequencyBand.UNKNOWN );

            addToBuilder( "All frequency bands", normalizedScore, state, area, info, builder);
        }
        else{

            // Sections follow the band order from knownValuesInOrder. The return below skips only
            // the current band, so if no band has a value the result is an empty string.
            FrequencyBand.knownValuesInOrder().forEach( band -> {

                if( !rfMetricValue.hasValueFor(band) ) {
                    return;
                }
                double normalizedScore = rfMetricValue.getNormalizedLocationScore( band );
                LocationRFMetricState state = rfMetricValue.getStateViewer().getState( normalizedScore );
                LocationRFArea<?> area = rfMetricValue.getLocationRFArea(band);
                LocationRFMetricInfo info = rfMetricValue.getMetricInfo( band );

                addToBuilder(band.describe(), normalizedScore, state, area, info, builder);
            });
        }

        return builder.toString();
    }

    /**
     * Writes one section in this order: a heading, then the bold rounded score and state label,
     * then a blank line. After that come the raw score, one line per quality variable, the
     * distance and weight figures, the area values and the statistics, each line ending in EOL.
     */
    private void addToBuilder(String metricLabel, double normalizedScore, LocationRFMetricState state, LocationRFArea<?> area, LocationRFMetricInfo info, StringBuilder builder )
    {
        builder.append("<H1>" + metricLabel  + "</H1>");

        double rawScore = info.getLocationScore();

        builder.append(  "<b>" );
        // The score is rounded before formatting, so 72.6 shows as 73.
        builder.append( TextUtil.getDecimalFormat(0).format(Math.round(normalizedScore)) );
        builder.append( " " );
        builder.append( decribe( state ) );
        builder.append(  "</b>" );
        builder.append( EOL );
        builder.append( EOL );

        builder.append( "rawLocationScore:" );
        builder.append( TextUtil.getDecimalFormat(0).format( rawScore ) );
        builder.append( EOL );

        // Each quality variable shows its value to one decimal and its score to none, for example
        // "name:3.2 (45)".
        info.getQualityScore().forEachVariable( score -> {

            builder.append( score.getName());
            builder.append(":");
            builder.append( TextUtil.getDecimalFormat(1).format( score.getVariableValue() ));
            builder.append(" (" + TextUtil.getDecimalFormat(0).format( score.getVariableScore() ) + ")");
            builder.append( EOL );
        });

        builder.append( "localMedianDistance:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getLocalMedianDistance()) );
        builder.append( EOL );

        builder.append( "localAverageDistance:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getLocalAverageDistance()) );
        builder.append( EOL );

        builder.append( "halfDistanceBeamwidthDegrees:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getHalfDistanceBeamwidthDegrees()) );
        builder.append( EOL );

        builder.append( "locationWeight:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getLocationWeight()) );
        builder.append( EOL );

        builder.append( "maxWeight:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getMaxWeight()) );
        builder.append( EOL );

        builder.append( "mapMedianMaxDistance:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getMapMedianMaxDistance()) );
        builder.append( EOL );

        builder.append( "mapMedianAllDistances:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getMapMedianAllDistances()) );
        builder.append( EOL );

        builder.append( "mapTotalWeight:" );
        builder.append( TextUtil.getDecimalFormat(1).format( info.getMapTotalWeight()) );
        builder.append( EOL );

        builder.append( "maxSpaceM:" );
        // The max space distance formats itself with the supplied one-decimal formatter instead of
        // going through format().
        builder.append( area.getMaxSpaceDistance().toString(TextUtil.getDecimalFormat(1)) );
        builder.append( EOL );

        builder.append( "areaEdgeDistM:" );
        builder.append( TextUtil.getDecimalFormat(1).format( area.getDistanceToPlanningAreaEnclosingPolygonM()) );
        builder.append( EOL );

        DeploymentSpaceMetric dsm = info.getDeploymentSpaceMetric();
        builder.append( "dsm:" );
        builder.append( dsm.toString() );
        builder.append( EOL );

        builder.append( "pathLossExp:" );
        builder.append( info.getPathLossExponentStatistics().toString() );
        builder.append( EOL );

        builder.append( "losDistM:" );
        builder.append( info.getLOSDistanceMStatistics().toString() );
        builder.append( EOL );
    }

    @Override
    public String getSuffix() {

        // State names carry no unit, so there is no suffix.
        return "";
    }

    /**
     * Maps the four known states to display labels. Any other state gives an empty string, which
     * leaves the bold score line ending in a space.
     */
    private static String decribe( LocationRFMetricState state ) {

        if( LocationRFMetricState.GOOD.equals(state) ) {
            return "Good";
        }
        else if( LocationRFMetricState.OPTIONAL.equals(state) ) {

            return "Optional";
        }
        else if( LocationRFMetricState.NOT_UNLESS_YOU_HAVE_TO.equals(state) ) {

            return "Not recommended";
        }
        else if( LocationRFMetricState.BAD.equals(state) ) {

            return "Bad";
        }
        return "";
    }

}
