/*
 * Immutable record of one matched measurement: the map point where a radio was heard, the channel,
 * the received power and the scanning unit, plus the WCS access point, radio and floor it was
 * matched to. FilteringMeasurementMapper creates it, and CalibrationDataXmlFactory hands its
 * fields to DataPointMapper.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsRadio;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

public class DataPoint {

    public final Channel channel;
    /**
     * Treated as floor-image pixel coordinates; DataPointMapper scales them to lengths.
     */
    public final Point<Double> point;
    public final Power signal;
    public final ScanningUnit scanningUnit;
    public final WcsAccessPoint wcsAccessPoint;
    public final WcsRadio wcsRadio;
    public final WcsFloor wcsFloor;

    public DataPoint(final Channel channel, final Point<Double> point, final Power signal, final ScanningUnit scanningUnit, final WcsAccessPoint wcsAccessPoint,
            final WcsRadio wcsRadio, final WcsFloor wcsFloor) {
        this.channel = channel;
        this.point = point;
        this.signal = signal;
        this.scanningUnit = scanningUnit;
        this.wcsAccessPoint = wcsAccessPoint;
        this.wcsRadio = wcsRadio;
        this.wcsFloor = wcsFloor;
    }

}
