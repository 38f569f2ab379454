/*
 * Orders maps for the floor report using a lookup from map ID to building floor held by the loop.
 * Maps with no entry come first, ordered by map name. Maps with an entry follow, ordered by
 * building name and then by floor index.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.survey.model.map.Map;

import java.util.Comparator;

class FloorReportLoop$1
implements Comparator<Map> {
    final java.util.Map buildingMap;
    final FloorReportLoop reportLoop;

    FloorReportLoop$1(FloorReportLoop floorReportLoop, java.util.Map map) {
        this.reportLoop = floorReportLoop;
        this.buildingMap = map;
    }

    @Override
    public int compare(Map m1, Map m2) {
        FloorReportLoop$BuildingFloor bf1 = (FloorReportLoop$BuildingFloor)this.buildingMap.get(m1.getId());
        FloorReportLoop$BuildingFloor bf2 = (FloorReportLoop$BuildingFloor)this.buildingMap.get(m2.getId());
        if (bf1 == null) {
            if (bf2 == null) {
                return m1.getName().compareTo(m2.getName());
            }
            return -1;
        }
        if (bf2 == null) {
            return 1;
        }
        int nameCompare = bf1.building.getName().compareTo(bf2.building.getName());
        // For floors of the same building with indexes 2 and 0, 2 - 0 is positive, so floor 0
        // sorts first.
        return nameCompare == 0 ? bf1.floorIndex - bf2.floorIndex : nameCompare;
    }
}
