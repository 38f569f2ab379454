/*
 * Formats ping packet loss on a zero-to-hundred percent scale and, for tooltips, shows the detail
 * model's numeric value at the cursor point followed by a percent sign.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.type.ZeroToHundredPercentUnitFormat;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

import java.util.UUID;

public class PingPacketLossUnitFormat extends ZeroToHundredPercentUnitFormat {

    private static final String EOL = "<br/>";

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    private Map activeMap;

    public PingPacketLossUnitFormat( LevelAreaList levelAreaList ) {
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea( Level level, Point<Double> areaCenter, UUID selectedRadio, boolean isTuxMachine ) {
        StringBuilder builder = new StringBuilder();
        // The value is read by the active map's UUID and the area centre's coordinates; the level
        // and the selected radio play no part. If formatNumericValue yields "12.5", the line reads
        // "12.5 %".
        String informationLine = super.formatNumericValue(
                this.detailedInfoModel.getNumericValueFor( this.activeMap.getId().toUuid(), areaCenter.getX(), areaCenter.getY() ) )
                        + " %";
        builder.append( super.formatValueLineForTooltip( informationLine ) );
        return builder.toString();
    }
}
