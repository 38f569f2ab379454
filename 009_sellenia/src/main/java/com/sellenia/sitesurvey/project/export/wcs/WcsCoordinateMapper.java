/*
 * Gives, for a floor, a position for its upper-left corner.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.building.Floor;

public interface WcsCoordinateMapper {

    WcsPosition upperLeftCornerInBuildingCoordinatesFor(Floor floor);

}
