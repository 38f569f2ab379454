/*
 * Writes the plan part of the export into the shared zip stream: first the XML built by
 * MapsXmlFactory with lengths in feet, then the map images. A new factory is made on each perform,
 * so domain contents and antenna mappings are read at export time.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.WallService;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipOutputStream;

public class PlanExportPart implements ExportPart {

    private final WallService wallService;
    private final SiteSurveyDomain domain;
    private final String siteName;
    private final AntennaTypeSource antennaTypeSource;
    
    public PlanExportPart( WallService wallService, SiteSurveyDomain model, AntennaTypeSource antennaTypeSource, String siteName) {
        this.wallService = wallService;
        this.domain = model;
        this.siteName = siteName;
        this.antennaTypeSource = antennaTypeSource;
        
    }
    
    @Override
    public void perform(ZipOutputStream zout) throws IOException {
        XmlExportPart xmlExportPart = new XmlExportPart(LengthUnit.FEET, new MapsXmlFactory(domain, wallService,  siteName, antennaTypeSource));
        // The XML part runs before the image part.
        for (ExportPart part : Arrays.<ExportPart>asList(xmlExportPart, new ImageExportPart(domain))) {
            part.perform(zout);
        }
    }

}
