/*
 * Adapts a MeasurementMapper into a DataPointSource. Each radio measurement the delegate pushes
 * goes to the matcher, and each match the matcher reports becomes a DataPoint for the caller's
 * closure. Only measurements the matcher reports a match for produce data points.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.functors.Closure;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsRadio;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

public class FilteringMeasurementMapper implements DataPointSource, MeasurementMapper {

    private final MeasurementMapper delegate;
    final WcsAccessPointMatcher matcher;

    public FilteringMeasurementMapper(final MeasurementMapper delegate, final WcsAccessPointMatcher matcher) {
        this.delegate = delegate;
        this.matcher = matcher;

    }

    @Override
    public void map(final RadioMeasurementSink sink) {
        delegate.map(sink);
    }

    @Override
    public void forEeach(final Closure<DataPoint> closure) {
        delegate.map(new RadioMeasurementSink() {
            @Override
            public void push(final WifiRadio radio, final Position position, final Power power, final ScanningUnit scanningUnit) {
                matcher.findMatch(radio, position, power, scanningUnit,
                        new Match() {
                            @Override
                            public void matches(final WifiRadio radio, final Position position, Power power, ScanningUnit scanningUnit, WcsAccessPoint wcsAccessPoint,
                                    WcsRadio wcsRadio, WcsFloor wcsFloor) {
                                // The channel comes from the surveyed radio and the point from the
                                // measurement position; the WCS objects come from the match.
                                closure.execute(new DataPoint(radio.getChannel(), position.getPoint(), power, scanningUnit, wcsAccessPoint, wcsRadio, wcsFloor));
                            }
                        });
            }
        });
    }
}
