/*
 * Opens a coordinate editor limited to east and west, preselecting the hemisphere that matches the
 * longitude's quadrant.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsCoordinate;

public class LongitudeEditorView extends GpsCoordinateEditorView {

    public LongitudeEditorView(GpsCoordinate longitude) {
        super(longitude, LongitudeHemisphere.byQuadrant(longitude.getQuadrant()), new Hemisphere[] {LongitudeHemisphere.EAST, LongitudeHemisphere.WEST});
    }

}
