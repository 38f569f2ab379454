/*
 * Writes the image of every map in the domain's repository into the zip's images/ folder, one
 * entry per map. Each entry is named by WcsUtil from its map.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageExportPart implements ExportPart {

    private final SiteSurveyDomain domain;
    
    public ImageExportPart(SiteSurveyDomain model) {
        this.domain = model;
    }
    
    @Override
    public void perform(ZipOutputStream zout) throws IOException {
        for (Map map : Elements.of(domain.getMapRepository().findAll())) {
            addMap(zout, map);
        }
    }

    private void addMap(ZipOutputStream zout, Map map) throws IOException {
        ImageResource imageResource = map.getImageResource();
        // The entry name must match the imageName that the XML's ImageInfo gives for the same map.
        zout.putNextEntry(new ZipEntry("images/"+WcsUtil.createMapImageFileName(map)));
        // Bitmaps are copied as stored and SVGs are rendered to PNG; an IOException caught during
        // the visit is rethrown here.
        BitmapBytesImageResourceVisitor.writeTo(zout, imageResource);
        zout.closeEntry();
    }

}
