/*
 * Shows the ping round-trip time at a heatmap point as a single tooltip line. The localized
 * milliseconds abbreviation serves as the unit for the parent format and is also appended to the
 * number, which is looked up in the detailed model at the active map's UUID and the point's
 * coordinates.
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

    public PingRoundTripTimeUnitFormat(LevelAreaList levelAreaList) {
        // The parent gets the abbreviation as its unit, so level descriptions from the parent use
        // the same unit text as this tooltip.
        super(Messages.getString("PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation"));
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID level2DetailedVisualization) {
        StringBuilder result = new StringBuilder();
        // The result reads as the formatted number, one space, then the abbreviation from the same
        // message key the constructor uses.
        String numericTextValue = super.formatNumericValue(detailedInfoModel.getNumericValueFor(
                activeMap.getId().toUuid(),
                point.getX(),
                point.getY())) + " " +
                Messages.getString("PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation");
        result.append(super.formatValueLineForTooltip(numericTextValue));
        return result.toString();
    }

}
