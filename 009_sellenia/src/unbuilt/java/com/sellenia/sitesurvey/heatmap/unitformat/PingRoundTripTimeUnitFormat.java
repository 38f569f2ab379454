/*
 * Formats ping round-trip time with a localized millisecond abbreviation as its unit and, for
 * tooltips, shows the detail model's numeric value at the cursor point.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

import java.util.UUID;

public class PingRoundTripTimeUnitFormat extends DefaultUnitFormat {

    private static final String EOL = "<br/>";

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;

    public PingRoundTripTimeUnitFormat( LevelAreaList levelAreaList ) {
        super( Messages.getString( "PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation" ) );
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea( Level level, Point<Double> areaCenter, UUID selectedRadio, boolean isTuxMachine ) {
        StringBuilder builder = new StringBuilder();

        // The line comes from the model value at the area centre on the active map, not from the
        // level. It is followed by a space and the same localized abbreviation the constructor
        // passes as the unit, so a formatted 23 reads "23 " plus that abbreviation.
        String informationLine = super.formatNumericValue(
                this.detailedInfoModel.getNumericValueFor( this.activeMap.getId().toUuid(), areaCenter.getX(), areaCenter.getY() ) )
                + " "
                + Messages.getString( "PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation" );
        builder.append( super.formatValueLineForTooltip( informationLine ) );
        return builder.toString();
    }
}
