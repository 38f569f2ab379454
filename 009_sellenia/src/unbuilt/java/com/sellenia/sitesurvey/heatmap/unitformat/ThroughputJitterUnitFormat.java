/*
 * Builds the tooltip line for a jitter heatmap: it reads the numeric value stored for a map
 * coordinate, formats it and appends the short milliseconds label. The detail model and the map
 * come from the level area list at construction, and each call looks up the value with that map's
 * id.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

import java.util.UUID;

public class ThroughputJitterUnitFormat extends DefaultUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;

    private static final String EOL = "<br/>";
    private Map activeMap;

    /**
     * Passes the milliseconds label to the base class as this format's unit description.
     */
    public ThroughputJitterUnitFormat(LevelAreaList levelAreaList) {
        super(Messages.getString("ThroughputTableView.MillisecondsShort"));
        // Keeps the list's detail model and map, so later lookups use whatever map the list held
        // at construction.
        detailedInfoModel = levelAreaList.getDetailedInfoModel();
        activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> mapCoordinate, UUID mapId, boolean showCompactTable) {
        StringBuilder builder = new StringBuilder();
        // The number and label are joined with a space before the base class wraps them as a
        // tooltip line.
        builder.append(super.formatValueLineForTooltip(
                super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId().toUuid(),
                        mapCoordinate.getX(), mapCoordinate.getY())) + " " + Messages.getString("ThroughputTableView.MillisecondsShort")));
        return builder.toString();
    }
}
