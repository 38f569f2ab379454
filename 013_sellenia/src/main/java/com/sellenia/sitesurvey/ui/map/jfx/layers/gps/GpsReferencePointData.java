/*
 * Immutable snapshot of one reference point for drawing: its map coordinates copied into a JavaFX
 * Point2D, plus the GPS point's description as label text.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.gps;

import com.sellenia.survey.model.map.ReferencePoint;

import javafx.geometry.Point2D;

public class GpsReferencePointData {

    private final Point2D point;
    private final String label;

    public GpsReferencePointData(ReferencePoint referencePoint) {
        point = new Point2D(referencePoint.getMapPoint().getX(), referencePoint.getMapPoint().getY());
        label = referencePoint.getGpsPoint().getDescription();
    }

    public Point2D getPoint() {
        return point;
    }

    public String getLabel() {
        return label;
    }
}
