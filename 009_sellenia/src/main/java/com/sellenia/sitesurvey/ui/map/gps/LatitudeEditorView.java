/*
 * Opens a coordinate editor limited to north and south, preselecting the hemisphere that matches
 * the latitude's quadrant.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsCoordinate;

public class LatitudeEditorView  extends GpsCoordinateEditorView {

    public LatitudeEditorView(GpsCoordinate latitude) {
        super(latitude, LatitudeHemisphere.byQuadrant(latitude.getQuadrant()), new Hemisphere[] {LatitudeHemisphere.NORTH, LatitudeHemisphere.SOUTH});
    }
}
