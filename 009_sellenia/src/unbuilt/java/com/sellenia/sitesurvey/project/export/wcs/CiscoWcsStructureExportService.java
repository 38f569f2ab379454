/*
 * Exports a site as a Cisco WCS zip with one plan part, which writes the XML and the map images.
 * CiscoWcsExport adds the folder entries and closes the stream.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.support.WallService;

import java.io.IOException;
import java.io.OutputStream;

public class CiscoWcsStructureExportService {

    public static void exportToStream( WallService wallService, SiteSurveyDomain model, AntennaTypeSource antennaTypeSource, String siteName, OutputStream os) throws IOException {
        new CiscoWcsExport(new PlanExportPart(wallService, model, antennaTypeSource, siteName)).exportTo(os);
    }
}
