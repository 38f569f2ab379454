/*
 * Builds a tooltip that shows only the throughput jitter value at the clicked point, in
 * milliseconds; the level and area are not used.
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
    /**
     * The map is captured when the format is created and supplies the id used for every lookup.
     */
    private Map activeMap;
    private static final String EOL = "<br/>";

    public ThroughputJitterUnitFormat(LevelAreaList levelAreaList) {
        super(Messages.getString("ThroughputTableView.MillisecondsShort"));
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.activeMap = levelAreaList.getMap();
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> clickedPoint, UUID areaId) {
        StringBuilder b = new StringBuilder();
        // The numeric value is looked up by the map's UUID and the clicked coordinates, formatted,
        // and followed by the millisecond unit.
        b.append(super.formatValueLineForTooltip(((super.formatNumericValue(detailedInfoModel.getNumericValueFor(activeMap.getId()
                .toUuid(), clickedPoint.getX().doubleValue(), clickedPoint.getY().doubleValue())) + " " + Messages
                .getString("ThroughputTableView.MillisecondsShort")))));
        return b.toString();
    }
}
