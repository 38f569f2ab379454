/*
 * North-south coordinate; all behaviour comes from GpsCoordinate.
 */
package com.sellenia.gps;

import com.sellenia.survey.model.angle.SexagesimalAngle;

public class Latitude extends GpsCoordinate {

    public Latitude(SexagesimalAngle sexagesimalAngle, Quadrant quadrant) {
        super(sexagesimalAngle, quadrant);
    }
}
