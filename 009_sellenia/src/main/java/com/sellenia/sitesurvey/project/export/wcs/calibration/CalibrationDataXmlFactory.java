/*
 * Builds the CalibrationData element by streaming every DataPoint from the source and grouping the
 * points under one CalibrationModel per floor. Each model carries the floor name, the export time
 * in seconds since the Unix epoch and a sequential id. Each point becomes a DataPoint element from
 * DataPointMapper.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.functors.Closure;
import com.sellenia.sitesurvey.project.export.wcs.WcsUtil;
import com.sellenia.sitesurvey.project.export.wcs.XmlFactory;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.HashMap;
import java.util.Map;

import nu.xom.Element;

public class CalibrationDataXmlFactory implements XmlFactory {

    private static final TimePoint EPOCH = TimePoint.atMidnightGMT(1970, 1, 1);

    final TimePoint exportTime;
    final DataPointMapper dataPointMapper;

    private final DataPointSource dataPointSource;

    public CalibrationDataXmlFactory(final TimePoint exportTime, final LengthUnit outputLengthUnit, final DataPointSource dataPointSource) {
        this.exportTime = exportTime;
        this.dataPointSource = dataPointSource;

        dataPointMapper = new DataPointMapper(outputLengthUnit);
    }

    @Override
    public void addChildTo(final Element mainElement) {
        final Element calibrationData = WcsUtil.element("CalibrationData");
        mainElement.appendChild(calibrationData);

        this.dataPointSource.forEeach(new Closure<DataPoint>() {

            // Lookups use WcsFloor equality, which may compare the floor images' bytes. Equal
            // floors share one model.
            private final Map<WcsFloor, Element> calibrationModels = new HashMap<WcsFloor, Element>();
            // Ids start at 0: the first floor seen gets uniqueId 0, the next 1, and so on. This
            // state lives in the closure, so each addChildTo call restarts at 0.
            private long calibrationModelIdCounter = 0;

            @Override
            public void execute(final DataPoint dataPoint) {
                Element current = calibrationModels.get(dataPoint.wcsFloor);

                if (current == null) {
                    current = Build.element("CalibrationModel")
                            .withAttribute("modelName", dataPoint.wcsFloor.getName())
                            .withAttribute("exportTime", secondsFromEpoch(exportTime))
                            .withAttribute("uniqueId", Long.toString(calibrationModelIdCounter))
                            .finish();

                    calibrationData.appendChild(current);
                    calibrationModels.put(dataPoint.wcsFloor, current);
                    calibrationModelIdCounter++;
                }

                current.appendChild(dataPointMapper.createDataPointElement(
                        dataPoint.channel,
                        dataPoint.point,
                        dataPoint.signal,
                        dataPoint.scanningUnit,
                        dataPoint.wcsAccessPoint,
                        dataPoint.wcsRadio,
                        dataPoint.wcsFloor));
            }
        });
    }

    /**
     * Takes the span from the epoch to instant, converts its length to whole seconds via TimeUtil,
     * and renders that as decimal text.
     */
    String secondsFromEpoch(final TimePoint instant) {
        return Long.toString(TimeUtil.secondsFrom(EPOCH.until(instant).length()));
    }

}
