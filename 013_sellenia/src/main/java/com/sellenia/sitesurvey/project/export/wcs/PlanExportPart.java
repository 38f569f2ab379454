/*
 * Writes the plan portion of a WCS export into a zip by running two parts in turn on the same
 * stream: an XML part whose content comes from MapsXmlFactory, with lengths in feet, then an image
 * part for the domain's maps.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.wifi.physics.LengthUnit;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipOutputStream;

public class PlanExportPart implements ExportPart {

  private final WallService wallService;
  private final SiteSurveyDomain domain;
  private final String siteName;
  private final AntennaTypeSource antennaTypeSource;

  public PlanExportPart(WallService wallService, SiteSurveyDomain domain,
      AntennaTypeSource antennaTypeSource, String siteName) {

    this.wallService = wallService;
    this.domain = domain;
    this.siteName = siteName;
    this.antennaTypeSource = antennaTypeSource;
  }

  @Override
  public void perform(ZipOutputStream zip)
      throws IOException {

    // The list fixes the order: the XML entry is written before the images, and an exception in
    // the first part stops the second.
    for (ExportPart part : Arrays.<ExportPart>asList(new XmlExportPart(LengthUnit.FEET,
            new MapsXmlFactory(domain, wallService, siteName, antennaTypeSource)),
        new ImageExportPart(domain))) {
      part.perform(zip);
    }
  }
}
