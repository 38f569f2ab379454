/*
 * Stand-in for the visualization engine's signal estimator (com.sellenia.x.vw, in no part): places transmitters
 * and estimates their signal at map points. The propagation is not rebuilt: every estimate is NaN.
 */
package com.sellenia.x;

import com.sellenia.accesspoint.WallModel;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.wifi.physics.Frequency;

public class vw {

    public vw(double wallAttenuation, WallModel wallModel, CoordinateSystemManager coordinateSystem) {
    }

    public vE a() {
        return new vE();
    }

    public vD a(long floorId, Point2D position, double heightM, Antenna3D antenna, double transmitPowerDBm,
            Frequency frequency) {
        return new vD();
    }

    public double a(long mapId, Point2D point, double receiverHeightM, vD transmitter, vE context) {
        return Double.NaN;
    }
}
