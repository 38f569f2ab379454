/*
 * Places the upper-left corner of every floor at building coordinates (0, 0, 0), so all floors
 * share one position.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.building.Floor;

public class DummyWcsCoordinateMapper implements WcsCoordinateMapper {

    @Override
    public WcsPosition upperLeftCornerInBuildingCoordinatesFor(Floor floor) {
        return new DefaultWcsPosition(0.0,
            0.0,
            0.0);
    }
}
