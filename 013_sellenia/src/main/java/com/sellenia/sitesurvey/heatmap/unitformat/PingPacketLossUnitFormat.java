/*
 * Shows the ping packet loss at a heatmap point as a single tooltip line. The number comes from
 * the detailed model at the active map's UUID and the point's x and y, is formatted by the
 * zero-to-hundred percent parent and gets a " %" suffix.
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

    public PingPacketLossUnitFormat(LevelAreaList levelAreaList) {
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID level2DetailedVisualization) {
        StringBuilder result = new StringBuilder();
        // The suffix is added after formatting, so a formatted "12" becomes "12 %".
        String desc = super.formatNumericValue(detailedInfoModel.getNumericValueFor(
                activeMap.getId().toUuid(),
                point.getX(),
                point.getY())) + " %";
        result.append(super.formatValueLineForTooltip(desc));
        return result.toString();
    }
}
