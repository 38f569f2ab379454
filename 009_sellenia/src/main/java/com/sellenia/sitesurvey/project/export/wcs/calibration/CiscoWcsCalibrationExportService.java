/*
 * Entry point that writes a calibration export to a stream. It wraps a CalibrationDataXmlFactory
 * in an XmlExportPart and hands that to CiscoWcsExport.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.domainlanguage.time.TimeSource;
import com.sellenia.sitesurvey.project.export.wcs.CiscoWcsExport;
import com.sellenia.sitesurvey.project.export.wcs.XmlExportPart;
import com.sellenia.wifi.physics.LengthUnit;

import java.io.IOException;
import java.io.OutputStream;

public class CiscoWcsCalibrationExportService {

    private final TimeSource clock;
    private final LengthUnit outputLengthUnit;
    private final DataPointSource dataPointSource;

    /**
     * Static factory equivalent to the constructor.
     */
    public static CiscoWcsCalibrationExportService createCalibrationExportService(final DataPointSource dataPointSource,
            final TimeSource clock, final LengthUnit outputLengthUnit) {
        return new CiscoWcsCalibrationExportService(dataPointSource, clock, outputLengthUnit);
    }

    public CiscoWcsCalibrationExportService(final DataPointSource dataPointSource, final TimeSource clock, final LengthUnit outputLengthUnit) {
        this.dataPointSource = dataPointSource;
        this.clock = clock;
        this.outputLengthUnit = outputLengthUnit;
    }

    /**
     * Reads the clock once per call, so every calibration model in one export carries the same
     * exportTime. Each call builds a new factory and runs the data point source again.
     */
    public void exportToStream(final OutputStream stream) throws IOException {
        final XmlExportPart mainDoc = new XmlExportPart(outputLengthUnit, new CalibrationDataXmlFactory(clock.now(), outputLengthUnit, dataPointSource));

        new CiscoWcsExport(mainDoc).exportTo(stream);
    }

}
