/*
 * Exports a domain's site plan in the WCS structure format to a stream by wrapping a
 * PlanExportPart in a CiscoWcsExport and letting it write the output.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;

import java.io.IOException;
import java.io.OutputStream;

public class CiscoWcsStructureExportService {

  /**
   * Static entry point; the stream is passed straight to exportTo and is not closed here.
   */
  public static void exportToStream(WallService wallService,
      SiteSurveyDomain domain, AntennaTypeSource antennaTypeSource,
      String siteName, OutputStream output)
      throws IOException {

    final PlanExportPart exportPart =
        new PlanExportPart(wallService, domain, antennaTypeSource, siteName);
    CiscoWcsExport export = new CiscoWcsExport(exportPart);
    export.exportTo(output);
  }
}
