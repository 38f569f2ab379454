/*
 * East-west coordinate; all behaviour comes from GpsCoordinate.
 */
package com.sellenia.gps;

import com.sellenia.survey.model.angle.SexagesimalAngle;

public class Longitude extends GpsCoordinate {

    public Longitude(SexagesimalAngle sexagesimalAngle, Quadrant quadrant) {
        super(sexagesimalAngle, quadrant);
    }
}
